/*
 * Realm-stored payment method read from JSON by Gson, whose name doubles as its type and selects
 * an icon. The static strings list the lowercase names that getIconResId recognises.
 */
package com.draverel.driver.model;

import com.draverel.driver.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class PaymentMethod2 extends RealmObject {
    /**
     * These are not final, so reassigning one changes what getIconResId matches.
     */
    public static  String  TYPE_BALANCE = "balance";
    public static  String  TYPE_ONLINE = "online";
    public static  String  TYPE_EASYPAISA = "easypaisa";
    public static   String  TYPE_SIMSIM = "simsim";
    public static   String  TYPE_CASH = "cash";
    public static   String  TYPE_CARD = "card";
    public static   String  TYPE_BANK = "bank";
    public static   String  TYPE_FARE = "fare";

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    public  PaymentMethod2(){}

    /**
     * Lowercases name and compares it with each type string in turn; for example "Cash" becomes
     * "cash" and maps to the cash icon, while an unknown name gets the dark circular background.
     * name must be non-null.
     */
    public int getIconResId() {
        if (name.toLowerCase().equals(TYPE_BALANCE ))
        {
          return  R.drawable.ic_balance_svg;
        }
        else if (name.toLowerCase().equals(TYPE_ONLINE ))
        {
            return  R.drawable.ic_online_svg;
        }
        else if (name.toLowerCase().equals(TYPE_EASYPAISA ))
        {
            return  R.drawable.ic_easypisa_svg;
        }
        else if (name.toLowerCase().equals(TYPE_SIMSIM ))
        {
            return  R.drawable.ic_simsim;
        }
        else if (name.toLowerCase().equals(TYPE_CARD ))
        {
            return  R.drawable.ic_card_svg;
        }
        else if (name.toLowerCase().equals(TYPE_CASH ))
        {
            return  R.drawable.ic_cash_svg;
        }
        else if (name.toLowerCase().equals(TYPE_BANK ))
        {
            return  R.drawable.ic_bank_svg;
        }
        else if (name.toLowerCase().equals(TYPE_FARE ))
        {
            return  R.drawable.ic_fare;
        }

        return R.drawable.bg_circular_dark;
    }

    /**
     * Returns name unchanged, without the lowercasing getIconResId applies.
     */
    public String getType() {
        return name;
    }
}
