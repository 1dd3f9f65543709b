/*
 * Realm-stored user profile, filled from JSON by Gson and also Java-serializable, covering
 * identity, contact details and many Boolean flags for document checks and ride readiness. Getters
 * for city, first name and last name replace a null field with an empty string, and the suspension
 * getter returns an empty string for null without storing it. Setters change fields in memory
 * only; saveUser persists the object through RealmTransactions, and setDriverAvailable is the one
 * setter that saves straight away.
 */
package com.draverel.driver.user;

import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class UserProfile extends RealmObject implements Serializable {
    /**
     * Realm primary key, read from JSON "id"; uid is a separate field with no key role in Realm.
     */
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("picURL")
    @Expose
    private String picUrl;

    @SerializedName("bossid")
    @Expose
    private String bossId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("referralLink")
    @Expose
    private String referralLink;

    @SerializedName("dob")
    @Expose
    private String dob;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("phoneCode")
    @Expose
    private String phoneCode;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    /**
     * The JSON key ends in a capital "AT", and the mapping must match it exactly for Gson to fill
     * this field.
     */
    @SerializedName("suspendedForNegativeBalanceAT")
    @Expose
    private String suspendedForNegativeBalanceAt;

    @SerializedName("isProfileLock")
    @Expose
    private Boolean profileLocked;

    @SerializedName("isEmailVerified")
    @Expose
    private Boolean emailVerified;

    @SerializedName("isProfilePicUploaded")
    @Expose
    private Boolean profilePicUploaded;

    @SerializedName("isDriver")
    @Expose
    private Boolean driver;

    @SerializedName("isRider")
    @Expose
    private Boolean rider;

    @SerializedName("isIdCardUploaded")
    @Expose
    private Boolean idCardUploaded;

    @SerializedName("isIdCardInProcessing")
    @Expose
    private Boolean idCardProcessing;

    @SerializedName("isIdCardVerified")
    @Expose
    private Boolean idCardVerified;

    @SerializedName("isIdCardReject")
    @Expose
    private Boolean idCardRejected;

    @SerializedName("canUserUploadIdCard")
    @Expose
    private Boolean canUploadIdCard;

    @SerializedName("isDrivingLicenseUploaded")
    @Expose
    private Boolean drivingLicenseUploaded;

    @SerializedName("isDrivingLicenseInProcessing")
    @Expose
    private Boolean drivingLicenseProcessing;

    @SerializedName("isDrivingLicenseReject")
    @Expose
    private Boolean drivingLicenseRejected;

    @SerializedName("isDrivingLicenseVerified")
    @Expose
    private Boolean drivingLicenseVerified;

    @SerializedName("canUserUploadDrivingLicense")
    @Expose
    private Boolean canUploadDrivingLicense;

    @SerializedName("isPoliceUploaded")
    @Expose
    private Boolean policeUploaded;

    @SerializedName("isPoliceProcessing")
    @Expose
    private Boolean policeProcessing;

    @SerializedName("isPoliceReject")
    @Expose
    private Boolean policeRejected;

    @SerializedName("isPoliceVerified")
    @Expose
    private Boolean policeVerified;

    @SerializedName("canUserUploadPolice")
    @Expose
    private Boolean canUploadPolice;

    @SerializedName("isAtLeastVehicleVerifiedAndOnlyOneActive")
    @Expose
    private Boolean atLeastVehicleVerifiedAndOnlyOneActive;

    @SerializedName("isDriverAvailable")
    @Expose
    private Boolean driverAvailable;

    @SerializedName("isDriverOkForRide")
    @Expose
    private Boolean driverOkForRide;

    @SerializedName("isRiderOkForTakeRide")
    @Expose
    private Boolean riderOkForTakeRide;

    /**
     * Realm needs a public no-argument constructor, and Gson uses it before filling fields from
     * JSON, so every field starts null until set.
     */
    public UserProfile() {

    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getReferralLink() {
        return referralLink;
    }

    /**
     * Maps a null timestamp to "" on each call but leaves the field null, unlike getCity,
     * getFirstName and getLastName, which store the empty string.
     */
    public String getSuspendedAt() {
        if (suspendedForNegativeBalanceAt == null) {
            return "";
        } else {
            return suspendedForNegativeBalanceAt;
        }
    }

    /**
     * Hands this object to RealmTransactions.saveObject; the other setters rely on a later call
     * here for their changes to reach the database.
     */
    public void saveUser() {
        RealmTransactions.saveObject(this);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Saves at once, so the new availability is persisted without a separate saveUser call.
     */
    public void setDriverAvailable(Boolean driverAvailable) {
        this.driverAvailable = driverAvailable;
        saveUser();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPicUrl(String url) {
        picUrl = url;
    }

    /**
     * Stores null as given; getSuspendedAt still reports it as "".
     */
    public void setSuspendedAt(String value) {
        suspendedForNegativeBalanceAt = value;
    }

    public String getBossId() {
        return bossId;
    }

    /**
     * Writes "" into the field on the first null read; Realm allows writes to a managed instance
     * only inside a write transaction, so on a managed instance this must run inside one.
     */
    public String getCity() {
        if (city == null) {
            city = "";
        }
        return city;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        // Same null-to-"" replacement as getCity, so joining first and last name never yields the
        // text "null".
        if (firstName == null) {
            firstName = "";
        }
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    /**
     * May return null when the JSON lacked isDriverAvailable and no setter has run; unboxing that
     * into boolean throws.
     */
    public Boolean isDriverAvailable() {
        return driverAvailable;
    }

    public Boolean isEmailVerified() {
        return emailVerified;
    }

    public String getLastName() {
        if (lastName == null) {
            lastName = "";
        }
        return lastName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
