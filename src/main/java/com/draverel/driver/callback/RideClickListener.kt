/*
 * Lets a ride row report a tap without knowing which screen handles it.
 */
package com.draverel.driver.callback

import com.draverel.driver.g.ride.Ride

/**
 * Called with the Ride of the ride-history row that was tapped.
 */
interface RideClickListener {
    fun onRideClicked(ride: Ride)
}
