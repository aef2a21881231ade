// Plain stand-in for the Firebase sign-in service (no sign-in service is rebuilt here):
// only signing out is used by the app, and it does nothing.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
        // Nobody is signed in to a real service; nothing to clear.
    }
}
