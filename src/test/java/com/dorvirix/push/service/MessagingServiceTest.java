/*
 * Feeds hand-built RemoteMessage data messages to MessagingService and checks the outcome through
 * the shadow NotificationManager. message() gives each one a chosen id and expiry and a
 * scm.notification JSON whose title, text and link the service turns into a notification posted
 * under that id. The tap's intent names a link, not a class, so it is resolved through the package
 * manager and the resolved activity is built with it to check what it shows. A last test stores a
 * new token and reads it back through PushHolder.
 */
package com.dorvirix.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;
import com.dorvirix.android.donate.components.activity.LimitedSaleLifetimeActivity;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Push messages: a message handed to the messaging service shows a notification whose tap opens
 * the screen that the message names; an expired message shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * expire_point is sent as a decimal string: 0 for a message that must show, a past millisecond
     * time for one that must not. The JSON is spliced by hand, so link must not contain quotes.
     */
    private static RemoteMessage message(String id, long expirePoint, String link) {
        return new RemoteMessage.Builder("app")
                .addData("type", "sub")
                .addData("id", id)
                .addData("expire_point", String.valueOf(expirePoint))
                .addData("scm.notification", "{\"title\":\"Lifetime, 50% off\",\"text\":\"Only for the next 30 minutes\","
                        + "\"action\":\"android.intent.action.VIEW\",\"link\":\"" + link + "\"}")
                .build();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aMessageShowsANotificationWhoseTapOpensTheSaleItNames() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // Id "7" becomes the notification id looked up below.
        service.onMessageReceived(message("7", 0, "vremover://limited_sale/lifetime?sku=lifetime&original=sub_yearly"));
        // Runs whatever the service posted to the main thread before the notification is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Notification shown = Shadows.shadowOf(notifications()).getNotification(7);
        assertNotNull(shown);
        assertEquals("Lifetime, 50% off", Shadows.shadowOf(shown).getContentTitle().toString());
        assertEquals("Only for the next 30 minutes", Shadows.shadowOf(shown).getContentText().toString());

        // getSavedIntent is the intent the PendingIntent wraps; it carries the VIEW action and the
        // link rather than a class.
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(LimitedSaleLifetimeActivity.class.getName(), target.activityInfo.name);
        LimitedSaleLifetimeActivity sale = Robolectric.buildActivity(LimitedSaleLifetimeActivity.class,
                new Intent(tap).setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Matches the link's sku query parameter.
        assertEquals("lifetime", sale.sku);
        // The message carries no price, so this text comes from the sale screen itself.
        assertEquals("$29.99", sale.priceTextView.getText().toString());
        // Only a non-empty countdown is checked, since its value follows the clock.
        assertTrue(((TextView) sale.countingDownView).getText().length() > 0);
        // The sale took the pending "sub" message: its notification is gone.
        assertEquals(null, Shadows.shadowOf(notifications()).getNotification(7));
    }

    @Test
    public void anExpiredMessageShowsNothing() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // Expiry one second in the past, so nothing is posted and the manager holds no
        // notifications.
        service.onMessageReceived(message("8", System.currentTimeMillis() - 1000, "vremover://limited_sale/lifetime?sku=lifetime"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Shadows.shadowOf(notifications()).size());
    }

    @Test
    public void aNewTokenIsKeptAndHandedToTheTokenListener() {
        // The token is read back with no looper idle in between, so both storing it and calling
        // the listener happen synchronously.
        Robolectric.setupService(MessagingService.class).onNewToken("token-42");
        final String[] got = new String[1];
        app.push.PushHolder.instance.requestToken(token -> got[0] = (String) token);
        assertEquals("token-42", got[0]);
    }
}
