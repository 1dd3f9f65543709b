// Stand-in for Google Play services SMS Retriever API: com.google.android.gms.auth.api.phone.SmsRetrieverClient.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The task succeeds at once, and no TIMEOUT broadcast follows five minutes later as it does with
 * Play services.
 */
public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    /** Always succeeds; messages arrive through SmsRetriever.deliverSms. */
    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
