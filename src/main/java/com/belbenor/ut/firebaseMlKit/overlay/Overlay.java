/*
 * Abstract base whose subclasses each paint their content onto a supplied Canvas.
 */
package com.belbenor.ut.firebaseMlKit.overlay;

import android.graphics.Canvas;

public abstract class Overlay {

    public abstract void draw(Canvas canvas);

}
