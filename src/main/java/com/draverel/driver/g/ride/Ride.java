/*
 * Models a ride as received from the server and cached in Realm, with id as the primary key. The
 * id of the active ride is kept in the currentRide shared preference. loadCurrent reads the
 * matching record, and clearCurrent deletes it and removes the preference. Status changes go
 * through updateStatus, which calls syncRide to tag the pickup and destination points with the
 * ride id and save the object. getLatLng and getMarkerIcon use currentStatus to choose between the
 * destination and the pickup side.
 */
package com.draverel.driver.g.ride;

import com.draverel.driver.R;
import com.draverel.driver.SharedPrefs;
import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

public class Ride extends RealmObject {

    @Expose @SerializedName("picURL") private String picUrl;
    @Expose @SerializedName("riderName") private String riderName;
    @Expose @SerializedName("riderRating") private Double riderRating;
    @Expose @SerializedName("pickupPoint") private com.draverel.driver.g.ride.GeoPoint pickupPoint;
    @Expose @SerializedName("destinationPoint") private com.draverel.driver.g.ride.GeoPoint destinationPoint;
    @Expose @SerializedName("actualKm") private Double actualKm;
    @Expose @SerializedName("actualMin") private Double actualMin;
    @Expose @SerializedName("fare") private com.draverel.driver.g.ride.Fare fare;
    @PrimaryKey
    @Expose @SerializedName("_id") private String id;
    @Expose @SerializedName("directPhone") private String directPhone;
    @Expose @SerializedName("companyPhone") private String companyPhone;
    @Expose @SerializedName("currentStatus") private String currentStatus;
    @Expose @SerializedName("isDispute") private Boolean isDispute;
    @Expose @SerializedName("peekFactor") private String peekFactor;
    @Expose @SerializedName("isClose") private boolean isClose;
    @Expose @SerializedName("estimateDistance") private String estimateDistance;
    @Expose @SerializedName("estimateTime") private String estimateTime;
    @Expose @SerializedName("createdAt") private String createdAt;
    @Expose @SerializedName("estimateFare") private String estimateFare;
    @Expose @SerializedName("collectCash") private Double collectCash;
    @Expose @SerializedName("vehicleClassName") private String vehicleClassName;
    @Expose @SerializedName("vehicleClassIconId") private String vehicleClassIconId;

    public Ride()
    {}

    /**
     * Returns a detached copy made with copyFromRealm, so the result stays usable after the realm
     * is closed and edits to it reach storage only when saved; returns null when no stored ride
     * has the current id.
     */
    public static Ride loadCurrent() {
        Realm realm = RealmManager.getRealm();
        RealmQuery query = realm.where(Ride.class);
        query.equalTo("id", SharedPrefs.getString("currentRide"));
        Ride ride = null;

        // The count check guards the copy, so a missing record yields null instead of a copy of a
        // null result.
        if (query.count() > 0) {
            RealmQuery query2 = realm.where(Ride.class);
            query2.equalTo("id", SharedPrefs.getString("currentRide"));
            ride = (Ride) realm.copyFromRealm(query2.findFirst());
        }
        // The realm is closed before returning, which is why the result must be a copy and not a
        // managed object.
        realm.close();
        return ride;
    }

    public String getEstimateDistance() {
        return estimateDistance;
    }

    public String getEstimateFare() {
        return estimateFare;
    }

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public com.draverel.driver.g.ride.GeoPoint getPickupPoint() {
        return pickupPoint;
    }

    public com.draverel.driver.g.ride.Fare getFare() {
        return fare;
    }

    public String getRiderName() {
        return riderName;
    }

    public String getVehicleClassName() {
        return vehicleClassName;
    }

    // Tags both points with the ride id and stores the ride.
    public void syncRide() {
        if (getDestinationPoint() != null) {
            getDestinationPoint().setPointKey(getId());
        }

        if (getPickupPoint() != null) {
            getPickupPoint().setPointKey(getId());
        }

        if (getCollectCash() != null) {
            updateCollectCash(getCollectCash());
        }

        // saveObject receives this instance, so the point keys set above are stored with it.
        RealmTransactions.saveObject(this);
    }

    public void updateCollectCash(Double collectCash) {
        this.collectCash = collectCash;
    }

    /**
     * Every status change persists the whole ride through syncRide.
     */
    public void updateStatus(String status) {
        this.currentStatus = status;
        syncRide();
    }

    public LatLng getLatLng() {
        LatLng latLng = null;
        // A null status gives a null result. For Start or Traveling, compared case-insensitively,
        // the destination is used, and the result stays null if there is no destination. Any other
        // status uses the pickup point, which must then be non-null or a NullPointerException
        // follows.
        if (getCurrentStatus() != null) {
            if (getCurrentStatus().equalsIgnoreCase(RideStatus.Start.toString()) || getCurrentStatus().equalsIgnoreCase(RideStatus.Traveling.toString())) {
                if (getDestinationPoint() != null) {
                    latLng = new LatLng(getDestinationPoint().getLat(), getDestinationPoint().getLng());
                }
            } else {
                latLng = new LatLng(getPickupPoint().getLat(), getPickupPoint().getLng());
            }
        }
        return latLng;
    }

    public int getMarkerIcon() {
        int source;
        // Unlike getLatLng this does not check currentStatus for null, so a status must be set
        // before calling it.
        if (getCurrentStatus().equalsIgnoreCase(RideStatus.Start.toString()) || getCurrentStatus().equalsIgnoreCase(RideStatus.Traveling.toString())) { // Driver is going to drop off point
            source = R.drawable.ic_drop_pin_boss;
        } else { // Driver is going to pickup point
            source = R.drawable.icon_pickup;
        }
        return source;
    }

    public void clearCurrent() {
        // Deletes the stored record that matches this ride's id inside one transaction. If no
        // record matches, findFirst gives null and the resulting exception is caught, so the
        // transaction still commits.
        Realm realm = RealmManager.getRealm();
        realm.beginTransaction();
        try {
            RealmQuery query = realm.where(Ride.class);
            query.equalTo("id", getId());

            Ride ride = (Ride) query.findFirst();
            ride.deleteFromRealm();
        } catch (Exception e) {}

        realm.commitTransaction();
        realm.close();
        // The preference is removed whether or not a record was deleted, so afterwards no ride is
        // marked as current.
        SharedPrefs.remove("currentRide");
    }

    public Double getActualKm() {
        return actualKm;
    }

    public Double getCollectCash() {
        return collectCash;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public com.draverel.driver.g.ride.GeoPoint getDestinationPoint() {
        return destinationPoint;
    }

    public String getDirectPhone() {
        return directPhone;
    }

    public Boolean getIsDispute() {
        return isDispute;
    }
}
