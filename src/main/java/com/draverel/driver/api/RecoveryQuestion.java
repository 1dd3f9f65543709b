package com.draverel.driver.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.r0;

/**
 * Same fields and accessors as SecurityQuestion, but stored as a separate Realm model class.
 */
public class RecoveryQuestion extends RealmObject implements r0 {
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
