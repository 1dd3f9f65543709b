package com.draverel.driver.callback

import com.draverel.driver.g.ride.Ride

/**
 * Called with the Ride that the error result concerns.
 */
interface ErrorListener {
    fun onErrorResult(ride: Ride)
}
