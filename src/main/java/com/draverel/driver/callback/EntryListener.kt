/*
 * Callback that hands the model-package PaymentMethod to the implementer through onEntrySelected.
 */
package com.draverel.driver.callback

import com.draverel.driver.model.PaymentMethod

interface EntryListener {
    fun onEntrySelected(entry: PaymentMethod)
}
