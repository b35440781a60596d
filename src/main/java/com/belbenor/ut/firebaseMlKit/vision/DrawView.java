package com.belbenor.ut.firebaseMlKit.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Stack;

/**
 * The eraser: shows currentBitmap scaled to fit and clears the brush strokes out of it. history
 * holds strokes as (path, paint) and whole-image changes as (null, the bitmap that was replaced);
 * undo moves entries to a redo stack and redo moves them back.
 */
public class DrawView extends View {

    public enum DrawViewAction { MANUAL_CLEAR, ZOOM }

    public Bitmap currentBitmap;
    public final Stack<Pair<Pair<Path, Paint>, Bitmap>> history = new Stack<>();
    private final Stack<Pair<Pair<Path, Paint>, Bitmap>> redoStack = new Stack<>();
    public ImageView undoButton;
    private ImageView redoButton;
    private DrawViewAction action = DrawViewAction.MANUAL_CLEAR;
    private int strokeWidth;
    private Path path;
    private final Matrix fit = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a new image; the history stays, so a change pushed before can be undone.
     */
    public void setBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        redoStack.clear();
        updateButtons();
        invalidate();
    }

    public void setAction(DrawViewAction action) {
        this.action = action;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setButtons(ImageView undo, ImageView redo) {
        undoButton = undo;
        redoButton = redo;
    }

    public void undo() {
        step(history, redoStack);
    }

    public void redo() {
        step(redoStack, history);
    }

    public void reset() {
        history.clear();
        redoStack.clear();
        currentBitmap = null;
        path = null;
        updateButtons();
        invalidate();
    }

    /**
     * Moves the top entry of one stack to the other. An image entry swaps its bitmap with the one
     * shown.
     */
    private void step(Stack<Pair<Pair<Path, Paint>, Bitmap>> from, Stack<Pair<Pair<Path, Paint>, Bitmap>> to) {
        if (from.isEmpty()) {
            return;
        }
        Pair<Pair<Path, Paint>, Bitmap> entry = from.pop();
        if (entry.first == null) {
            to.push(new Pair<>(null, currentBitmap));
            currentBitmap = entry.second;
        } else {
            to.push(entry);
        }
        updateButtons();
        invalidate();
    }

    private void updateButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(!history.isEmpty());
            redoButton.setEnabled(!redoStack.isEmpty());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In zoom mode the touch is left to the gesture layout around this view.
        if (action != DrawViewAction.MANUAL_CLEAR || currentBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            path = new Path();
            path.moveTo(x, y);
            history.push(new Pair<>(new Pair<>(path, paint), null));
            redoStack.clear();
            updateButtons();
        } else if (path == null) {
            return false;
        }
        path.lineTo(x, y);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentBitmap == null) {
            return;
        }
        fit.setRectToRect(new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The strokes clear pixels of this layer only, so they come out transparent.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(currentBitmap, fit, bitmapPaint);
        // The strokes made on the bitmap shown: back to the last image entry that replaced another
        // bitmap (an entry holding the bitmap shown is a change still pending or one that failed).
        int i = history.size();
        while (i > 0 && (history.get(i - 1).first != null || history.get(i - 1).second == currentBitmap)) {
            i--;
        }
        for (; i < history.size(); i++) {
            Pair<Path, Paint> stroke = history.get(i).first;
            if (stroke != null) {
                canvas.drawPath(stroke.first, stroke.second);
            }
        }
        canvas.restoreToCount(layer);
    }
}
