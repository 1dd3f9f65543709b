/*
 * Callback that delivers a single NamedCode result to its implementer.
 */
package com.draverel.driver.callback

import com.draverel.driver.api.NamedCode

interface ResultListener {
    fun onResult(result : NamedCode)
}
