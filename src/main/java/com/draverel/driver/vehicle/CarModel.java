package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm-stored entry read from JSON by Gson. Brand holds a list of these under "models".
 */
public class CarModel extends RealmObject {

    @SerializedName("_id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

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
    /**
     * Plain string from the "brand" key, not a Realm link to Brand, so Realm keeps no relation
     * between the two objects.
     */
    @SerializedName("brand")
    @Expose
    private String brand;

    public CarModel() {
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

    public void p4(String brand) {
        this.brand = brand;
    }

    public String u2() {
        return brand;
    }
}
