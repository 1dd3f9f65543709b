// Stand-in for Google Play services location: com.google.android.gms.location.FusedLocationProviderClient.
// Fixes come from Android's LocationManager (GPS and network providers), which Robolectric's
// ShadowLocationManager can feed; each fix is handed to the callback as a LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, android.location.LocationListener> registered = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the GPS and network providers; null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(lastKnown(locationManager()));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) continue;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Priority and fastest interval are ignored, and the GPS and network providers each report on
     * their own, so the callback gets both providers' fixes rather than one fused stream.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = locationManager();
        synchronized (registered) {
            android.location.LocationListener old = registered.remove(callback);
            if (old != null) manager.removeUpdates(old);
            android.location.LocationListener listener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            };
            requestFromProviders(manager, request, listener, looper);
            registered.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    static void requestFromProviders(LocationManager manager, LocationRequest request,
                                     android.location.LocationListener listener, Looper looper) {
        // A null looper means the main looper here, whereas Play services delivers on the calling
        // thread's looper.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, target);
            }
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (registered) {
            android.location.LocationListener listener = registered.remove(callback);
            if (listener != null) locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
