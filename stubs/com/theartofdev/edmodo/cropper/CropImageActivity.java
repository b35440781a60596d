// Stand-in for the Android Image Cropper library (not served here): crops the centre of an image to the aspect ratio into a cache file, off the main thread.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getIntent().getIntExtra("color", 0xFF000000));
        if (savedInstanceState == null) {
            Uri source = getIntent().getParcelableExtra("source");
            if (source != null) {
                crop(source);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Unlike the library, whose activity lets the user move and resize a crop window, this stub
     * crops the largest centred region of the x:y ratio without asking; for example, 4000x3000 at
     * 1:1 gives 3000x3000 starting at x 500.
     */
    private void crop(Uri source) {
        int x = getIntent().getIntExtra("x", 0), y = getIntent().getIntExtra("y", 0);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        new Thread(() -> {
            Intent result = new Intent();
            int code = RESULT_OK;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + source);
                }
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                if (x > 0 && y > 0) {
                    if (w * y > h * x) {
                        w = h * x / y;
                    } else {
                        h = w * y / x;
                    }
                }
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
                try (OutputStream out = new FileOutputStream(file)) {
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                result.putExtra("uri", Uri.fromFile(file));
            } catch (Exception ex) {
                code = 204;
                result.putExtra("error", ex);
            }
            int resultCode = code;
            runOnUiThread(() -> {
                setResult(resultCode, result);
                finish();
            });
        }).start();
    }
}
