/*
 * Shows one category's backgrounds in a paged three-column grid and lets the user apply one to the
 * main image. The category id comes from the "cat_id" argument. Pages from the secondary server
 * are appended to the shared backgrounds list, and the adapter requests the next page when it
 * binds the last item. Items whose id is in PurchaseStore are applied directly by setting
 * MainActivity's image and popping the fragments; other items offer a rewarded ad through
 * MyApplication. onRewarded applies the bitmap the same way and records the id as purchased.
 */
package com.belbenor.ut.background;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbenor.ut.MyApplication;
import com.belbenor.ut.R;
import com.belbenor.ut.Retrofit.ApiService;
import com.belbenor.ut.Retrofit.RetrofitClient;
import com.belbenor.ut.activity.MainActivity;
import com.belbenor.ut.model.photo.ImageItem;
import com.belbenor.ut.model.photo.PageResponse;
import com.belbenor.ut.ads.PurchaseStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundFragment extends androidx.fragment.app.Fragment implements MyApplication.RewardListener {
    RecyclerView recyclerView;
    BackgroundAdapter adapter;
    SpinKitView loadingView;
    /**
     * Starts at 1; it moves on to a later page only once that page has arrived, so a failed page is
     * asked for again.
     */
    int page = 1;
    /** A page is on its way; the server has no page past the last one loaded. */
    boolean loading, allLoaded;

    /**
     * The same list object the adapter displays, so appending a page and notifying the adapter is
     * enough to show it.
     */
    ArrayList<ImageItem> backgrounds;
    /**
     * Read from the arguments in onCreate, which runs before onCreateView uses it.
     */
    int categoryId;

    MyApplication application;
    /**
     * A separate instance from the adapter's own PurchaseStore; it is used only to record a
     * rewarded id.
     */
    PurchaseStore purchaseStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_background_cat, container, false);

        backgrounds = new ArrayList<>();
        purchaseStore = new PurchaseStore(getActivity());

        application = (MyApplication) getActivity().getApplication();
        // Registers this fragment via setListener to receive the reward callbacks below.
        application.setListener(this);

        bindViews(v);
        // Starts with page 1; later pages are requested from the adapter's load-more listener.
        loadBackgrounds(categoryId, page);

        TextView loadingIndicator = v.findViewById(R.id.tv_banner_loading);
        FrameLayout adsFrame = v.findViewById(R.id.ad_view_container);

        MyApplication.getInstance().adsManager.showBanner(getActivity(), adsFrame, loadingIndicator);

        return v;
    }

    @Override
    public void onRewarded(int id, Bitmap bitmap) {
        // Applies the rewarded image and closes the background screens, the same steps a click on
        // an already unlocked item takes.
        MainActivity.getInstance().setMainImage(bitmap);
        MainActivity.getInstance().popAllFragments();
        BackgroundCatFragment.getInstance().popAllBackStack();
        // The id is recorded so that this background shows unlocked from now on;
        // notifyDataSetChanged rebinds the items so their locks are set again.
        purchaseStore.addPurchasedId(id);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onLoadFailed(int errorCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFragment in BackgroundCatFragment puts the tapped category's id under this key.
        categoryId = getArguments().getInt("cat_id");
    }

    public void loadBackgrounds(int id, int pageNumber) {
        loadingView.setVisibility(View.VISIBLE);
        // Set before the request, so onLoadMore does not start a second request while this one is
        // in flight.
        loading = true;

        RetrofitClient.getSecondaryRetrofit()
                .create(ApiService.class)
                .getWallpapers(id, pageNumber)
                .enqueue(new Callback<PageResponse>() {
                    @Override
                    public void onResponse(Call<PageResponse> call, Response<PageResponse> response) {
                        loadingView.setVisibility(View.GONE);
                        loading = false;

                        try {
                            // Past the last page the server sends no data, or none in it.
                            if (response.body().getData() == null || response.body().getData().isEmpty()) {
                                allLoaded = true;
                                // Returns without touching the grid; after an empty first page no
                                // adapter exists and the grid stays blank.
                                return;
                            }
                            backgrounds.addAll(response.body().getData());
                            // page advances only here, after data has arrived, so onLoadMore asks
                            // for page + 1 based on the last page that loaded.
                            page = pageNumber;
                            // Example: page 2 arrives with curPage 2 while an adapter exists, so
                            // the adapter is only notified. For page 1, or when there is no
                            // adapter yet, the grid and adapter are built.
                            if (adapter != null && response.body().getCurPage() > 1) {
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
                                recyclerView.setLayoutManager(manager);
                                adapter = new BackgroundAdapter(getActivity(), backgrounds);
                                adapter.setLoadMoreListener(new BackgroundAdapter.OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // One request at a time, and none past the last page.
                                        if (!loading && !allLoaded) {
                                            // id is the one this first call was given, so every
                                            // later page belongs to the same category.
                                            loadBackgrounds(id, page + 1);
                                        }
                                    }
                                });
                                recyclerView.setAdapter(adapter);
                            }

                        } catch (Exception e) {
                            // An error status leaves no body.
                            showLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<PageResponse> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        loading = false;
                        // loading is cleared on failure too, so the next bind of the last item
                        // asks for the same page again.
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

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerview);
        loadingView =  v.findViewById(R.id.spin_kit);
    }

    /**
     * A static nested class, so it reaches the fragment only through OnLoadMoreListener.
     */
    public static class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
        ArrayList<ImageItem> backgrounds;
        Context context;
        Dialog premiumDialog;
        PurchaseStore purchaseStore;
        MyApplication application;

        OnLoadMoreListener loadMoreListener;

        public BackgroundAdapter(Context context, ArrayList<ImageItem> backgrounds) {
            this.context = context;
            this.backgrounds = backgrounds;
            // Taken from the application context, which MyApplication must be for this cast to
            // succeed.
            application = (MyApplication) context.getApplicationContext();
            purchaseStore = new PurchaseStore(context);

        }

        @Override
        public void onBindViewHolder(BackgroundAdapter.BackgroundViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return backgrounds.size();
        }

        public void bindItem(BackgroundViewHolder holder, final int position) {
            final ImageItem background = backgrounds.get(position);

            // Purchased backgrounds are shown without the lock
            boolean isPurchased=false;
            // Every purchased id is compared; a match hides the lock.
            for (int purchasedId : purchaseStore.getPurchasedIds()) {
                if (background.getId() == purchasedId) {
                    holder.lockLayout.setVisibility(View.GONE);
                    isPurchased = true;
                }
            }
            if (!isPurchased) {
                // Set explicitly because a recycled holder may still have GONE from an item it
                // showed earlier.
                holder.lockLayout.setVisibility(View.VISIBLE);
            }

            holder.titleText.setText(background.getTitle());
            Glide.with(context).load(background.getImage()).into(holder.thumbnail);

            // Binding the last item asks for the next page
           if (position >= getItemCount() -1 && loadMoreListener != null) {
               loadMoreListener.onLoadMore();
           }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full image is loaded as a bitmap first, and the purchase is checked
                    // again only once the bitmap is ready.
                    Glide.with(context)
                            .asBitmap()
                            .load(background.getImage())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    boolean isPurchased=false;
                                    for (int purchasedId : purchaseStore.getPurchasedIds()) {
                                        if (background.getId() == purchasedId) {
                                            isPurchased = true;
                                            MainActivity.getInstance().setMainImage(bitmap);
                                            MainActivity.getInstance().popAllFragments();
                                            BackgroundCatFragment.getInstance().popAllBackStack();
                                        }
                                    }
                                    if (!isPurchased) {
                                        // position is the one captured at bind time, and
                                        // showPremiumDialog uses it to look up the item again.
                                        showPremiumDialog(position);
                                    }

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }
            });

        }

        public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
            this.loadMoreListener = loadMoreListener;
        }

        /**
         * Implemented by BackgroundFragment to request the next page; called from bindItem.
         */
        interface OnLoadMoreListener {
            void onLoadMore();
        }

        public BackgroundViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.adapter_background, parent, false);
            return new BackgroundViewHolder(v);
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public BackgroundViewHolder(View v) {
                super(v);
                thumbnail = v.findViewById(R.id.img_background);
                titleText = v.findViewById(R.id.txt_title);
                lockLayout = v.findViewById(R.id.rl_lock);
            }

            ImageView thumbnail;
            TextView titleText;
            RelativeLayout lockLayout;
        }

        // Offers a rewarded ad to unlock a locked background
        public void showPremiumDialog(final int position) {
            // Looked up by position when the dialog opens, so the dialog belongs to that one item.
            final ImageItem image = backgrounds.get(position);
            premiumDialog = new Dialog(context);
            // A transparent window background lets the shape of the dialog's own layout show.
            premiumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            premiumDialog.setCancelable(true);
            premiumDialog.setContentView(R.layout.premium_dialog);
            Button negativeButton = premiumDialog.findViewById(R.id.btn_negative);
            Button positiveButton = premiumDialog.findViewById(R.id.btn_positive);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    premiumDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bitmap is loaded first, then the rewarded ad is shown with the item's id
                    // and bitmap, the same pair that onRewarded applies and records.
                    Glide.with(context)
                            .asBitmap()
                            .load(image.getImage())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // The cast holds because the fragment builds the adapter with
                                    // getActivity().
                                    application.showRewardedAd((Activity) context, image.getId(), bitmap);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });

                    // The dialog closes right away, before the bitmap has loaded and the ad has
                    // shown.
                    premiumDialog.dismiss();
                }
            });
            premiumDialog.show();
        }
    }
}
