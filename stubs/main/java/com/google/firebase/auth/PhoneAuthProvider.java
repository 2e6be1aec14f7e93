// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this app: only the calls the app makes.
// Phone sign-in is a sign-in service, so this is a plain local stand-in that lets the app's code run:
// no SMS is sent; the code is written to the log (tag "PhoneAuthProvider") for a tester to read.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        final String verificationId = UUID.randomUUID().toString();
        CODES.put(verificationId, code);
        Log.i(TAG, "code for " + options.phoneNumber + ": " + code);

        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    static boolean matches(String verificationId, String code) {
        if (verificationId == null || code == null) {
            return false;
        }
        return code.equals(CODES.get(verificationId));
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
    }
}
