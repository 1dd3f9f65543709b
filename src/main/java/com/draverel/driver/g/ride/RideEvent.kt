/*
 * Lists the ride states; each label equals its constant's name, so toString and name agree, and
 * RideEvent is only another name for the same enum.
 */
package com.draverel.driver.g.ride

typealias RideEvent = RideStatus

enum class RideStatus(private val label: String) {

    Request("Request"),
    Timeout("Timeout"),
    Assign("Assign"),
    Accept("Accept"),
    Arriving("Arriving"),
    Arrived("Arrived"),
    Waiting("Waiting"),
    Start("Start"),
    Traveling("Traveling"),
    End("End"),
    CancelDriver("CancelDriver"),
    CancelRider("CancelRider"),
    CancelAgent("CancelAgent"),
    Transfer("Transfer"),
    CashCollected("CashCollected");

    override fun toString(): String {
        return label
    }
}
