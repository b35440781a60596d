/*
 * Gson model for one category: the JSON keys id, category_name and image fill the private fields,
 * read through getters, and a missing key leaves its field null.
 */
package com.belbenor.ut.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryItem {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    @SerializedName("image")
    private String image;

    public Integer getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }


    public String getImage() {
        return image;
    }

}
