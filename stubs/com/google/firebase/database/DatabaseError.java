// Stand-in for the Firebase Realtime Database client: the error given to onCancelled
// (never raised by the in-memory stand-in).
package com.google.firebase.database;

public class DatabaseError {
}
