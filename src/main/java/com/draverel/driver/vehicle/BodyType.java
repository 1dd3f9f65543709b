package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class BodyType extends RealmObject {
    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Boxed Boolean, so it is null when "isDelete" is absent, which is distinct from false.
     */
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
    public BodyType() {
    }

    /**
     * Reads through a() instead of the field, so a Realm proxy that overrides a() can supply the
     * stored id.
     */
    public String getId() {
        return a();
    }

    /**
     * Shows only the name, and returns null when no name was set.
     */
    @Override
    public String toString() {
        return h();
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
}
