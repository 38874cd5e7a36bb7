package com.belberix.baby.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WonderfulMomentCheckServiceTest {

    /** J9 moment notification: the service polls on one thread, however often it is started. */
    @Test
    public void startedTwiceRunsOneThread() {
        Set<Thread> before = notifyThreads();
        Robolectric.buildService(WonderfulMomentCheckService.class).create().startCommand(0, 1).startCommand(0, 2);
        Set<Thread> started = notifyThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
    }

    private static Set<Thread> notifyThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().equals(WonderfulMomentCheckService.class.getName() + "$NotifyThread")) {
                threads.add(t);
            }
        }
        return threads;
    }
}
