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
        // Runs after the context injection, because on a proxy realmSet$models may write through
        // that context.
        // The list starts as null, not as an empty list.
        realmSet$models(null);
    }

    /**
     * Reads through realmGet$models() so a proxy can supply the stored list. It may be null when
     * "models" was not sent.
     */
    public RealmList<CarModel> getModels() {
        return realmGet$models();
    }

    /**
     * Shows only the name, and returns null when no name was set.
     */
    @Override
    public String toString() {
        return realmGet$name();
    }

    public String realmGet$id() {
        return id;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public String realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public RealmList realmGet$models() {
        return models;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$version(Integer version) {
        this.version = version;
    }

    public Boolean realmGet$deleted() {
        return deleted;
    }

    public Integer realmGet$version() {
        return version;
    }

    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void realmSet$models(RealmList models) {
        this.models = models;
    }
}
