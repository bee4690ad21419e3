/*
 * Drives an incoming voice call from push to answered call. A call-type push goes to the app's
 * messaging listener service as the messaging intent would deliver it. The test then polls the
 * shadow notification manager for the call-category notification and fires that notification's
 * first action as a tap would. After that, the core's call controller must hold an active call and
 * the notification title must change. setUp logs in before the test and tearDown stops the host.
 */
package com.obrazo.reception.push;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obrazo.reception.Host;
import com.obrazo.reception.core.ObrazoCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: a Twilio call push rings through TwilioNotificationService, and its Accept action takes the call. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        Pushes.login(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void incomingCallRingsAndIsAccepted() throws Exception {
        // These extras form a call invite: message type, call id, and caller and callee
        // identities. Unlike the data pushes from Pushes.push, there is no "message" extra.
        host.app.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClassName(host.app, SkyresponseFirebaseListenerService.class.getName())
                .putExtra("twi_message_type", "twilio.voice.call").putExtra("twi_call_sid", "CA29")
                .putExtra("twi_from", "client:bo").putExtra("twi_to", "client:anna"));
        Notification ringing = callNotification();
        assertTrue(String.valueOf(ringing.extras), "Incoming call".equals(ringing.extras.getString(Notification.EXTRA_TITLE)));
        // This is checked before accepting, so the ringing alone must already mark the call
        // controller busy.
        assertTrue(ObrazoCore.getInstance().getTwilioController().isBusy());

        // Sends the first action's PendingIntent directly, which relies on Accept being at index
        // 0.
        ringing.actions[0].actionIntent.send();
        host.run(2_000);
        assertNotNull(ObrazoCore.getInstance().getTwilioController().getActiveCall());
        assertTrue("Call in progress".equals(callNotification().extras.getString(Notification.EXTRA_TITLE)));
    }

    /** The call notification, waited for: the push is handled on a worker thread. */
    private Notification callNotification() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int tries = 0; tries < 100; tries++) {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                if (Notification.CATEGORY_CALL.equals(n.category)) {
                    return n;
                }
            }
            host.run(200);
        }
        throw new AssertionError("no call notification in " + Pushes.notificationTitles(host.app));
    }
}
