// Stand-in for Google Play services location: com.google.android.gms.location.LocationRequest.
// Holds the request settings; the fused provider stand-in passes interval and displacement on to LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    float smallestDisplacement = 0f;
    int priority = 102;

    public LocationRequest() {
    }

    /**
     * No setter here rejects negative or unknown values, unlike Play services, which throws
     * IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
