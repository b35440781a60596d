package com.belbenor.ut.Retrofit;

import android.os.Handler;
import android.os.Looper;

import com.belbenor.ut.MyApplication;
import com.belbenor.ut.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app info server (primary) and the backgrounds server (secondary); base URLs are string
 * resources.
 */
public class RetrofitClient {
    private static Retrofit primary, secondary;

    public static synchronized Retrofit getPrimaryRetrofit() {
        if (primary == null) {
            primary = build(R.string.primary_base_url);
        }
        return primary;
    }

    public static synchronized Retrofit getSecondaryRetrofit() {
        if (secondary == null) {
            secondary = build(R.string.secondary_base_url);
        }
        return secondary;
    }

    private static Retrofit build(int baseUrl) {
        // Callbacks touch views, so they are posted to the main thread
        return new Retrofit.Builder()
                .baseUrl(MyApplication.getInstance().getString(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build();
    }
}
