/*
 * The image's placement is a single Matrix from bitmap to view coordinates. onSizeChanged sets it
 * on first layout, touch moves add translation, scale and rotation to it, and onDraw and the hit
 * tests both map the bitmap corners through it, so frame and controls follow the image. Each
 * gesture picks its mode on ACTION_DOWN: MOVE then drags or scales and turns, and UP fires delete
 * or duplicate through the listener. A tap on the image outside edit mode asks the listener to
 * select this sticker.
 */
package com.belbenor.ut.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-size layer holding one image that can be moved, scaled and rotated. In edit mode it shows
 * a frame with three controls at the image's corners: delete (top left), duplicate (top right) and
 * scale/rotate (bottom right). Touches that miss the image and the controls pass to the layers
 * below.
 */
public class StickerView extends View {

    public interface StickerListener {
        void onRejected();

        void onSelected(StickerView v);

        void onDuplicate(StickerView v);
    }

    /**
     * Gesture modes. The initial value 0 matches none of them, so MOVE and UP do nothing until an
     * ACTION_DOWN has picked a mode.
     */
    private static final int DRAG = 1, DELETE = 2, DUPLICATE = 3, SCALE = 4;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Control radius of 12 dp in pixels, e.g. 36 px at density 3. It also sets the text size, the
     * frame stroke (radius / 6, so 6 px there) and the touch reach (1.5 × radius).
     */
    private final float radius = 12 * getResources().getDisplayMetrics().density;
    private boolean inEdit;
    private StickerListener listener;
    private int mode;
    /**
     * Previous touch position, stored after every event so that MOVE applies only the change since
     * the last event.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        // Centred alignment lets drawControl pass the circle's centre as the letter's x.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On first layout: centred, never enlarged, at most 80% of the layer.
        if (oldw == 0 && bitmap != null) {
            // Example: a 1000x500 image in an 800x600 layer gives min(0.8, 1.2) × 0.8 = 0.64, so
            // it is drawn 640x320 at (80, 140). Later size changes leave the matrix untouched.
            float scale = Math.min(1f, 0.8f * Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - scale * bitmap.getWidth()) / 2, (h - scale * bitmap.getHeight()) / 2);
        }
    }

    /**
     * The image's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Needs a non-null bitmap. mapPoints works in place, so the returned corners already
        // include any rotation and scale.
        float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] p = corners();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(radius / 6);
            // Joins each corner to the next; % 8 wraps the last corner (6, 7) back to the first
            // (0, 1), so the frame follows a rotated image.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
            }
            drawControl(canvas, p[0], p[1], Color.RED, "X");
            drawControl(canvas, p[2], p[3], Color.BLUE, "D");
            drawControl(canvas, p[4], p[5], Color.rgb(0, 150, 0), "R");
        }
    }

    private void drawControl(Canvas canvas, float x, float y, int colour, String letter) {
        paint.setColor(colour);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        // The text size equals radius, so lowering the baseline by a third of it puts the letter
        // roughly in the middle of the circle.
        canvas.drawText(letter, x, y + radius / 3, paint);
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit area is wider than the drawn circle, e.g. 54 px of reach for a 36 px radius.
        return Math.hypot(x - cx, y - cy) <= 1.5f * radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Controls are tested in the order delete, duplicate, scale, so where their areas
                // overlap on a small image the earlier control wins. Outside edit mode no control
                // counts.
                if (inEdit && near(x, y, p[0], p[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, p[2], p[3])) {
                    mode = DUPLICATE;
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    mode = SCALE;
                } else {
                    // Maps the touch back into bitmap coordinates and tests it against the plain
                    // bitmap bounds, which holds for any rotation. Returning false leaves the
                    // gesture to the views below.
                    float[] q = {x, y};
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    inverse.mapPoints(q);
                    if (q[0] < 0 || q[1] < 0 || q[0] > bitmap.getWidth() || q[1] > bitmap.getHeight()) {
                        return false;
                    }
                    mode = DRAG;
                    if (!inEdit) {
                        // Selection is reported only for a sticker not yet in edit mode. In edit
                        // mode the same tap just starts a drag.
                        listener.onSelected(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Scale and turn around the centre by the finger's change of distance and angle.
                    float cx = (p[0] + p[4]) / 2;
                    float cy = (p[1] + p[5]) / 2;
                    // before is the last finger distance from the centre; at zero the ratio is
                    // undefined, so that step is skipped. Example: 100 px to 150 px away and 0° to
                    // 30° gives scale 1.5 and a 30° turn about the centre.
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    if (before > 0) {
                        float scale = (float) (Math.hypot(x - cx, y - cy) / before);
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)), cx, cy);
                    }
                }
                invalidate();
                break;
            // Delete and duplicate fire on lift, not on touch down; moving off the control before
            // lifting still triggers them.
            case MotionEvent.ACTION_UP:
                if (mode == DELETE) {
                    listener.onRejected();
                } else if (mode == DUPLICATE) {
                    listener.onDuplicate(this);
                }
                break;
        }
        // Stored on DOWN too, so the first MOVE measures from the touch-down point.
        lastX = x;
        lastY = y;
        // Once DOWN is accepted, returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
