/*
 * Lists the files in DCIM/<app_name>, newest first, and shows them in a grid loaded by Glide. A
 * tap adds a ShowFullImageFragment, with the file's path under PATH, to a container and puts it on
 * the back stack. A back-stack listener shows that container while any entry is on the stack and
 * hides it once back removes the last one, so the grid returns.
 */
package com.belbenor.ut.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.belbenor.ut.R;
import com.belbenor.ut.background.ShowFullImageFragment;
import com.belbenor.ut.model.ImagePath;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of the images the editor saved in DCIM/<app_name>, newest first; a tap shows one full size.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        final List<ImagePath> images = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable. The list then stays empty
        // and the grid shows txt_empty.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getString(R.string.app_name)).listFiles();
        if (files != null) {
            // Compares b to a so later times come first, e.g. 300, 100, 200 sort as 300, 200, 100.
            // Long.compare avoids the overflow that subtracting times could cause.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                images.add(new ImagePath(file.getPath()));
            }
        }

        GridView grid = findViewById(R.id.grid_saved);
        grid.setEmptyView(findViewById(R.id.txt_empty));
        grid.setAdapter(new ArrayAdapter<ImagePath>(this, 0, images) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_saved, parent, false);
                }
                // The cast relies on item_saved's root being the ImageView itself.
                Glide.with(SaveActivity.this).load(images.get(position).getPath()).into((ImageView) view);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> showImage(images.get(position).getPath()));

        // The full image container covers the grid only while a fragment is on the back stack
        final FragmentManager manager = getSupportFragmentManager();
        final View container = findViewById(R.id.full_image_container);
        // showImage never sets the container's visibility itself. The change in back-stack count
        // after each commit or back press does it here.
        manager.addOnBackStackChangedListener(() ->
                container.setVisibility(manager.getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
    }

    private void showImage(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("PATH", path);
        ShowFullImageFragment fragment = new ShowFullImageFragment();
        fragment.setArguments(bundle);
        // With a back-stack entry, back removes the fragment, and that in turn hides the
        // container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.full_image_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
