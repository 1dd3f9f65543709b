package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm-stored entry read from JSON by Gson. It matches the other lookups but adds a "code"
 * string.
 */
public class Color2 extends RealmObject {

    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept as the raw string from the server, unparsed.
     */
    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("isDelete")
    @Expose
    private Boolean deleted;

    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    @SerializedName("__v")
    @Expose
    private Integer version;

    public Color2() {
    }

    /**
     * Reads through a() instead of the field, so a Realm proxy that overrides a() can supply the
     * stored id.
     */
    public String getId() {
        return a();
    }

    /**
     * Shows only the name, never the code, and returns null when no name was set.
     */
    @Override
    public String toString() {
        return h();
    }

    public String B4() {
        return code;
    }

    public String a() {
        return id;
    }

    public void b(String id) {
        this.id = id;
    }

    public String c() {
        return createdAt;
    }

    public void d(String createdAt) {
        this.createdAt = createdAt;
    }

    public void e(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String f() {
        return updatedAt;
    }

    public void g(String name) {
        this.name = name;
    }

    public String h() {
        return name;
    }

    public void i(Integer version) {
        this.version = version;
    }

    public Boolean j() {
        return deleted;
    }

    public Integer k() {
        return version;
    }

    public void l(Boolean deleted) {
        this.deleted = deleted;
    }

    public void p1(String code) {
        this.code = code;
    }

}
