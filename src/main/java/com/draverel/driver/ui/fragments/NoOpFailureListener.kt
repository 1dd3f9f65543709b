/*
 * Provides one shared Play services failure listener that ignores the exception it receives.
 */
package com.draverel.driver.ui.fragments

import com.google.android.gms.tasks.OnFailureListener

internal class NoOpFailureListener private constructor() : OnFailureListener {
    override fun onFailure(e: Exception) {}

    companion object {
        val instance = NoOpFailureListener()
    }
}
