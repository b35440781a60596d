/*
 * Loads and shows AdMob interstitial and banner ads, choosing personalized or non-personalized
 * requests from the consent flag in ConsentPrefs, which defaults to false, so requests are
 * non-personalized unless that flag is set. The constructor builds one interstitial request and
 * starts the first load. The listener attached in loadInterstitial starts a new load after a
 * failed load or after its a() callback. showBanner makes a fresh AdView on each call and then
 * calls loadBanner, which reads consent again and sizes the banner from the screen width.
 */
package com.belbenor.ut.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.belbenor.ut.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {

    Context context;

    /**
     * Built once in the constructor and reused for every interstitial reload, so a later consent
     * change reaches only banners, which read the flag again on each showBanner.
     */
    AdRequest interstitialRequest;
    InterstitialAd interstitialAd;
    /**
     * Set true only by the listener's c() and false only by its a(); a failed load leaves it as it
     * was.
     */
    public boolean interstitialReady = false;
    private AdView bannerView;

    public AdsManager(Context context) {
        this.context = context;
        boolean personalized = ConsentPrefs.readBoolean(ConsentPrefs.personalizedKey, false, context);
        AdRequest.Builder builder;

        if(personalized)
            builder = new AdRequest.Builder();
        else {

            builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, createAdRequestBundle());
        }
        interstitialRequest = builder.build();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstial));
        loadInterstitial();
    }

    private void loadBanner(Activity activity) {

        boolean personalized = ConsentPrefs.readBoolean(ConsentPrefs.personalizedKey, false, context);

        AdRequest bannerRequest;


        if(personalized){

            bannerRequest = new AdRequest.Builder().build();
        }
        else {
            final Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }


        AdSize adSize = getAdSize(activity);
        // bannerView must already hold the AdView made by showBanner, this method's sole caller.
        bannerView.setAdSize(adSize);
        bannerView.loadAd(bannerRequest);
    }

    private AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncating: 1080 px at density 2.75 gives 392.7, passed on as
        // 392.
        int adWidth = (int) (widthPixels / density);

        // Determine the AdSize for the banner.
        return AdSize.a(context, adWidth);
    }

    private void loadInterstitial() {
        interstitialAd.loadAd(interstitialRequest);
        // A new listener is attached on every call; onAdFailedToLoad calls straight back into this
        // method, so a failed load is retried at once with no delay.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();


                interstitialReady = false;

                loadInterstitial();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadInterstitial();

            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();

                interstitialReady = true;
            }

            @Override
            public void d() {
                super.d();
            }
        });
    }
    public void showInterstitial(){
        // Calls b() only when a() returns true; otherwise it just logs and starts no new load.
        if (interstitialAd.a()) {
            interstitialAd.b();
        } else {
            Log.d("msg","Failed to load InterstitialAd");
        }
    }
    /**
     * loadingIndicator fades out in 700 ms cycles with infinite repeat. Each call adds one
     * more AdView to frameLayout.
     */
    public void showBanner(Activity activity, FrameLayout frameLayout, View loadingIndicator){
        YoYo.with(Techniques.FadeOut)
                .duration(700)
                .repeat(Animation.INFINITE)
                .playOn(loadingIndicator);

        // Overwrites the previous bannerView, so only the newest banner is sized and loaded by
        // loadBanner.
        bannerView = new AdView(context);
        bannerView.setAdUnitId(context.getResources().getString(R.string.banner));

        frameLayout.addView(bannerView);


        // Must follow the assignment above, since loadBanner dereferences bannerView.
        loadBanner(activity);
    }

    public Bundle createAdRequestBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
