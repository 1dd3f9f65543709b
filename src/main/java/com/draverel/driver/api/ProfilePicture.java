/*
 * Read-only holder for a picture URL, filled from the JSON key "picURL".
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfilePicture {

   @SerializedName("picURL")
    @Expose
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
