package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model holding one question and its answer; K and S read them, T and X write them.
 */
public class SecurityQuestion extends RealmObject {
    @SerializedName("q")
    @Expose
    private String question;

    @SerializedName("ans")
    @Expose
    private String answer;

    public String K() {
        return question;
    }

    public String S() {
        return answer;
    }

    public void T(String s) {
        this.question=s;
    }

    public void X(String s) {
        this.answer=s;
    }
}
