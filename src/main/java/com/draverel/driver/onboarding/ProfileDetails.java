/*
 * Write-only profile payload mapped by Gson: first and last name, dob, gender and city, plus a
 * methodName, each filled by its own setter. It extends JsonModel. Only methodName can be read
 * back, and any value never set stays null.
 */
package com.draverel.driver.onboarding;

import com.draverel.driver.api.model.JsonModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileDetails extends JsonModel {

    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("methodName")
    @Expose
    private String methodName;

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * dob is kept as the caller's string; no date format is checked here.
     */
    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * methodName is the only value that can be read back from this object.
     */
    public String getMethodName() {
        return methodName;
    }
}
