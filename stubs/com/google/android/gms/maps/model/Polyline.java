// Stand-in for Google Maps SDK: com.google.android.gms.maps.model.Polyline (a recorded line; nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final List<Polyline> owner;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        points = new ArrayList<>(options.points);
        color = options.color;
        this.owner = owner;
    }

    /** Takes the line off the map. */
    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
