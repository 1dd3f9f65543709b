/*
 * Caches help content (driver and rider FAQ lists and two contact strings) as one Realm record
 * looked up by a fixed key. Gson fills an instance from the server response, save hands it to
 * RealmTransactions, and load reads it back later as a detached copy.
 */
package com.draverel.driver.api;

import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

/**
 * Represents help content: driver and rider FAQs and help contacts.
 */

public class HelpContent extends RealmObject {
    /**
     * The constructor assigns this key and load queries only for it, so the cache is read as a
     * single record; a recId present in the JSON replaces it when Gson sets the fields.
     */
    private static final String DEFAULT_REC_ID = "jsdhbckajsdkjc12132w3e";

    @PrimaryKey
    @SerializedName("recId")
    @Expose
    private String recId;

    @SerializedName("driverFaq")
    @Expose
    private RealmList<SecurityQuestion> driverFaq;

    @SerializedName("riderFaq")
    @Expose
    private RealmList<RecoveryQuestion> riderFaq;

    @SerializedName("driverHelpContact")
    @Expose
    private String driverHelpContact;

    @SerializedName("riderHelpContact")
    @Expose
    private String riderHelpContact;

    public HelpContent() {
        this.recId = DEFAULT_REC_ID;
        this.driverFaq = null;
        this.riderFaq = null;
    }

    /**
     * Returns null when no HelpContent row exists at all. Otherwise it copies the row out of
     * Realm, so the result stays usable after the realm is closed below.
     */
    public static HelpContent load() {
        Realm realm = RealmManager.getRealm();
        HelpContent helpContent = null;
        // This count guard is what makes an empty store return null rather than query for the key.
        if (realm.where(HelpContent.class).count() > 0) {
            RealmQuery<HelpContent> helpContentRealmQuery = realm.where(HelpContent.class).equalTo("recId", DEFAULT_REC_ID);
            helpContent = helpContentRealmQuery.findFirst();
            helpContent = realm.copyFromRealm(helpContent);
        }
        realm.close();
        return helpContent;
    }

    public String getDriverHelpContact() {
        return driverHelpContact;
    }

    public String getRiderHelpContact() {
        return riderHelpContact;
    }

    public void save() {
        RealmTransactions.saveObject(this);
    }
}
