package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for the Firebase push message class (a push service, not available here).
 * Holds the message's data payload.
 */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
