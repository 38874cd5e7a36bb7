/*
 * Checks the path of a push notice from MainActivity.pushMessage to a shown notification. A time
 * in the past schedules no alarm. A time a day ahead schedules an RTC_WAKEUP alarm, and firing it
 * makes the receiver post a notification with the notice's text that opens MainActivity when
 * tapped.
 */
package com.belberix.baby.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Push notice: a notice for a future time sets an alarm; its broadcast becomes a notification
     * under the notice's id that opens the main screen. A past notice sets nothing.
     */
    @Test
    public void futureNoticeBecomesANotificationThatOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Phone.cms();
        MainActivity main = (MainActivity) new Phone(false).launch(".ui.MainActivity");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The time is in seconds since the epoch; 1000 seconds is long past, so no alarm is set.
        main.pushMessage("开学典礼", 1000L);
        assertNull(alarms.peekNextScheduledAlarm());

        // The current time converted to seconds plus 86400 seconds, one day ahead.
        main.pushMessage("明天上午九点开家长会", System.currentTimeMillis() / 1000 + 86400);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        alarms.fireAlarm(alarm);
        // Lets the broadcast that the alarm sends run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice is expected under notification id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("明天上午九点开家长会", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals("com.belberix.baby.ui.MainActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
