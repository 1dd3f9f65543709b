/*
 * Realm-stored login session holding the auth tokens, the user profile and the driver status;
 * loadSession reads the stored row or falls back to a new empty session, and save writes it back
 * through RealmTransactions.
 */
package com.draverel.driver.user;

import com.draverel.driver.R;
import com.draverel.driver.database.RealmManager;
import com.draverel.driver.database.RealmTransactions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserSession extends RealmObject {

    @PrimaryKey
    @SerializedName("key")
    @Expose
    private String key;

    @SerializedName("customToken")
    @Expose
    private String customToken;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("user")
    @Expose
    private UserProfile user;

    @SerializedName("todo")
    @Expose
    private DriverStatus todo;

    /**
     * Every session gets the same fixed primary key, which is the value loadSession looks up, so
     * Realm can hold only one session under that key.
     */
    public UserSession() {
        key = "12345567898765456789765678";
    }

    public static UserSession loadSession() {
        Realm realm = RealmManager.getRealm();
        UserSession session;
        // If realm contains the data, load it, otherwise return new
        if (realm.where(UserSession.class).count() > 0) {
            // copyFromRealm returns a detached copy that stays readable after realm.close() below,
            // whereas a managed result becomes invalid once the Realm closes.
            session = realm.copyFromRealm(realm.where(UserSession.class).equalTo("key",
                    "12345567898765456789765678").findFirst());
        } else {
            session = new UserSession();
        }
        realm.close();
        return session;
    }

    public String getCustomTokenValue() {
        return customToken;
    }

    public int getProfileImageResource() {

        // Any gender other than "female" in any letter case, including a null user or gender,
        // falls back to R.drawable.man.
        if (user != null && user.getGender() != null && user.getGender().toLowerCase().equalsIgnoreCase("female")){
            return R.drawable.woman;
        } else {
            return R.drawable.man;
        }


    }

    public DriverStatus getTodoInfo() {
        return todo;
    }

    public String getTokenValue() {
        return token;
    }

    public UserProfile getUserInfo() {
        return user;
    }

    public void save() {
        RealmTransactions.saveObject(this);
    }

    public void setTokenValue(String value) {
        token = value;
    }

    public void setUserInfo(UserProfile value) {
        user = value;
    }


}
