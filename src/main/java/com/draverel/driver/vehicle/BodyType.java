/*
 * Holds one body type entry that Gson fills from JSON and Realm can store as a RealmObject. Each
 * field is bound to its JSON key by @SerializedName, and @Expose keeps it when Gson drops unmarked
 * fields. Reads and writes go through the realmGet$ and realmSet$ pairs, which touch the fields
 * directly, and getId and toString use those pairs.
 */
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
     * Mapped from "isDelete". It is null, not false, when the JSON omits the key.
     */
    @SerializedName("isDelete")
    @Expose
    private Boolean deleted;
    /**
     * Both timestamps are kept as the raw JSON strings and are never parsed here.
     */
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
     * Kept public with no arguments, as Realm requires to create instances.
     */
    public BodyType() {
    }

    /**
     * Reads through realmGet$id(), not the field, so a Realm proxy overriding it can supply the
     * stored id.
     */
    public String getId() {
        return realmGet$id();
    }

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
}
