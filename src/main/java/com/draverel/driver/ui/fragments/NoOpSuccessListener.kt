package com.draverel.driver.ui.fragments

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Lets a task be observed without reacting to its result. The type parameter named Void shadows
 * java.lang.Void.
 */
internal class NoOpSuccessListener<Void> : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void) {}

    companion object {
        val instance = NoOpSuccessListener<Any?>()
    }
}
