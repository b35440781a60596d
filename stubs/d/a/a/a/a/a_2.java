// Stand-in for the guide-tip library (not served here): how a tip is dismissed; a touch outside it.
package d.a.a.a.a;

public enum a_2 { outside }
