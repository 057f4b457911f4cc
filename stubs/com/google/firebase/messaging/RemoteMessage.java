// Stand-in for firebase-messaging (com.google.firebase.messaging): one push message, made from the
// Bundle a push host delivers (or from a data map and an optional notification). getData() holds the
// plain string entries; the keys "gcm.notification.title" / "gcm.notification.body" (also "gcm.n.*")
// form getNotification(), and keys starting with "google." / "gcm." or equal to "from" / "collapse_key"
// are not data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        String title = null;
        String body = null;
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (key.equals("gcm.notification.title") || key.equals("gcm.n.title")) {
                    title = (String) value;
                } else if (key.equals("gcm.notification.body") || key.equals("gcm.n.body")) {
                    body = (String) value;
                } else if (!key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    /**
     * firebase-messaging has no such public constructor (its messages come from a Bundle or
     * RemoteMessage.Builder); here the data map is copied and the notification is kept as given.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, String>());
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
