// Stand-in for Google Mobile Ads (not served here): ad events, no-ops unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    /** Closed. */
    public void a() {
    }

    /** Opened. */
    public void b() {
    }

    /** Loaded. */
    public void c() {
    }

    /** Clicked. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
