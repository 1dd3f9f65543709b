/*
 * Describes a deposit method received as JSON and stored in Realm: its id, name, the
 * canFarePayment and canTopUp flags, and timestamps. getDisplayName returns the name as given,
 * while getIconResource lowercases that name and matches it against the static type strings to
 * choose a drawable. PaymentMethodList holds these in its depositMethods list, and a Transaction
 * points to one through depositMethod.
 */
package com.draverel.driver.model;

import com.draverel.driver.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class PaymentMethod extends RealmObject {

    /**
     * The JSON "_id" is stored under the name providerId, and only the realm accessors read or
     * write it.
     */
    @Expose
    @SerializedName("_id")
    private String providerId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("canFarePayment")
    private Boolean canFarePayment;

    @Expose
    @SerializedName("canTopUp")
    private Boolean canTopUp;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * These type strings are lowercase because they are compared with the lowercased name, so a
     * new type must be added here in lowercase and given its own branch in getIconResource. They
     * are public and not final, so reassigning one changes which names match.
     */
    public static String balanceType = "balance";
    public static String onlineType = "online";
    public static String easypaisaType = "easypaisa";
    public static String simsimType = "simsim";
    public static String finjaType = "finja";
    public static String cashType = "cash";
    public static String cardType = "card";
    public static String bankType = "bank";
    public static String fareType = "fare";



    public PaymentMethod() {

    }

    public String getDisplayName() {
        return realmGet$name();
    }

    /**
     * Compares the lowercased name with each type in turn and returns the first matching drawable;
     * "fare" and any unlisted name fall through to bg_circular_dark. For example, a name of
     * "EasyPaisa" lowercases to "easypaisa" and returns ic_easypisa_svg. The name must be
     * non-null, because toLowerCase is called on it.
     */
    public int getIconResource() {

        if (realmGet$name().toLowerCase().equals(balanceType)) {
            return R.drawable.ic_balance_svg;
        } else if (realmGet$name().toLowerCase().equals(onlineType)) {
            return R.drawable.ic_online_svg;
        } else if (realmGet$name().toLowerCase().equals(easypaisaType)) {
            return R.drawable.ic_easypisa_svg;
        } else if (realmGet$name().toLowerCase().equals(simsimType)) {
            return R.drawable.simsim;
        } else if (realmGet$name().toLowerCase().equals(finjaType)) {
            return R.drawable.finja;
        }else if (realmGet$name().toLowerCase().equals(cardType)) {
            return R.drawable.ic_card_svg;
        }
        else if (realmGet$name().toLowerCase().equals(cashType)) {
            return R.drawable.ic_cash_svg;
        }
        else if (realmGet$name().toLowerCase().equals(bankType)) {
            return R.drawable.ic_bank_svg;
        }

        else if (realmGet$name().toLowerCase().equals(fareType)) {

        } else {

        }
        return R.drawable.bg_circular_dark;
    }

    public String realmGet$providerId() {
        return providerId;
    }

    public void realmSet$providerId(String providerId) {
        this.providerId = providerId;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$name() {
        return name;
    }

    public Boolean realmGet$canFarePayment() {
        return canFarePayment;
    }

    public Boolean realmGet$canTopUp() {
        return canTopUp;
    }


    public String realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$canFarePayment(Boolean canFarePayment) {
        this.canFarePayment = canFarePayment;
    }

    public void realmSet$canTopUp(Boolean canTopUp) {
        this.canTopUp = canTopUp;
    }
}
