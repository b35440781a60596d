/*
 * Gson wrapper that maps the data JSON array to CategoryItem objects; getData returns null when
 * the key is absent.
 */
package com.belbenor.ut.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponse {

    @Expose
    @SerializedName("data")
    private List<CategoryItem> data = null;




    public List<CategoryItem> getData() {
        return data;
    }

}
