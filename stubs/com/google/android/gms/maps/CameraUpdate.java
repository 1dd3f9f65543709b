// Stand-in for Google Maps SDK: com.google.android.gms.maps.CameraUpdate.
// Describes a camera move; GoogleMap applies it to its recorded camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Tilt is not modeled, unlike the Maps SDK camera, so a move carries only target, zoom and
     * bearing.
     */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) return position;
        return CameraPosition.builder()
                .target(target != null ? target : current.target)
                .zoom(zoom != null ? zoom : current.zoom)
                .bearing(current.bearing)
                .build();
    }
}
