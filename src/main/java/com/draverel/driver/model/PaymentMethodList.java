/*
 * Wraps the "depositMethods" array from a JSON response as a Realm list of PaymentMethod. The
 * constructor sets the list to null, so getDepositMethods returns null, not an empty list,
 * whenever the key is absent; callers must check for null before iterating.
 */
package com.draverel.driver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class PaymentMethodList extends RealmObject {

    @Expose
    @SerializedName("depositMethods")
    private RealmList<PaymentMethod> depositMethods = null;

    public PaymentMethodList() {
        realmSet$depositMethods(null);

    }

    public RealmList realmGet$depositMethods() {
        return depositMethods;
    }

    public void realmSet$depositMethods(RealmList depositMethods) {
        this.depositMethods = depositMethods;
    }

    public RealmList<PaymentMethod> getDepositMethods() {
        return realmGet$depositMethods();
    }

}
