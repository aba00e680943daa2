/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
 * which no registry serves here. Built from the message's Bundle as FCM delivers it ("google.*"
 * fields, "gcm.n.*" notification fields, everything else data). Only the members the project calls.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Every getter reads the one Bundle passed in; the data map and Notification are built on first
 * call and then kept, so changes to the Bundle after that call are not seen by them.
 */
public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    private String get(String key) {
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getMessageId() {
        String id = get("google.message_id");
        return id != null ? id : get("message_id");
    }

    public String getSenderId() {
        return get("google.c.sender.id");
    }

    public String getFrom() {
        return get("from");
    }

    public String getTo() {
        return get("google.to");
    }

    public String getCollapseKey() {
        return get("collapse_key");
    }

    public String getMessageType() {
        return get("message_type");
    }

    public long getSentTime() {
        String sent = get("google.sent_time");
        try {
            return sent == null ? 0L : Long.parseLong(sent);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The data payload: every key that is not an FCM field. The map is mutable. */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** Null unless the message carries notification fields. */
    public Notification getNotification() {
        if (notification == null) {
            boolean has = false;
            for (String key : bundle.keySet()) {
                // Any gcm.n. or gcm.notification. key is enough here, whereas the SDK treats a
                // message as a notification only when its gcm.n.e flag is "1".
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    has = true;
                    break;
                }
            }
            if (has) {
                notification = new Notification(bundle);
            }
        }
        return notification;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final HashMap<String, String> data = new HashMap<>();

        public Builder(String to) {
            // An empty or null recipient is stored as given in this stub, unlike the SDK's
            // Builder, which throws IllegalArgumentException for an empty one.
            bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> map) {
            data.clear();
            data.putAll(map);
            return this;
        }

        public Builder setMessageId(String messageId) {
            bundle.putString("google.message_id", messageId);
            return this;
        }

        public Builder setMessageType(String messageType) {
            bundle.putString("message_type", messageType);
            return this;
        }

        public Builder setCollapseKey(String collapseKey) {
            bundle.putString("collapse_key", collapseKey);
            return this;
        }

        public RemoteMessage build() {
            Bundle out = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                out.putString(entry.getKey(), entry.getValue());
            }
            return new RemoteMessage(out);
        }
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String key) {
            Object value = bundle.get("gcm.n." + key);
            if (value == null) {
                value = bundle.get("gcm.notification." + key);
            }
            return value == null ? null : String.valueOf(value);
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public String getTag() {
            return get("tag");
        }

        public Uri getLink() {
            String link = get("link");
            return link == null ? null : Uri.parse(link);
        }

        public String getClickAction() {
            return get("click_action");
        }

        public Long getEventTime() {
            String time = get("event_time");
            try {
                return time == null ? null : Long.valueOf(time);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
