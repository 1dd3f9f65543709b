/*
 * Serializable Gson model of one vehicle: identity and description strings, status flags,
 * verification and rejection markers, class data and a feedback list. Most fields are read-only
 * after deserialization; only the isActive and isOptIn flags have setters. Several fields have no
 * getter, so they are kept only so the object holds the full JSON.
 */
package com.draverel.driver.g.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Vehicle implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("brand")
    @Expose
    private String brand;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("year")
    @Expose
    private String year;

    @SerializedName("licensePlate")
    @Expose
    private String licensePlate;

    @SerializedName("color")
    @Expose
    private String color;

    /**
     * Boxed Boolean, so a missing isActive stays null and unboxing getIsActive into a boolean
     * would throw a NullPointerException.
     */
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;

    /**
     * Typed as Object, so Gson builds whatever the JSON holds: a String for text, a Double for a
     * number, a map for an object, or null.
     */
    @SerializedName("verifiedAt")
    @Expose
    private Object verifiedAt;

    @SerializedName("rejectAt")
    @Expose
    private Object rejectAt;

    @SerializedName("isVerified")
    @Expose
    private Boolean isVerified;

    @SerializedName("category")
    @Expose
    private String category;

    /**
     * The JSON key class is a reserved word in Java, so the field uses the name vehicleClass.
     */
    @SerializedName("class")
    @Expose
    private String vehicleClass;

    @SerializedName("classOptions")
    @Expose
    private ArrayList<Object> classOptions = null;

    @SerializedName("isOptIn")
    @Expose
    private Boolean isOptIn;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Stays null, not empty, when the JSON has no feedback key.
     */
    @SerializedName("feedback")
    @Expose
    private ArrayList<String> feedback = null;

    public String getBrand() {
        return brand;
    }

    public String getVehicleClass() {
        return vehicleClass;
    }

    public ArrayList<String> getFeedback() {
        return feedback;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Boolean getIsOptIn() {
        return isOptIn;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getModel() {
        return model;
    }

    public String getStatus() {
        return status;
    }

    public String getYear() {
        return year;
    }

    /**
     * Only isActive and isOptIn can be changed after the object is built.
     */
    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsOptIn(Boolean isOptIn) {
        this.isOptIn = isOptIn;
    }
}
