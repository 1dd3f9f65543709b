/*
 * Realm-stored record of a driver's onboarding progress, filled from JSON by Gson: flags for basic
 * profile, training and verification, status strings for ID card, driving license and vehicle, and
 * a help contact.
 */
package com.draverel.driver.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DriverStatus extends RealmObject {
    /**
     * Gson reads this from the JSON key "kry"; if that key is absent, the fixed value set by the
     * constructor remains.
     */
    @PrimaryKey
    @SerializedName("kry")
    @Expose
    private String key;

    @SerializedName("basicProfile")
    @Expose
    private Boolean basicProfile;
    @SerializedName("idCardStatus")
    @Expose
    private String idCardStatus;
    @SerializedName("drivingLicenseStatus")
    @Expose
    private String drivingLicenseStatus;
    @SerializedName("isDriverTrainingDone")
    @Expose
    private Boolean driverTrainingDone;
    @SerializedName("isDriverVerified")
    @Expose
    private Boolean driverVerified;
    @SerializedName("driverHelpContact")
    @Expose
    private String driverHelpContact;
    @SerializedName("vehicleStatus")
    @Expose
    private String vehicleStatus;

    public DriverStatus() {
        key = "sfdhc893289";
    }

    /**
     * Returns the boxed Boolean, which is null when the JSON lacked the field.
     */
    public Boolean isBasicProfileDone() {
        return basicProfile;
    }

    public String getDrivingLicenseStatus() {
        return drivingLicenseStatus;
    }

    public String getIdCardStatus() {
        return idCardStatus;
    }

    public Boolean isDriverTrainingDone() {
        return driverTrainingDone;
    }

    public Boolean isDriverVerified() {
        return driverVerified;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

}
