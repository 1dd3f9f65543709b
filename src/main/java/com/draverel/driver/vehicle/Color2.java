package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.l1;

/**
 * Realm-stored entry read from JSON by Gson. It matches the other lookups but adds a "code"
 * string.
 */
public class Color2 extends RealmObject implements l1 {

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
        // Realm proxies need their object context before first use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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

    @Override
    public String B4() {
        return code;
    }

    @Override
    public String a() {
        return id;
    }

    @Override
    public void b(String id) {
        this.id = id;
    }

    @Override
    public String c() {
        return createdAt;
    }

    @Override
    public void d(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void e(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String f() {
        return updatedAt;
    }

    @Override
    public void g(String name) {
        this.name = name;
    }

    @Override
    public String h() {
        return name;
    }

    @Override
    public void i(Integer version) {
        this.version = version;
    }

    @Override
    public Boolean j() {
        return deleted;
    }

    @Override
    public Integer k() {
        return version;
    }

    @Override
    public void l(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void p1(String code) {
        this.code = code;
    }

}
