// Stand-in for Firebase Authentication: com.google.firebase.auth.FirebaseUser.
// The user signed in with a custom token; its ID token is that custom token, so the server that
// issued the custom token recognises it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String customToken;

    FirebaseUser(String customToken) {
        this.customToken = customToken;
    }

    /**
     * forceRefresh is ignored; the same token always comes back.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(customToken));
    }
}
