package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm-stored entry read from JSON by Gson. Unlike the other lookups, it also carries its models
 * as a RealmList.
 */
public class Brand extends RealmObject {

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

    @SerializedName("models")
    @Expose
    private RealmList<CarModel> models;

    public Brand() {
        // Runs after the context injection, because on a proxy M3 may write through that context.
        // The list starts as null, not as an empty list.
        M3(null);
    }

    /**
     * Reads through g4() so a proxy can supply the stored list. It may be null when "models" was
     * not sent.
     */
    public RealmList<CarModel> getModels() {
        return g4();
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

    public RealmList g4() {
        return models;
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

    public void M3(RealmList models) {
        this.models = models;
    }
}
