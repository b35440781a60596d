// Stand-in for the Android Image Cropper library (not served here): starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** Without a source the activity lets the user pick an image first. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getParcelableExtra("uri"), (Exception) data.getSerializableExtra("error"));
    }

    public static class ActivityBuilder {

        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra("source", source);
        }

        /** The stand-in draws no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Aspect ratio x:y of the centre crop. */
        public ActivityBuilder a(int x, int y) {
            intent.putExtra("x", x).putExtra("y", y);
            return this;
        }

        /** Background colour of the screen while cropping. */
        public ActivityBuilder a(int color) {
            intent.putExtra("color", color);
            return this;
        }

        /** Starts the crop for request code 203. */
        public void a(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), 203);
        }
    }

    public static class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's file Uri. */
        public Uri b() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
