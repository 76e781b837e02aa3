package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's push service, which can't be reached here: getToken() gives this
 * install's push token, made once.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase may give null.
     */
    public String getToken() {
        return token;
    }
}
