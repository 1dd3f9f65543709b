/*
 * Realm-stored settings holding the withdrawal payment methods that Gson reads from the
 * "withdrawalMethods" JSON field.
 */
package com.draverel.driver.withdrawal;

import com.draverel.driver.model.PaymentMethod2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class WithdrawalSettings extends RealmObject {


    @Expose
    @SerializedName("withdrawalMethods")
    private RealmList<PaymentMethod2> withdrawalMethods;

    /**
     * The list stays null until Gson or Realm fills it, so readers must handle null.
     */
    public WithdrawalSettings() {
    	withdrawalMethods = null;
    }
}
