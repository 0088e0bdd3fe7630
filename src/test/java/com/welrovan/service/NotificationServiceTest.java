/*
 * Robolectric test of NotificationService.onMessageReceived for the two kinds of Firebase push. A
 * data message missing its body posts nothing. A data message with both a title and a body posts a
 * notification on channel "1002", and that channel must exist afterwards. A notification-style
 * message, built from a raw gcm.n.* bundle, posts on the same channel and replaces the earlier
 * notification instead of adding a second. ShadowNotificationManager records the posts, and one
 * notification's content view is rendered for a screenshot.
 */
package com.welrovan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (NotificationService.onMessageReceived). */
public class NotificationServiceTest extends AppTest {

    @Test
    public void dataAndNotificationMessagesArePostedOnChannel1002() {
        // setupService runs the service's onCreate before any message arrives.
        NotificationService service = Robolectric.setupService(NotificationService.class);
        NotificationManager notificationManager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notificationManager);

        // A data message needs both a title and a body.
        service.onMessageReceived(new RemoteMessage.Builder("launcher@fcm.googleapis.com").addData("title", "Обновление").build());
        assertEquals(0, manager.size());

        service.onMessageReceived(new RemoteMessage.Builder("launcher@fcm.googleapis.com")
                .addData("title", "Обновление").addData("body", "Доступна новая версия клиента").build());
        // Index 0 is the first and, at this point, only notification posted.
        Notification data = manager.getAllNotifications().get(0);
        assertEquals("1002", data.getChannelId());
        assertEquals("Обновление", data.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Доступна новая версия клиента", data.extras.getString(Notification.EXTRA_TEXT));
        // Posting on channel "1002" requires that the service created the channel.
        assertNotNull(notificationManager.getNotificationChannel("1002"));
        // recoverBuilder rebuilds a builder from the posted notification, so its content view can
        // be inflated into a FrameLayout and captured.
        screenshot(Notification.Builder.recoverBuilder(context(), data).createContentView().apply(context(), new FrameLayout(context())), "push-data");

        Bundle bundle = new Bundle();
        // The gcm.n.* keys make RemoteMessage treat the bundle as a notification message rather
        // than a data-only one.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Бонус");
        bundle.putString("gcm.n.body", "X2 на всех серверах");
        service.onMessageReceived(new RemoteMessage(bundle));
        // The count stays at 1, so the notification message replaced the data notification under
        // the same id.
        assertEquals(1, manager.size());
        Notification push = manager.getAllNotifications().get(0);
        assertEquals("1002", push.getChannelId());
        assertEquals("Бонус", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("X2 на всех серверах", push.extras.getString(Notification.EXTRA_TEXT));
    }
}
