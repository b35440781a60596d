package com.belbenor.ut.firebaseMlKit.vision;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.belbenor.ut.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the cut-out as a PNG off the main thread, then opens the editor on it. The result is the
 * file or the exception that stopped the write.
 */
public class SaveDrawingTask extends AsyncTask<Bitmap, Void, Object> {

    private final CutOutActivity activity;

    public SaveDrawingTask(CutOutActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Bitmap... bitmaps) {
        File file = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_demo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            activity.finishWithError((Exception) result);
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra("imagePath", ((File) result).getPath()));
        }
    }
}
