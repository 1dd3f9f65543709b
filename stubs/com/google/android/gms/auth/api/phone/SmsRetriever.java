// Stand-in for Google Play services SMS Retriever API: com.google.android.gms.auth.api.phone.SmsRetriever.
// There is no Play services app to read SMS: deliverSms(Context, String) sends the broadcast that
// Play services would send for a matched message (action SMS_RETRIEVED_ACTION, extras EXTRA_STATUS =
// Status(CommonStatusCodes.SUCCESS) and EXTRA_SMS_MESSAGE = the message text).
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * getClient ignores its context, unlike Play services, and deliverSms has no counterpart there:
 * the real class only names the broadcast action and extras.
 */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    /**
     * Stand-in only: delivers an SMS text to the app as the SMS_RETRIEVED broadcast. Callable from
     * any thread; the broadcast is sent from the main looper after 1 s of its clock (an SMS takes a moment
     * to reach the phone, so the screen that asked for it listens by then).
     */
    public static void deliverSms(final Context context, String message) {
        final Intent intent = new Intent(SMS_RETRIEVED_ACTION);
        intent.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(EXTRA_SMS_MESSAGE, message);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        }, 1000);
    }
}
