/*
 * Consumes every map marker click by returning true.
 */
package com.draverel.driver.ui.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

internal object MarkerClickConsumer : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }
}
