package com.draverel.driver.ui.fragments

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Lets a task be observed without reacting to its result.
 */
internal class NoOpSuccessListener<T> : OnSuccessListener<T> {
    override fun onSuccess(result: T) {}

    companion object {
        val instance = NoOpSuccessListener<Any?>()
    }
}
