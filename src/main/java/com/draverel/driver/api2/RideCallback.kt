/*
 * Callback pair: one method receives an ErrorResponse, the other a SuccessResponse.
 */
package com.draverel.driver.api2

import com.draverel.driver.api.ErrorResponse
import com.draverel.driver.api.SuccessResponse

interface RideCallback {

    fun onRideEvent(errorResponse: ErrorResponse)

    fun onDriverUpdate(successResponse: SuccessResponse)
}
