// Stand-in for the guide-tip library (not served here): where the tip sits; the tip is centred on its target.
package d.a.a.a.a;

public enum b_2 { center }
