package com.belberix.baby.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** J9 push notice: the alarm's broadcast becomes a notification under its id; a tap opens the main screen. */
    @Test
    public void noticeIsPostedUnderItsIdAndOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, PushReceiver.class).putExtra("noticeId", 3).putExtra("noticeStr", "明天上午九点开家长会"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("明天上午九点开家长会", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals("com.belberix.baby.ui.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
