// Stand-in for the guide-tip library (not served here): a title and text shown in a box next to a target view over the activity.
package d.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class b_2 {

    private final a_2 spec;

    private b_2(a_2 spec) {
        this.spec = spec;
    }

    /** Shows the tip; a touch outside its box removes it and tells the listener. */
    public void b() {
        Context context = spec.context;
        View target = spec.target;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(spec.title);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(context);
        text.setText(spec.text);
        box.addView(title);
        box.addView(text);
        FrameLayout overlay = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
                super.onLayout(changed, l, t, r, bottom);
                int bw = box.getMeasuredWidth(), bh = box.getMeasuredHeight();
                int x = getWidth() / 2, top = (getHeight() - bh) / 2;
                if (target != null) {
                    int[] at = new int[2], own = new int[2];
                    target.getLocationInWindow(at);
                    getLocationInWindow(own);
                    x = at[0] - own[0] + target.getWidth() / 2;
                    top = at[1] - own[1] + target.getHeight();
                    if (top + bh > getHeight()) {
                        top = at[1] - own[1] - bh;
                    }
                }
                int left = Math.max(0, Math.min(x - bw / 2, getWidth() - bw));
                top = Math.max(0, top);
                box.layout(left, top, left + bw, top + bh);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < box.getLeft()
                        || event.getX() > box.getRight() || event.getY() < box.getTop() || event.getY() > box.getBottom())) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (spec.listener != null) {
                        spec.listener.a(target);
                    }
                }
                return true;
            }
        };
        overlay.setBackgroundColor(0x99000000);
        overlay.addView(box, new FrameLayout.LayoutParams(-2, -2));
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(overlay, -1, -1);
    }

    public static class a_2 {

        final Context context;
        String title, text;
        View target;
        d.a.a.a.b.a_2 listener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String text) {
            this.text = text;
            return this;
        }

        /**
         * This stub ignores the gravity and keeps no value for it, so each tip is placed by the
         * rule in onLayout, below its target or above it when the box would run past the bottom,
         * whichever gravity the caller passes.
         */
        public a_2 a(d.a.a.a.a.b_2 gravity) {
            return this;
        }

        public a_2 a(View target) {
            this.target = target;
            return this;
        }

        /**
         * The dismiss type is ignored too; in this stub a touch-down outside the box is the only
         * way to remove a tip, whatever type is passed.
         */
        public a_2 a(d.a.a.a.a.a_2 dismissType) {
            return this;
        }

        public a_2 a(d.a.a.a.b.a_2 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
