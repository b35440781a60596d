// Stand-in for Google Mobile Ads (not served here): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** Adaptive banner for the given width: 50 dp high, up to 90 dp on wide screens. */
    public static AdSize a(Context context, int widthDp) {
        return new AdSize(Math.max(50, Math.min(90, widthDp / 8)));
    }
}
