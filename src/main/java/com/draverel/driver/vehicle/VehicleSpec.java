/*
 * Gathers the option lists Gson reads from one JSON object, with one RealmList for each key, such
 * as brand, cc, bodyTypes and color. It does not extend RealmObject, so it only carries the lists;
 * their entries are the RealmObject types. Each Brand in the brand list may also hold its own
 * models list.
 */
package com.draverel.driver.vehicle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

public class VehicleSpec {


    /**
     * Every list starts null and stays null when its key is missing from the JSON, so callers must
     * check for null before iterating.
     */
    @SerializedName("brand")
    @Expose
    private RealmList<Brand> brand = null;
    @SerializedName("seatingCapacity")
    @Expose
    private RealmList<SeatingCapacity> seatingCapacity = null;
    @SerializedName("cc")
    @Expose
    private RealmList<Cc> cc = null;
    @SerializedName("modelYear")
    @Expose
    private RealmList<ModelYear> modelYear = null;
    @SerializedName("bodyTypes")
    @Expose
    private RealmList<BodyType> bodyTypes = null;
    @SerializedName("transmission")
    @Expose
    private RealmList<Transmission> transmission = null;
    @SerializedName("engineType")
    @Expose
    private RealmList<EngineType> engineType = null;
    @SerializedName("assembly")
    @Expose
    private RealmList<Assembly> assembly = null;
    @SerializedName("color")
    @Expose
    private RealmList<Color2> color = null;

    /**
     * Each getter returns the stored list itself, so a caller's changes to it show up in this
     * object.
     */
    public RealmList<Assembly> getAssembly() {
        return assembly;
    }

    public RealmList<BodyType> getBodyTypes() {
        return bodyTypes;
    }

    public RealmList<Brand> getBrand() {
        return brand;
    }

    public RealmList<Cc> getCc() {
        return cc;
    }

    public RealmList<Color2> getColor() {
        return color;
    }

    public RealmList<EngineType> getEngineType() {
        return engineType;
    }

    public RealmList<ModelYear> getModelYear() {
        return modelYear;
    }

    public RealmList<SeatingCapacity> getSeatingCapacity() {
        return seatingCapacity;
    }

    public RealmList<Transmission> getTransmission() {
        return transmission;
    }
}
