/*
 * One saved payment method from the accounts response: id, method type, bank account details under
 * data, and a default flag. The static helper scans such a list for a bank whose name contains
 * simsim.
 */
package com.draverel.driver.api.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethod {
    @SerializedName("_id")
    @Expose
    private String methodId;
    @SerializedName("method")
    @Expose
    private String methodType;
    @SerializedName("data")
    @Expose
    private BankAccount accountData;
    /**
     * Boxed, so getIsDefault returns null when the key is missing, and unboxing it directly would
     * throw.
     */
    @SerializedName("default")
    @Expose
    private Boolean isDefault;

    /**
     * Returns true if any entry's bank name contains simsim in any letter case; a name written in
     * capitals still matches after toLowerCase. A null list, missing account data or a null name
     * counts as no match. The loop has no break, so the whole list is always scanned.
     */
    public static boolean hasSimSimAccount(ArrayList<PaymentMethod> methods) {
        boolean result = false;
        if (methods != null) {
            for (PaymentMethod method : methods) {
                if (method.accountData != null) {
                    if (method.accountData.getBankName() != null) {
                        if (method.accountData.getBankName().toLowerCase().contains("simsim")) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    public BankAccount getAccountData() {
        return accountData;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public String getMethodId() {
        return methodId;
    }
}
