/*
 * Gson model of a paged image response: cur_page fills curPage and the data array becomes the
 * ImageItem list; either stays null when its key is absent.
 */
package com.belbenor.ut.model.photo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResponse {

    @Expose
    @SerializedName("cur_page")
    private Integer curPage;

    @Expose
    @SerializedName("data")
    private List<ImageItem> data = null;




    public Integer getCurPage() {
        return curPage;
    }


    public List<ImageItem> getData() {
        return data;
    }

}
