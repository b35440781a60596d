/*
 * Asks the primary server for the app list of this app's own package and then fills the list or
 * shows load_failed. RetrofitClient posts callbacks to the main thread, so both callbacks can
 * touch views directly. Each row shows a name and a Glide-loaded icon. A tap opens the store app's
 * market link, or the web store page when no app handles that link.
 */
package com.belbenor.ut.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbenor.ut.R;
import com.belbenor.ut.Retrofit.ApiService;
import com.belbenor.ut.Retrofit.MoreData.MainMorePojo;
import com.belbenor.ut.Retrofit.MoreData.MoreApp;
import com.belbenor.ut.Retrofit.RetrofitClient;
import com.bumptech.glide.Glide;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The developer's other apps from the server; a tap opens the app's store page.
 */
public class MoreAppActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the request is queued, so they are ready when a callback arrives.
     */
    ListView listView;
    TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);
        listView = findViewById(R.id.list_apps);
        messageText = findViewById(R.id.txt_message);

        RetrofitClient.getPrimaryRetrofit().create(ApiService.class).getAppList(getPackageName()).enqueue(new Callback<MainMorePojo>() {
            @Override
            public void onResponse(Call<MainMorePojo> call, Response<MainMorePojo> response) {
                // Retrofit also calls onResponse for HTTP errors, with a null body, so those end
                // here as failures. A body without data ends here too.
                if (response.body() == null || response.body().getData() == null) {
                    showFailure();
                } else {
                    showApps(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<MainMorePojo> call, Throwable t) {
                showFailure();
            }
        });
    }

    private void showFailure() {
        messageText.setText(R.string.load_failed);
        messageText.setVisibility(View.VISIBLE);
    }

    private void showApps(final List<MoreApp> apps) {
        // Resource id 0 is enough because getView inflates its own row layout. Rows and clicks
        // read the same apps list.
        listView.setAdapter(new ArrayAdapter<MoreApp>(this, 0, apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row keeps its old content, so the name and icon are set again on
                // every call.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_more_app, parent, false);
                }
                ((TextView) view.findViewById(R.id.txt_app_name)).setText(apps.get(position).getAppName());
                // Glide tied to the activity stops the load if the activity is destroyed.
                Glide.with(MoreAppActivity.this).load(apps.get(position).getIcon()).into((ImageView) view.findViewById(R.id.img_app_icon));
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> openStore(apps.get(position).getPackageName()));
    }

    private void openStore(String packageName) {
        try {
            // The market scheme needs a store app. ActivityNotFoundException means none is
            // installed, so the same id is opened as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
