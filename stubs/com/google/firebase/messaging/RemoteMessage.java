/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (firebase-messaging): a push
 * message built from the extras a push carries. The data are the extras that are not Firebase's
 * own keys ("google.*", "gcm.*", "from", "message_type", "collapse_key").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    /** Milliseconds since the epoch at which the message was sent; 0 if unknown. */
    public long getSentTime() {
        return parseLong(bundle.get("google.sent_time"));
    }

    /** Time to live in seconds; 0 if unknown. */
    public int getTtl() {
        return (int) parseLong(bundle.get("google.ttl"));
    }

    private static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
