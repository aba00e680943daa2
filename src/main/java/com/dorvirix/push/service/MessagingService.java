/*
 * Receives Firebase Cloud Messaging callbacks, logs each incoming message and hands it to the
 * handlers held in PushHolder.instance. For a message, it writes the ids, the notification fields
 * and the data map into one log string. When a MessageHandler is registered, it parses the data
 * into an envelope and drops the message if parsing fails or the expiry has passed. An accepted
 * envelope is offered for display, posted with code 2 or 4, recorded as pending for its type and
 * then dispatched. New tokens are passed to the token handler and logged.
 */
package com.dorvirix.push.service;

import audio.util.AppSdkCore;
import audio.util.AppUtils;

import app.listeners.BillingClientWrapper;

import app.payload.PushMessage;

import app.push2.MessageHandler;

import app.message.MessageEnvelope;

import app.push.PushHolder;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The brace-delimited dump is used only for the log line below.
        StringBuilder sb = new StringBuilder();
        sb.append("{\nmessage_id:").append(remoteMessage.getMessageId());
        sb.append("\nsender_id:").append(remoteMessage.getSenderId());
        sb.append("\nfrom:").append(remoteMessage.getFrom());
        sb.append("\nto:").append(remoteMessage.getTo());
        sb.append("\ncollapse_key:").append(remoteMessage.getCollapseKey());
        sb.append("\nmessage_type:").append(remoteMessage.getMessageType());
        sb.append("\nsent_time:").append(remoteMessage.getSentTime());
        sb.append("\n");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            sb.append("notification:{\n");
            sb.append("\ttitle:").append(notification.getTitle());
            sb.append("\n\tbody:").append(notification.getBody());
            sb.append("\n\ttag:").append(notification.getTag());
            sb.append("\n\tlink:").append(notification.getLink());
            sb.append("\n\tclick_action:").append(notification.getClickAction());
            sb.append("\n\tevent_time:").append(notification.getEventTime());
            sb.append("\n\t}\n");
        }
        Map<String, String> data = remoteMessage.getData();
        sb.append("data:{");
        // Keys appear in the map's own iteration order.
        for (String s : data.keySet()) {
            sb.append("\n\t").append(s).append(":").append(data.get(s));
        }
        sb.append("\n\t}\n}");
        Log.e("SPush", "MessagingService onMessageReceived msg=" + sb.toString());

        MessageHandler handler = PushHolder.instance.messageHandler;
        // With no handler registered, the message is only logged.
        if (handler != null) {
            Map<String, String> pushData = remoteMessage.getData();
            MessageEnvelope env = AppSdkCore.parseEnvelope(pushData);
            if (env != null) {
                // A non-positive expiry time means the message never expires
                long expireTime = env.info.expirePoint;
                // A message is still accepted at its exact expiry millisecond; for example,
                // expirePoint 1000 with a current time of 1500 drops it.
                if (expireTime <= 0L || System.currentTimeMillis() <= expireTime) {
                    if (handler.tryShow(env)) {
                        // Once tryShow reports true, the notification entry is removed, so the
                        // JSON content built below leaves it out.
                        pushData.remove("scm.notification");
                    }
                    String type = env.info.getType();
                    PushMessage msgParcel = new PushMessage();
                    msgParcel.type = type;
                    msgParcel.content = pushData == null ? null : new JSONObject(pushData).toString();
                    // The check runs before the put below, so the first message of a type posts
                    // code 2 and each later one of that type posts 4.
                    if (handler.pendingMessages.containsKey(type)) {
                        AppUtils.postMessage(handler, 4, msgParcel);
                    } else {
                        AppUtils.postMessage(handler, 2, msgParcel);
                    }
                    // The newest envelope replaces any earlier one stored for the same type.
                    handler.pendingMessages.put(type, env);
                    handler.dispatchMessage(env);
                    // Returning here skips the filter log, so that log marks only messages that
                    // failed to parse or had expired.
                    return;
                }
            }
            Log.e("SPush", "MessageHandler filter pushData");
        }
    }

    @Override
    public final void onNewToken(String token) {
        BillingClientWrapper client = PushHolder.instance.tokenHandler;
        if (client != null) {
            client.setToken(token);
        }
        // The token is logged whether or not a token handler is registered.
        Log.e("SPush", "MessagingService onNewToken token=" + token);
    }
}
