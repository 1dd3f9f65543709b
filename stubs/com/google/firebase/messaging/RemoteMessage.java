// Stand-in for Firebase Cloud Messaging: com.google.firebase.messaging.RemoteMessage.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /** The sender; pushes come from the local replacement server, which has no sender id. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
