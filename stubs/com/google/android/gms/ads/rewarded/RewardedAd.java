// Stand-in for Google Mobile Ads (not served here): a rewarded ad that is dismissed without a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    private static boolean grantNext;

    public interface Callback {
        void onRewardEarned();

        void onAdDismissed();

        void onAdFailedToLoad(int errorCode);
    }

    public RewardedAd(Context context) {
    }

    /** Tests only: the next show earns the reward. */
    public static void grantNextRewardForTest() {
        grantNext = true;
    }

    public void show(Activity activity, Callback callback) {
        boolean reward = grantNext;
        grantNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reward) {
                callback.onRewardEarned();
            }
            callback.onAdDismissed();
        });
    }
}
