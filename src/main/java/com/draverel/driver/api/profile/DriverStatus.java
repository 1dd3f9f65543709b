/*
 * Holds the driver's onboarding checklist as Gson parses it from JSON. Each annotated field is
 * filled from the key named in its SerializedName, and the getters return the values unchanged.
 * The status fields are strings and the done/verified flags are boxed Booleans, so any key missing
 * from the response leaves its field null.
 */
package com.draverel.driver.api.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverStatus {
    @Expose
    @SerializedName("vehicleStatus")
    private String vehicleStatus;



    @Expose
    @SerializedName("basicProfile")
    private Boolean basicProfile;
    @Expose
    @SerializedName("drivingLicenseStatus")
    private String drivingLicenseStatus;
    @Expose
    @SerializedName("idCardStatus")
    private String idCardStatus;
    /**
     * The JSON keys here carry an "is" prefix that the field names drop. The mapping depends only
     * on the SerializedName string, so renaming a field is harmless, but changing the annotation
     * text breaks parsing.
     */
    @Expose
    @SerializedName("isDriverTrainingDone")
    private Boolean driverTrainingDone;
    @Expose
    @SerializedName("isDriverVerified")
    private Boolean driverVerified;
    @Expose
    @SerializedName("driverHelpContact")
    private String driverHelpContact;
    @Expose
    @SerializedName("isOfficeVisitDone")
    private Boolean officeVisitDone;

    public String getDrivingLicenseStatus() {
        return drivingLicenseStatus;
    }

    public String getIdCardStatus() {
        return idCardStatus;
    }

    public Boolean getBasicProfile() {
        return basicProfile;
    }


    public String getDriverHelpContact() {
        return driverHelpContact;
    }

    /**
     * Returns a Boolean, not a boolean. Using it directly in a condition unboxes it and throws a
     * NullPointerException when the key was absent.
     */
    public Boolean isDriverTrainingDone() {
        return driverTrainingDone;
    }

    public Boolean isDriverVerified() {
        return driverVerified;
    }

    public Boolean isOfficeVisitDone() {
        return officeVisitDone;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}
