package com.belbenor.ut.firebaseMlKit.vision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtility {

    /**
     * Returns a copy of the image with a frame of the given colour and width around it.
     */
    public static Bitmap getBorderedBitmap(Bitmap image, int colour, int width) {
        Bitmap bordered = Bitmap.createBitmap(image.getWidth() + 2 * width, image.getHeight() + 2 * width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bordered);
        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        float half = width / 2f;
        canvas.drawRect(half, half, bordered.getWidth() - half, bordered.getHeight() - half, paint);
        canvas.drawBitmap(image, width, width, null);
        return bordered;
    }
}
