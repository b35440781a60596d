/*
 * Shows background categories from the secondary server in a three-column grid, and opens a
 * BackgroundFragment for the tapped category with its id passed as "cat_id". The last instance to
 * create its view is kept in a static field, so BackgroundFragment can call popAllBackStack on it
 * after a background is applied. A banner ad sits below the grid.
 */
package com.belbenor.ut.background;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenor.ut.MyApplication;
import com.belbenor.ut.R;
import com.belbenor.ut.Retrofit.ApiService;
import com.belbenor.ut.Retrofit.RetrofitClient;
import com.belbenor.ut.model.category.CategoryItem;
import com.belbenor.ut.model.category.CategoryResponse;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundCatFragment extends androidx.fragment.app.Fragment  {
    /**
     * Replaced with a new list on each loadCategories call and shared by reference with the
     * adapter.
     */
    ArrayList<CategoryItem> categories;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    SpinKitView loadingView;

    /**
     * Set in onCreateView and null until the first view is created.
     */
    public static BackgroundCatFragment instance;

    public static BackgroundCatFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_background_cat, container, false);

        instance = this;

        bindViews(v);
        // Must follow bindViews, because loadCategories shows loadingView and its callback fills
        // recyclerView.
        loadCategories();

        TextView loadingIndicator = v.findViewById(R.id.tv_banner_loading);
        FrameLayout adsFrame = v.findViewById(R.id.ad_view_container);
        MyApplication.getInstance().adsManager.showBanner(getActivity(), adsFrame, loadingIndicator);

        return v;
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerview);
        loadingView = v.findViewById(R.id.spin_kit);
    }

    // Opens the fragment for the given category unless it is already on the back stack
    public void showFragment(androidx.fragment.app.Fragment fragment, int id) {

        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", id);
        // The tag is the class name, so every BackgroundFragment shares one tag. While one is on
        // the back stack, tapping another category returns to that entry instead of adding a new
        // one.
        final String tag = fragment.getClass().getName();
        fragment.setArguments(bundle);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // With flags 0 this pops every entry above the one named tag and leaves that entry on top;
        // it returns false when no such entry exists.
        boolean fragmentPopped = manager.popBackStackImmediate(tag, 0);
        if (!fragmentPopped && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction trans = manager.beginTransaction();
            // add, not replace, keeps the category grid underneath, and the back stack entry lets
            // back return to it.
            trans.add(R.id.container, fragment, tag);
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            trans.addToBackStack(tag);
            trans.commit();
        }
    }

    /**
     * Starts from a fresh list on each call. On failure the spinner goes, a message shows and the
     * grid stays empty.
     */
    public void loadCategories() {
        loadingView.setVisibility(View.VISIBLE);

        categories = new ArrayList<>();

        // Categories come from the secondary Retrofit client, not the primary one that
        // StartActivity uses.
        RetrofitClient.getSecondaryRetrofit()
                .create(ApiService.class)
                .getCategories()
                .enqueue(new Callback<CategoryResponse>() {
                    @Override
                    public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                        loadingView.setVisibility(View.GONE);

                        try {
                            // A missing body throws here and goes to the catch block, leaving the
                            // grid without an adapter.
                            categories.addAll(response.body().getData());
                            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
                            recyclerView.setLayoutManager(manager);
                            // A new adapter is made on each success and shares the categories
                            // list.
                            adapter = new CategoryAdapter(getActivity(), categories);
                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            // An error status leaves no body.
                            showLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoryResponse> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        showLoadFailed();
                    }
                });

    }

    private void showLoadFailed() {
        // Nothing is shown once the screen has been left.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count stays the same while the loop runs and
     * count minus one pops are queued. Example: 3 entries give 2 pops, leaving the first entry.
     */
    public void popAllBackStack() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for (int i=0; i < manager.getBackStackEntryCount()-1; i++) {
            manager.popBackStack();
        }
    }

    /**
     * An inner, non-static class, so an item click can call the fragment's showFragment.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        Context context;
        ArrayList<CategoryItem> categories;

        public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
            this.context = context;
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public void bindItem(CategoryViewHolder holder, int position) {
            final CategoryItem category = categories.get(position);
            holder.nameText.setText(category.getCategoryName());
            Glide.with(context).load(category.getImage()).into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new BackgroundFragment is created for each tap, and showFragment puts the
                    // category id into its arguments.
                    showFragment(new BackgroundFragment(), category.getId());
                }
            });
        }

        public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.adapter_background_cat, parent, false);
            return new CategoryViewHolder(v);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public CategoryViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.img_background);
                nameText = v.findViewById(R.id.txt_name);
            }

            ImageView thumbnail;
            TextView nameText;
        }
    }
}
