// Stand-in for Maps SDK for Android Utility Library (android-maps-utils): com.google.maps.android.PolyUtil
// (the real library needs the real Maps SDK classes). Only containsLocation, which MockLocationDetector uses.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    /**
     * Whether the point lies inside the closed polygon, by counting edge crossings of a ray along the
     * point's latitude. Edges are taken as straight lines in latitude/longitude; for the small zones
     * this is used for, that matches geodesic edges closely, so the flag does not change the test.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                // Longitudes are compared as plain numbers with no wrapping, so a polygon across
                // the 180th meridian can give a different answer than the library.
                double lngAtLat = a.longitude + (point.latitude - a.latitude)
                        * (b.longitude - a.longitude) / (b.latitude - a.latitude);
                if (point.longitude < lngAtLat) inside = !inside;
            }
        }
        return inside;
    }
}
