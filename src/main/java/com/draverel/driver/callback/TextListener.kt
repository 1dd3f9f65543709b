/*
 * Callback that passes one submitted String to its implementer.
 */
package com.draverel.driver.callback

interface TextListener {
    fun onTextSubmitted(text: String)
}
