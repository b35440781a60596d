/*
 * Gson fills each field from the JSON key named in its SerializedName, and the getters only read
 * them back. A key missing from the response leaves its field null, or zero for status.
 */
package com.belbenor.ut.Retrofit.MoreData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the app info: status 1 marks a usable answer; data lists the developer's apps.
 */
public class MainMorePojo {

    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("version")
    private String version;
    @Expose
    @SerializedName("developer")
    private String developer;
    @Expose
    @SerializedName("privacy_policy")
    private String privacyPolicy;
    @Expose
    @SerializedName("email_id")
    private String emailId;
    /**
     * Null when the response has no data key; MoreAppActivity treats that the same as a failed
     * request.
     */
    @Expose
    @SerializedName("data")
    private List<MoreApp> data;

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getEmailId() {
        return emailId;
    }

    public List<MoreApp> getData() {
        return data;
    }
}
