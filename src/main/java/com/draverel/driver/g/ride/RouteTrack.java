/*
 * Keeps the recorded route as a Realm record whose primary key is trackId, so every instance built
 * with the list constructor targets the same stored record. loadOrCreate returns a detached copy
 * of that record or a new empty track. Locations are appended with addLocation or fillLocations,
 * and saveToRealm or clearLocations write the track back. downsample cuts a long list to a fixed
 * number of points before handing out a plain ArrayList.
 */
package com.draverel.driver.g.ride;

import java.util.ArrayList;

import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RouteTrack extends RealmObject {
    @PrimaryKey
    @Expose @SerializedName("key") private String key;
    @Expose @SerializedName("locationList") private RealmList<TimedLocation> locations;

    public static final String trackId = "12345567898765456789765688";

    /**
     * The downsample loop runs j from 0 to this value inclusive, so a thinned track has 401
     * points.
     */
    public static final int DefaultNumberPointsOnMap = 400;

    /**
     * Used by Realm; unlike the list constructor, it leaves key null.
     */
    public RouteTrack() {
        locations = new RealmList<>();
    }

    // Thins a long track down to evenly spaced points before returning a copy of its locations.
    public static ArrayList<TimedLocation> downsample(RouteTrack track) {
        RealmList<TimedLocation> filteredPoints = new RealmList<>();
        if (track != null && track.locations.size() != 0 && (track.locations.size() > DefaultNumberPointsOnMap)) {
            for (int j = 0; j <= DefaultNumberPointsOnMap; j++) {
                double progress = (double) j / (double) DefaultNumberPointsOnMap;
                // Example with 1000 points: j = 200 gives progress 0.5 and index 500; j = 400
                // gives progress 1.0 and index 1000, which equals the size, so the last point at
                // index 999 is taken instead of reading past the end.
                if ((int) Math.floor(progress * track.locations.size()) == track.locations.size()) {
                    filteredPoints.add(track.locations.get(track.locations.size() - 1));
                } else {
                    filteredPoints.add(track.locations.get((int) Math.floor(progress * track.locations.size())));
                }
            }
            // The track passed in is changed in place, so the caller's object keeps only the
            // thinned points; a track with 400 points or fewer is left as it is.
            track.locations.clear();
            track.locations = new RealmList<TimedLocation>();
            track.locations.addAll(filteredPoints);
        }
        return track != null ? track.copyLocations() : new ArrayList<TimedLocation>();
    }

    public static RouteTrack loadOrCreate() {
        Realm realm = RealmManager.getRealm();
        RouteTrack track;

        if (realm.where(RouteTrack.class).count() > 0) {
            track = realm.copyFromRealm(realm.where(RouteTrack.class).equalTo("key", trackId).findFirst());
        } else {
            track = new RouteTrack(new ArrayList<TimedLocation>());
        }
        // copyFromRealm gives an unmanaged object, so it can still be edited after the realm is
        // closed here.
        realm.close();
        return track;
    }

    public RouteTrack(ArrayList<TimedLocation> locations) {
        this.locations = new RealmList<>();
        this.key = trackId;
        this.locations.clear();
        this.locations.addAll(locations);
    }

    public void clearLocations() {
        if (this.locations != null) {
            this.locations.clear();
            saveToRealm();
        }
    }

    public ArrayList<TimedLocation> copyLocations() {
        ArrayList<TimedLocation> locs = new ArrayList<>();
        locs.addAll(this.locations);
        return locs;
    }

    public void saveToRealm() {
        RealmTransactions.saveObject(this);
    }

    // Appends the given locations 501 times.
    public RouteTrack fillLocations(ArrayList<TimedLocation> locations) {
        for (int i = 0; i <= 500; i++) {
            this.locations.addAll(locations);
        }
        return this;
    }

    public RouteTrack addLocation(TimedLocation location) {
        this.locations.add(location);
        return this;
    }
}
