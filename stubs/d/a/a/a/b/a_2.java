// Stand-in for the guide-tip library (not served here): told when a tip is dismissed.
package d.a.a.a.b;

import android.view.View;

/** A class, not an interface: the builder's a(View) takes findViewById(..), which would be ambiguous with an interface overload. */
public abstract class a_2 {
    public abstract void a(View view);
}
