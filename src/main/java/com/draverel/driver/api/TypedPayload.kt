/*
 * Holds an optional count, label array and index array, storing the references as given.
 */
package com.draverel.driver.api

class TypedPayload {
    val count: Int?
    val labels: Array<String>?
    val indexes: IntArray?

     constructor(count: Int?, labels: Array<String>?, indexes: IntArray?) {
        this.count = count
        this.labels = labels
        this.indexes = indexes
    }
}
