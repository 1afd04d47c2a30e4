/* Stand-in for Firebase Authentication (not served here): accounts kept in memory for the process. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
