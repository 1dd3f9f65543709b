package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.n0;

/**
 * Realm model holding one question and its answer; K and S read them, T and X write them.
 */
public class SecurityQuestion extends RealmObject implements n0 {
    @SerializedName("q")
    @Expose
    private String question;

    @SerializedName("ans")
    @Expose
    private String answer;

    @Override
    public String K() {
        return question;
    }

    @Override
    public String S() {
        return answer;
    }

    @Override
    public void T(String s) {
        this.question=s;
    }

    @Override
    public void X(String s) {
        this.answer=s;
    }
}
