package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.f1;
import io.realm.internal.RealmObjectProxy;

public class BodyType extends RealmObject implements f1 {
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
     * Shows only the name, and returns null when no name was set.
     */
    @Override
    public String toString() {
        return h();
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
}
