/*
 * One entry of the app info's data list as MoreAppActivity uses it: the name is shown, the icon
 * string is handed to Glide, and the package name builds the store link.
 */
package com.belbenor.ut.Retrofit.MoreData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one of the developer's apps.
 */
public class MoreApp {

    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("icon")
    private String icon;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }
}
