// Stand-in for Google Maps SDK: com.google.android.gms.maps.UiSettings (records the settings; nothing is drawn).
package com.google.android.gms.maps;

/**
 * Setting a flag changes no view in this stub, unlike the real map.
 */
public final class UiSettings {
    boolean compassEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
