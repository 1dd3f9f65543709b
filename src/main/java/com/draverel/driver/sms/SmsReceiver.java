/*
 * Receives SMS Retriever broadcasts and forwards their outcome to one optional listener: the
 * message text on success, a timeout, or a fixed error string for three failure codes. Other
 * intent actions are ignored, and setListener must be called before a broadcast arrives, since
 * events with no listener are dropped.
 */
package com.draverel.driver.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {

    private SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)) {
            Bundle extras = intent.getExtras();
            // The status extra decides which callback runs; status codes other than the five
            // handled here produce no callback.
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS: {
                    // On success the full message body is passed on as it arrived.
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (listener != null) {
                        listener.onSmsReceived(message);
                    }
                    break;
                }
                case CommonStatusCodes.TIMEOUT: {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                    break;
                }
                case CommonStatusCodes.ERROR: {
                    if (listener != null) {
                        listener.onError("SOME THING WENT WRONG");
                    }
                    break;
                }
                case CommonStatusCodes.NETWORK_ERROR: {
                    if (listener != null) {
                        listener.onError("NETWORK ERROR");
                    }
                    break;
                }
                case CommonStatusCodes.API_NOT_CONNECTED: {
                    if (listener != null) {
                        listener.onError("API NOT CONNECTED");
                    }
                    break;
                }
            }
        }
    }


    public interface SmsListener {
        void onSmsReceived(String message);

        void onTimeout();

        void onError(String error);
    }
}
