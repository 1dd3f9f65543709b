package com.draverel.driver.callback

import com.draverel.driver.model.bank.BankEntry

/**
 * Passes the BankEntry together with an integer action code.
 */
interface EntryActionListener {
    fun onEntryAction(entry: BankEntry, action: Int)
}
