/* Stand-in for Firebase Authentication (not served here): accounts kept in memory for the process. */
package com.google.firebase.auth;

public class FirebaseAuthEmailException extends FirebaseAuthException {
    public FirebaseAuthEmailException(String message) {
        super(message);
    }
}
