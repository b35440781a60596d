// Stand-in for the bubble navigation library (not served here): a row whose children are the items; the active one is activated.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.a.a_2;

public class BubbleNavigationLinearView extends LinearLayout {

    private a_2 listener;

    public BubbleNavigationLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setActivated(getChildCount() == 1);
        child.setOnClickListener(v -> setCurrentActiveItem(indexOfChild(v)));
    }

    public void setNavigationChangeListener(a_2 listener) {
        this.listener = listener;
    }

    /** Activates the item at position (the others not) and tells the listener. */
    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i == position);
        }
        if (listener != null && position >= 0 && position < getChildCount()) {
            listener.a(getChildAt(position), position);
        }
    }
}
