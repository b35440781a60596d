// Stand-in for the bubble navigation library (not served here): told which item became active.
package com.gauravk.bubblenavigation.a;

import android.view.View;

public interface a_2 {
    void a(View view, int position);
}
