// Stand-in for Firebase Realtime Database's DatabaseError. The in-process store never cancels a
// listener, so nothing hands one on.
package com.google.firebase.database;

public class DatabaseError {
    public Exception toException() {
        return new Exception("Database error");
    }
}
