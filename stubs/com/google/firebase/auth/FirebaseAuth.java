// Stand-in for Firebase Authentication: com.google.firebase.auth.FirebaseAuth.
// Google's servers can't be had: signing in with a custom token succeeds locally, and the signed-in
// user is kept in memory for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Any token is accepted without a check, unlike the library, which fails the task for an
        // invalid one.
        currentUser = new FirebaseUser(token);
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
