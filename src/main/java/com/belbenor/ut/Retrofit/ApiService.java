/*
 * Retrofit endpoints, each resolved against the base URL of the Retrofit instance that creates it:
 * app info for a package name, the category list, and one page of wallpapers for a category id.
 */
package com.belbenor.ut.Retrofit;

import com.belbenor.ut.Retrofit.MoreData.MainMorePojo;
import com.belbenor.ut.model.category.CategoryResponse;
import com.belbenor.ut.model.photo.PageResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("app_info")
    Call<MainMorePojo> getAppList(@Query("package") String packageName);

    @GET("categories")
    Call<CategoryResponse> getCategories();

    @GET("wallpapers")
    Call<PageResponse> getWallpapers(@Query("cat_id") int id, @Query("page") int page);
}
