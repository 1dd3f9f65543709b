/*
 * Callback receiving a Transaction; its default body does nothing, so overriding it is optional.
 */
package com.draverel.driver.callback

import com.draverel.driver.model.Transaction

interface ModelListener {
    fun onModelSelected(model: Transaction){}
}
