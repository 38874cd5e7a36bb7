/*
 * Checks the moment notification service in two ways. Starting it twice must leave one extra
 * NotifyThread alive. A moment of today with status "0" on the server must lead to a notification
 * under id 0 that opens a single MainActivity. Threads are found by the inner class's name, and
 * the notification is polled for because it is posted from that thread.
 */
package com.belberix.baby.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WonderfulMomentCheckServiceTest {

    /** Moment notification: the service polls on one thread, however often it is started. */
    @Test
    public void startedTwiceRunsOneThread() {
        // Threads alive beforehand, so those left by other tests are not counted.
        Set<Thread> before = notifyThreads();
        // One created service receives two start commands, with start ids 1 and 2.
        Robolectric.buildService(WonderfulMomentCheckService.class).create().startCommand(0, 1).startCommand(0, 2);
        Set<Thread> started = notifyThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
    }

    /** A new moment of today (status "0") on the server brings the notification; it opens the main screen. */
    @Test
    public void newMomentBringsTheNotification() {
        Cms cms = Phone.cms();
        // Copies an existing moment so it keeps its other fields, then makes it new and timed now.
        JsonObject moment = cms.list("moments").get(0).getAsJsonObject().deepCopy();
        moment.addProperty("beginTime", Cms.now());
        moment.addProperty("status", "0");
        cms.list("moments").add(moment);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("phone_num", "13800000001").commit();
        Phone phone = new Phone(false);
        phone.launch(".ui.MainActivity");

        // the first poll runs as the service starts (the picture notice, id 0 too, comes after 5 s)
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        // Up to 50 waits of 100 ms, five seconds in all.
        for (int i = 0; i < 50 && n == null; i++) {
            phone.waitFor(100);
            n = shadowOf(nm).getNotification(0);
        }
        assertEquals("BelberixBaby", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("您有新的精彩瞬间", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Starting the notification's intent must leave exactly one activity, the main screen.
        phone.start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals(1, phone.stack.size());
    }

    private static Set<Thread> notifyThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matched by the binary name of the service's inner class.
            if (t.isAlive() && t.getClass().getName().equals(WonderfulMomentCheckService.class.getName() + "$NotifyThread")) {
                threads.add(t);
            }
        }
        return threads;
    }
}
