package com.belbenor.ut.View;

import android.content.Context;

/**
 * The text editor's layer; it behaves as any other layer.
 */
public class TextLayerView extends StickerView {

    public TextLayerView(Context context) {
        super(context);
    }
}
