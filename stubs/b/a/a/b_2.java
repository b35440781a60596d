// Stand-in for the EasyImage library (not served here): a gallery/camera chooser whose result arrives as a File.
package b.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {

    /** Request code of the chooser. */
    static final int REQUEST = 6699;

    public enum b_3 { CAMERA, GALLERY }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easy_image", Context.MODE_PRIVATE);
    }

    /** Opens a chooser of the gallery and the camera; the camera writes to a new cache file. */
    public static void a(Activity activity, String title, int type) {
        File photo = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, "com.belbenor.ut.fileprovider", photo);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), title)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
        prefs(activity).edit().putString("photo", photo.getPath()).putInt("type", type).apply();
        activity.startActivityForResult(chooser, REQUEST);
    }

    /** The file the last camera intent writes to, or null. */
    public static File a(Context context) {
        String path = prefs(context).getString("photo", null);
        return path == null ? null : new File(path);
    }

    /** Handles the chooser's result; other request codes are ignored. */
    public static void a(int requestCode, int resultCode, Intent data, Activity activity, a_2 callbacks) {
        if (requestCode != REQUEST) {
            return;
        }
        int type = prefs(activity).getInt("type", 0);
        Uri picked = data == null ? null : data.getData();
        b_3 source = picked == null ? b_3.CAMERA : b_3.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.a(source, type);
            return;
        }
        File file = a(activity);
        try {
            if (picked != null) {
                file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
                try (InputStream in = activity.getContentResolver().openInputStream(picked);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } else if (file == null || file.length() == 0) {
                throw new FileNotFoundException("No photo was taken");
            }
        } catch (Exception ex) {
            callbacks.a(ex, source, type);
            return;
        }
        callbacks.a(file, source, type);
    }
}
