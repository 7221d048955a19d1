// Stand-in for Firebase Performance Monitoring's URL connection wrapper (firebase-perf is not
// served here). instrument hands the connection back unchanged; nothing is measured or sent.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
