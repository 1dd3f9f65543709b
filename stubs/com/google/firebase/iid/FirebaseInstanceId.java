// Stand-in for Firebase Instance ID: com.google.firebase.iid.FirebaseInstanceId.
// The push token is random and stays the same for the life of the process (this install) until
// deleteInstanceId(), after which the next getInstanceId() makes a new one.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = currentToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }

    public void deleteInstanceId() {
        synchronized (FirebaseInstanceId.class) {
            token = null;
        }
    }

    private static String currentToken() {
        synchronized (FirebaseInstanceId.class) {
            // A random UUID with its hyphens removed, so 32 hexadecimal characters, unlike the
            // server-issued token of the library.
            if (token == null) token = UUID.randomUUID().toString().replace("-", "");
            return token;
        }
    }
}
