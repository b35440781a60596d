/*
 * Fragment that shows one image file, whose path arrives as the PATH argument, in a single
 * ImageView.
 */
package com.belbenor.ut.background;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belbenor.ut.R;

import java.io.File;

public class ShowFullImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {




        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.show_full_image_fragment, container, false);

        imageView = view.findViewById(R.id.imageview);


        Bundle bundle = getArguments();

        if(bundle!=null){
            imagePath = bundle.getString("PATH");
        }

        // Requires a PATH argument: without one imagePath stays null, and new File(null) throws a
        // NullPointerException.
        imageView.setImageURI(Uri.fromFile(new File(imagePath)));

       return view;
    }

    String imagePath;

    ImageView imageView;
}
