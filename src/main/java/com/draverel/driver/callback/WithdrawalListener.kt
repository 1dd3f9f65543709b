/*
 * Callback for a Withdrawal with a default empty body; WithdrawalViewHolder invokes it on a row
 * tap.
 */
package com.draverel.driver.callback

import com.draverel.driver.model.Withdrawal

interface WithdrawalListener {
    fun onWithdrawalClicked(model: Withdrawal){}
}
