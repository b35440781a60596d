package com.belbenor.ut.firebaseMlKit.vision;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens CutOutActivity on an image.
 */
public class BackgroundRemover {

    private Uri imageUri;

    public static BackgroundRemover getInstance() {
        return new BackgroundRemover();
    }

    public BackgroundRemover setImageUri(Uri uri) {
        imageUri = uri;
        return this;
    }

    public BackgroundRemover build() {
        return this;
    }

    public void start(Activity activity) {
        // Request code 2: the caller's onActivityResult reacts to 0 and 1 only.
        activity.startActivityForResult(new Intent(activity, CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", imageUri), 2);
    }
}
