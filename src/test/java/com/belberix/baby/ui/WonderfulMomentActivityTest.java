/*
 * Checks the moment lists: today's on WonderfulMomentActivity, older ones on HistoryMomentActivity
 * and all of them on LocalVideoActivity, plus the detail screen and refresh. day(offset) formats a
 * date relative to the run's today, so the day boundaries move with the clock. addMoment copies
 * the first seeded moment with a new begin time and status. hold and release swap the AsyncTask
 * executor so a load can be paused mid-flight. SplashActivityTest reuses them for its download.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belberix.baby.R;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class WonderfulMomentActivityTest {
    private Phone phone;
    private Cms cms;

    @Before
    public void setUp() {
        // Kept to add moments and to build file URLs for the assertions.
        cms = Phone.cms();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("phone_num", "13800000001").commit();
        phone = new Phone(false);
    }

    /** Today's moments, the older ones under history, all under local video; a tapped moment opens with its picture and recording; refresh reloads. */
    @Test
    public void todaysMomentsHistoryDetailAndRefresh() {
        phone.launch(".ui.WonderfulMomentActivity");
        // The seeded data gives two moments today and one two days ago, three in all.
        assertEquals(2, count());
        assertTrue(phone.screenText().contains(day(0) + " 15:10:00 至 " + day(0) + " 15:10:20"));

        phone.tap("historyTV");
        assertTrue(phone.top() instanceof HistoryMomentActivity);
        assertEquals(1, count());
        assertTrue(phone.screenText().contains(day(-2) + " 10:00:00"));
        phone.back();

        // The second row is the moment whose recording is moment-2.mp4.
        phone.item("wonderful_moment_recycler_view", 1);
        assertTrue(phone.top() instanceof MomentDetailActivity);
        assertTrue(phone.screenText().contains("开始时间：" + day(0) + " 15:10:00"));
        assertEquals(cms.fileUrl("moment-2.mp4"), shadowOf((VideoView) phone.find("videoView")).getVideoURIString());
        assertTrue("the moment's picture is shown", pictureLoaded());
        phone.back();

        // A third moment today shows up only after refresh, so the count goes from 2 to 3.
        addMoment(day(0) + " 16:00:00", "1");
        phone.menu("refresh");
        assertEquals(3, count());

        phone.launch(".ui.LocalVideoActivity");
        // Four is the three seeded moments plus the one added above.
        assertEquals(4, count());
    }

    /** The ranges: today is 00:00:00–23:59:59; history runs up to today 00:00:00; local video is everything. */
    @Test
    public void momentsFallIntoTheirDays() {
        // day(-1) 23:59:59 and day(0) 00:00:00 go to history, so history is 1 + 2 = 3. Both day(0)
        // times go to today, so today is 2 + 2 = 4. day(1) 00:00:00 goes to neither. Local video
        // takes all 3 + 4 = 7.
        addMoment(day(-1) + " 23:59:59", "1");
        addMoment(day(0) + " 00:00:00", "1");
        addMoment(day(0) + " 23:59:59", "1");
        addMoment(day(1) + " 00:00:00", "1");
        phone.launch(".ui.WonderfulMomentActivity");
        assertEquals(4, count());
        phone.tap("historyTV");
        assertEquals(3, count());
        phone.launch(".ui.LocalVideoActivity");
        assertEquals(7, count());
    }

    /** Refresh while a load is on its way: the rows go at once (none left to tap), and the lists fill once, without doubles. */
    @Test
    public void refreshDuringALoadFillsTheListOnce() {
        phone.launch(".ui.WonderfulMomentActivity");
        // From here the refresh's load waits in held.
        List<Runnable> held = hold();
        phone.menu("refresh");
        phone.waitFor(100);
        // The rows are cleared as soon as refresh is chosen, before any answer, so no stale row
        // can be tapped.
        assertEquals(0, ((RecyclerView) phone.find("wonderful_moment_recycler_view")).getChildCount());
        // A second refresh while the first load is held queues another load. After release the
        // count is still 2, not 4.
        phone.menu("refresh");
        release(held);
        assertEquals(2, count());

        phone.tap("historyTV");
        // History gets the same check: the held load added to the list once gives one row, not
        // two.
        phone.menu("refresh");
        release(held);
        assertEquals(1, count());
    }

    /** Background work waits in the returned list until release: a load still on its way. */
    static List<Runnable> hold() {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Each AsyncTask's work is recorded instead of run, until release runs it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                held.add(r);
            }
        });
        return held;
    }

    /** Runs the held background work and what it posts back to the screen. */
    static void release(List<Runnable> held) {
        while (!held.isEmpty()) {
            // Removing each item before running it also drains work queued while it runs. Idling
            // the main looper after each one delivers the result to the screen before the next
            // runs.
            held.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the detail's picture came from the stand-in (a failed load shows the loadfailed1 resource). */
    private boolean pictureLoaded() {
        ImageView picture = (ImageView) phone.find("pictureIV");
        for (int i = 0; i < 50; i++) {
            Drawable d = picture.getDrawable();
            // A drawable made from loadfailed1 means the load failed, and any other drawable
            // counts as loaded. The loop polls for five seconds.
            if (d != null && shadowOf(d).getCreatedFromResId() != R.mipmap.loadfailed1) {
                return true;
            }
            phone.waitFor(100);
        }
        return false;
    }

    private int count() {
        // The adapter's item count includes rows not laid out on screen, unlike the child count.
        return ((RecyclerView) phone.find("wonderful_moment_recycler_view")).getAdapter().getItemCount();
    }

    private void addMoment(String beginTime, String status) {
        // deepCopy leaves the seeded moment unchanged, so every copy starts from the same fields.
        JsonObject m = cms.list("moments").get(0).getAsJsonObject().deepCopy();
        m.addProperty("beginTime", beginTime);
        // The end equals the begin, and the ranges in these tests follow the begin time.
        m.addProperty("endTime", beginTime);
        m.addProperty("status", status);
        cms.list("moments").add(m);
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so day(-2) stays right on the first of a
        // month.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
