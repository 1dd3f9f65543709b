/*
 * Holds device and build details as strings, each mapped to a JSON key by its annotation. Callers
 * fill it field by field through the setters and read values back through the getters. Every field
 * is a String, so a filled instance can go into an Intent extra or a Bundle as Serializable. No
 * value is checked or normalized on the way in, so a field nobody sets stays null.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class  DeviceInfo implements Serializable {

    @SerializedName("board")
    @Expose
    private String board;

    @SerializedName("device")
    @Expose
    private String device;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("manufacturer")
    @Expose
    private String manufacturer;

    @SerializedName("product")
    @Expose
    private String product;

    @SerializedName("releaseBuildVersion")
    @Expose
    private String releaseBuildVersion;

    @SerializedName("displayVersion")
    @Expose
    private String displayVersion;

    @SerializedName("fingerprint")
    @Expose
    private String fingerprint;

    @SerializedName("hardware")
    @Expose
    private String hardware;

    @SerializedName("buildBrand")
    @Expose
    private String buildBrand;

    @SerializedName("osVersion")
    @Expose
    private String osVersion;

    /**
     * The JSON key is "Host" with a capital H, while every other key here begins lower case; Gson
     * matches keys case-sensitively, so JSON carrying "host" would not fill this field.
     */
    @SerializedName("Host")
    @Expose
    private String Host;

    /**
     * This field has a setter but no getter, so Java code can write it but cannot read it back.
     */
    @SerializedName("buildVersionCodeName")
    @Expose
    private String buildVersionCodeName;

    @SerializedName("serial")
    @Expose
    private String serial;

    @SerializedName("sdkVersion")
    @Expose
    private String sdkVersion;

    @SerializedName("language")
    @Expose
    private String language;

    /**
     * Serialized under the shorter key "radioVer", so the field name and the JSON key differ here.
     */
    @SerializedName("radioVer")
    @Expose
    private String radioVersion;

    @SerializedName("androidId")
    @Expose
    private String androidId;

    @SerializedName("deviceId")
    @Expose
    private String deviceId;

    /**
     * Screen width, height and density are kept as strings rather than numbers, so any formatting
     * the caller applies goes out as is; a width set as "1080" serializes as the JSON string
     * "1080", not the number 1080.
     */
    @SerializedName("screenWidth")
    @Expose
    private String screenWidth;

    @SerializedName("packageName")
    @Expose
    private String packageName;

    @SerializedName("screenHeight")
    @Expose
    private String screenHeight;

    @SerializedName("screenDensity")
    @Expose
    private String screenDensity;

    @SerializedName("macAddress")
    @Expose
    private String macAddress;

    /**
     * The getters below let Kotlin set the fields with property syntax.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Each setter stores its argument exactly as given, null included, and returns nothing, so
     * calls cannot be chained.
     */
    public void setBoard(String board) {
        this.board = board;
    }

    public void setBuildBrand(String buildBrand) {
        this.buildBrand = buildBrand;
    }

    public void setBuildVersionCodeName(String buildVersionCodeName) {
        this.buildVersionCodeName = buildVersionCodeName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    /**
     * Writes the capitalized Host field, which is the one serialized under the "Host" key.
     */
    public void setHost(String host) {
        this.Host = host;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String pakageName) {
        this.packageName = pakageName;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRadioVersion(String radioVersion) {
        this.radioVersion = radioVersion;
    }

    public void setReleaseBuildVersion(String releaseBuildVersion) {
        this.releaseBuildVersion = releaseBuildVersion;
    }

    public void setScreenDensity(String screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * Each getter returns the stored String unchanged, and a field that was never set returns
     * null.
     */
    public String getAndroidId() {
        return androidId;
    }

    public String getBoard() {
        return board;
    }

    public String getBuildBrand() {
        return buildBrand;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getHardware() {
        return hardware;
    }

    public String getHost() {
        return Host;
    }

    public String getLanguage() {
        return language;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProduct() {
        return product;
    }

    public String getRadioVersion() {
        return radioVersion;
    }

    public String getReleaseBuildVersion() {
        return releaseBuildVersion;
    }

    public String getScreenDensity() {
        return screenDensity;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSerial() {
        return serial;
    }
}
