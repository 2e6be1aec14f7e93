// Stand-in for Firebase Authentication (com.google.firebase.auth), written for this app: only the calls the app makes.
// Phone sign-in is a sign-in service, so this is a plain local stand-in that lets the app's code run:
// no SMS is sent; the code is written to the log (tag "PhoneAuthProvider") for a tester to read.
package com.google.firebase.auth;

public interface AuthResult {
}
