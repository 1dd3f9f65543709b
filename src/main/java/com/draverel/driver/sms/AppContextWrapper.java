/*
 * Wraps a Context and adds nothing, passing every call through.
 */
package com.draverel.driver.sms;

import android.content.Context;
import android.content.ContextWrapper;

public class AppContextWrapper extends ContextWrapper {
    public AppContextWrapper(Context base) {
        super(base);
    }
}
