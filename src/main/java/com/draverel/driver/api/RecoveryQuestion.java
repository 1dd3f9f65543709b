/*
 * Realm row with one question and its answer, read from the JSON keys "q" and "ans". Without a
 * primary key it cannot go through copyToRealmOrUpdate in RealmTransactions.saveObject.
 */
package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class RecoveryQuestion extends RealmObject {
    @SerializedName("q")
    @Expose
    private String question;

    @SerializedName("ans")
    @Expose
    private String answer;

    public String realmGet$question() {
        return question;
    }

    public String realmGet$answer() {
        return answer;
    }

    public void realmSet$question(String s) {
        this.question=s;
    }

    public void realmSet$answer(String s) {
        this.answer=s;
    }
}
