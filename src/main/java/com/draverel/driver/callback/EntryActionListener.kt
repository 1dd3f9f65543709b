/*
 * Callback taking an api.account PaymentMethod, imported here under the alias BankEntry, plus an
 * integer action.
 */
package com.draverel.driver.callback

import com.draverel.driver.api.account.PaymentMethod as BankEntry

interface EntryActionListener {
    fun onEntryAction(entry: BankEntry, action: Int)
}
