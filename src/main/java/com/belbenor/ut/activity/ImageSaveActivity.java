/*
 * Decodes the file named by the link_photo_es extra into img_saved. A missing or empty extra shows
 * the save_failed message instead.
 */
package com.belbenor.ut.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbenor.ut.R;

/**
 * Shows the image the editor just saved; an empty path means the save failed.
 */
public class ImageSaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_save);
        // Null when the starting intent carried no such extra; null and empty are both treated as
        // a failed save.
        String path = getIntent().getStringExtra("link_photo_es");
        if (path == null || path.isEmpty()) {
            ((TextView) findViewById(R.id.txt_message)).setText(R.string.save_failed);
        } else {
            ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
