/*
 * Creates the AdsManager once at application start and keeps the running Application in a static
 * field, so other code reaches it through getInstance. showRewardedAd shows a rewarded ad and
 * forwards its outcome to the one registered RewardListener. Each ad gets its own callback object,
 * so its earned flag belongs to that ad alone.
 */
package com.belbenor.ut;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.belbenor.ut.ads.AdsManager;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the ads manager and shows rewarded ads, telling the registered listener how each ended.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    public AdsManager adsManager;
    /**
     * One listener at a time: setListener replaces the previous one, and each ad reports to
     * whichever listener is set when it calls back.
     */
    private RewardListener listener;

    public interface RewardListener {
        void onRewarded(int id, Bitmap bitmap);

        void onDismissed();

        void onLoadFailed(int errorCode);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adsManager = new AdsManager(this);
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }

    // Only an earned reward reports onRewarded, the one path that unlocks an id
    public void showRewardedAd(Activity activity, final int id, final Bitmap bitmap) {
        new RewardedAd(activity).show(activity, new RewardedAd.Callback() {
            // Set on reward, so the dismissal that follows an earned reward is not also reported
            // as a plain dismissal.
            boolean rewarded;

            @Override
            public void onRewardEarned() {
                rewarded = true;
                listener.onRewarded(id, bitmap);
            }

            @Override
            public void onAdDismissed() {
                if (!rewarded) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onLoadFailed(errorCode);
            }
        });
    }
}
