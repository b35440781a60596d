/*
 * Home screen that lets the user pick a gallery image, take a camera photo, open saved work or a
 * list of other apps, and hands the chosen image's content URI to BackgroundRemover. The gallery,
 * save and camera clicks first record pendingAction and check storage permission. If the
 * permission request is shown instead, onRequestPermissionsResult replays the recorded click once
 * permission is granted. On create it starts a server request whose result is stored in the
 * "version" preferences, but the update check reads whatever was stored there by an earlier
 * launch. It also follows a link passed as an intent extra and shows a banner ad; back press shows
 * an interstitial and then the exit dialog.
 */
package com.belbenor.ut.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belbenor.ut.MyApplication;
import com.belbenor.ut.R;
import com.belbenor.ut.Retrofit.ApiService;
import com.belbenor.ut.Retrofit.MoreData.MainMorePojo;
import com.belbenor.ut.Retrofit.RetrofitClient;
import com.belbenor.ut.firebaseMlKit.vision.BackgroundRemover;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartActivity extends AppCompatActivity {
    LinearLayout galleryButton, recentButton, cameraButton, moreButton;
    /**
     * MediaStore row created just before the camera starts; onActivityResult either opens the
     * eraser on it or deletes it, and onSaveInstanceState keeps it across recreation.
     */
    Uri cameraImageUri;
    /**
     * Last button that asked for the permission, "gallery", "camera" or "save";
     * onRequestPermissionsResult uses it to repeat that click.
     */
    String pendingAction;
    /**
     * version, developer and privacyPolicy are set from the server response in fetchAppInfo;
     * savedPrivacyPolicy is read from preferences in onCreate.
     */
    public static String version, developer, privacyPolicy, savedPrivacyPolicy;

    /**
     * Version stored from an earlier server response, parsed in onCreate and compared against the
     * installed one.
     */
    Double latestVersion;

    SharedPreferences versionPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Intent extras read by openLink; at most one of them is acted on.
     */
    String packageName = null, browserLink = null, youtubeId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activitynew);
        if (savedInstanceState != null) {
            // The camera or the permission dialog may have been in front when the system
            // recreated this screen.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            pendingAction = savedInstanceState.getString("pendingAction");
        }

        // The callback uses prefsEditor, which is only assigned further down. This works because
        // Retrofit delivers the callback on the main thread, which cannot happen before onCreate
        // returns.
        fetchAppInfo();
        bindViews();

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "gallery";
                // Returns false while the permission request is showing; the click is then
                // repeated from onRequestPermissionsResult.
                if (checkStoragePermissions()) {
                    openImagePicker();
                }
            }
        });

        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "save";
                if (checkStoragePermissions()) {
                    startActivity(new Intent(StartActivity.this, SaveActivity.class));
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "camera";
                if (checkStoragePermissions()) {
                    // Creates an empty MediaStore row first. The camera writes the full-size photo
                    // into cameraImageUri, which onActivityResult hands on under request code 0.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    // Request code 0 selects the camera branches of onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, MoreAppActivity.class));
            }
        });

        // Installed version, compared against the latest version stored from the server
        Double currentVersion = Double.parseDouble("8.2");

        versionPrefs = getSharedPreferences("version", MODE_PRIVATE);
        prefsEditor = versionPrefs.edit();
        // The default "1.0" means nothing stored yet, and it never shows the dialog because 8.2 is
        // not less than 1.0.
        String savedVersion = versionPrefs.getString("versionname", "1.0");
        savedPrivacyPolicy = versionPrefs.getString("privacy_policy", "");


        if (savedVersion != null) {
            try {
                latestVersion = Double.parseDouble(savedVersion);
            } catch (NumberFormatException e) {
                // A version that is no decimal number, such as "8.3.1", offers no update.
                latestVersion = currentVersion;
            }
            // Example: a stored "8.3" gives 8.2 < 8.3, so the dialog shows; a stored "8.2" does
            // not. Comparing as doubles means "8.10" parses to 8.1 and counts as older than 8.2.
            if (currentVersion < latestVersion) {
                showUpdateDialog();
            }
        }
        TextView loadingIndicator = findViewById(R.id.tv_banner_loading);
        FrameLayout adsFrame = findViewById(R.id.ad_view_container);
        MyApplication.getInstance().adsManager.showBanner(this, adsFrame, loadingIndicator);

        // Runs after the version check, so an update dialog and a link opened from the extras can
        // both appear on one launch.
        openLink();
    }

    /**
     * Acts on the first non-empty extra in the order package_name, browser_link, youtube_id. A
     * package name opens its store page, first in the store app and otherwise on the web.
     */
    private void openLink() {
        packageName = getIntent().getStringExtra("package_name");
        browserLink = getIntent().getStringExtra("browser_link");
        youtubeId = getIntent().getStringExtra("youtube_id");
        if (packageName != null && !packageName.equals("")) {
            Log.i("OneSignalExample", "customkey set with value: " + packageName);
            try {
                try {
                    // FLAG_ACTIVITY_NEW_TASK opens the store in its own task instead of on top of
                    // this screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            if (browserLink != null && !browserLink.equals("")) {

                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(browserLink));
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app can open the link, for example when no browser
                    // is present.
                    Toast.makeText(this,
                            "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                if (youtubeId != null && !youtubeId.equals("")) {
                    // The YouTube app's scheme is tried first, and the web watch page is the
                    // fallback when no app handles it.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + youtubeId));
                    try {
                        startActivity(appIntent);

                    } catch (ActivityNotFoundException ex) {
                        startActivity(webIntent);

                    }
                }
            }
        }
    }

    private void bindViews() {
        galleryButton = findViewById(R.id.btn_gallery);
        recentButton = findViewById(R.id.btn_recent);
        cameraButton = findViewById(R.id.btn_camera);
        moreButton = findViewById(R.id.btn_more);
    }


    /**
     * Opens this app's own store listing. The update dialog's confirm button and the exit dialog's
     * rate button both call it.
     */
    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No store app: the store's web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }


    /**
     * Asks the primary server for data keyed by this app's package name. On status 1 it fills the
     * static fields and writes version, privacy policy, developer and email into the "version"
     * preferences read by onCreate.
     */
    private void fetchAppInfo() {
        ApiService apiService = RetrofitClient.getPrimaryRetrofit().create(ApiService.class);
        apiService.getAppList(getPackageName()).enqueue(new Callback<MainMorePojo>() {
            @Override
            public void onResponse(Call<MainMorePojo> call, Response<MainMorePojo> response) {
                // A missing body or any other error is swallowed here, so the preferences keep
                // their previous values.
                try {
                    if (response.body().getStatus() == 1) {

                        developer = response.body().getDeveloper();
                        version = response.body().getVersion();
                        privacyPolicy = response.body().getPrivacyPolicy();

                        prefsEditor.putString("versionname", version);
                        prefsEditor.putString("privacy_policy", privacyPolicy);
                        prefsEditor.putString("developer", developer);
                        prefsEditor.putString("email", response.body().getEmailId());
                        // commit writes synchronously, so the values are on disk before the next
                        // launch reads them.
                        prefsEditor.commit();

                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<MainMorePojo> call, Throwable t) {
                Log.e("", t.toString());
            }

        });
    }

    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        // insertImage stores the bitmap in MediaStore under the title "Title" and returns the new
        // item's URI as a string, which is then parsed.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }


    public void showUpdateDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(StartActivity.this, SweetAlertDialog.WARNING_TYPE);

        dialog.setTitleText("Update Available");
        dialog.setContentText("A new version of \n"+getString(R.string.app_name)+"\n is available. Please update to version");
        // The confirm button opens the store but does not dismiss the dialog, so it is still
        // showing when the user returns.
        dialog.setConfirmText("Update");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                openPlayStore();
            }

        });
        dialog.setCancelText("Cancel");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooseIntent = Intent.createChooser(intent, "Select Picture");
        // Request code 1 selects the gallery branch of onActivityResult.
        startActivityForResult(chooseIntent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The gallery and camera results are used only on RESULT_OK. Either branch hands a content
        // URI to BackgroundRemover.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The picker returns the selected image's content URI as the result data.
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            BackgroundRemover.getInstance().setImageUri(selectedImageUri).build().start(StartActivity.this);
        } else if (requestCode == 0 && resultCode != RESULT_OK) {
            // No photo was taken: the row made for it is removed again.
            getContentResolver().delete(cameraImageUri, null, null);
        } else if(requestCode == 0) {
            // The camera wrote the photo into the row made for it, so the eraser opens on that row.
            Uri selectedImageUri = cameraImageUri;
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            BackgroundRemover.getInstance().setImageUri(selectedImageUri).build().start(StartActivity.this);
        }


        // Called after both branches so any default handling still runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate when the screen is recreated, so a camera result
        // can still find its row.
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putString("pendingAction", pendingAction);
    }

    @Override
    public void onBackPressed() {
        // The exit dialog follows the interstitial; the activity finishes only from the dialog's
        // yes button, not from the back press itself.
        MyApplication.getInstance().adsManager.showInterstitial();
        showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 1 is the request code used in checkStoragePermissions.
            case 1: {
                // Repeat the action that asked for the permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction.equals("camera")) {
                        // performClick runs the listener again; it sets pendingAction again and
                        // checkStoragePermissions now returns true, so the action goes ahead.
                        cameraButton.performClick();
                    } else if (pendingAction.equals("gallery")) {
                        galleryButton.performClick();
                    } else {
                        // Any other value, in practice "save", opens the saved-work screen.
                        recentButton.performClick();
                    }
                }
            }
        }
    }



    public void showExitDialog() {
        try {
            // The dialog has three buttons: no dismisses it, rate us opens the store listing, and
            // yes finishes the activity.
            final Dialog dialog = new Dialog(StartActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.exit_dailog_1);

            TextView noButton = dialog.findViewById(R.id.txt_no);
            TextView rateUsButton = dialog.findViewById(R.id.txt_rateus);
            TextView yesButton = dialog.findViewById(R.id.txt_yes);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            rateUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            dialog.show();

        } catch (Exception e) {
            // If building the dialog fails, the error is only logged and the back press does
            // nothing further.
            e.printStackTrace();
        }
    }

    /**
     * Checks the dynamically controlled permissions and requests missing permissions from end user.
     */
    public boolean checkStoragePermissions() {
        // Below API 23 permissions are granted at install time, so the method returns true. Only
        // read storage is tested, but read, write and camera are requested together under code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                return false;
            }
        }
        return true;
    }


}
