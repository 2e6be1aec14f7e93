// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this app: only the calls the app makes.
// Phone sign-in is a sign-in service, so this is a plain local stand-in that lets the app's code run:
// no SMS is sent; the code is written to the log (tag "PhoneAuthProvider") for a tester to read.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential != null && PhoneAuthProvider.matches(credential.verificationId, credential.getSmsCode())) {
            return Tasks.forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}
