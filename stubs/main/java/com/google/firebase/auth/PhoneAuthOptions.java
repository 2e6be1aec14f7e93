// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this app: only the calls the app makes.
// Phone sign-in is a sign-in service, so this is a plain local stand-in that lets the app's code run:
// no SMS is sent; the code is written to the log (tag "PhoneAuthProvider") for a tester to read.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {

    final String phoneNumber;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder builder) {
        phoneNumber = builder.phoneNumber;
        callbacks = builder.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder();
    }

    public static final class Builder {

        private String phoneNumber;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        private Builder() {
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        // Nothing here expires, so the timeout is accepted and not used.
        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            if (phoneNumber == null || callbacks == null) {
                throw new IllegalArgumentException("a phone number and callbacks are required");
            }
            return new PhoneAuthOptions(this);
        }
    }
}
