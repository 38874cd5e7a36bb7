/*
 * Exercises PlayActivity, the live player, in Robolectric through the Phone host and the Cms fake
 * server. Tests enter in one of two ways: from the app's own start and live tab (fromTheLiveTab),
 * or by starting the screen directly with a built intent (open and live). The direct path also
 * sets the user type in the settings preferences, the shadow network and the ChannelCenter entry.
 * Results are read from shared static state: Media's frame count, ShadowSession's channel and ptz
 * log, and the latest toast and wake lock. Because the player is one per process, close finishes
 * every screen after each test.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.common.Constants;
import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.host.ShadowSession;
import com.belberix.baby.player.VideoPlayer;
import com.belberix.baby.sip.Session;
import com.belberix.baby.sip.SipClient;
import com.belberix.baby.ui.fragment.RealtimeMonitorFragmentTest;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.SharePreferenceUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Channel uid registered in ChannelCenter by live; tests that start the screen directly pass
     * it as the intent's uid extra.
     */
    private static final String UID = "sip:DV_C1_100200_HKWS@belberix.local";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Cms cms = Phone.cms();
    /**
     * JUnit builds a new instance per test method, so each test gets its own Phone, and close
     * drives this Phone's screens to the end.
     */
    private final Phone phone = new Phone(false);

    /** Opens the live screen of a device open all day, as the live tab does. */
    private void open(String userType, int networkType) {
        // The open time runs from 00:00:00 to 23:59:59, so whatever time the test runs falls
        // inside it.
        phone.start(live(userType, networkType, "[{\"time\":\"00:00:00,23:59:59\"}]"));
    }

    /** The live tab's intent for a switched-on device with these open times, on that network. */
    private Intent live(String userType, int networkType, String duration) {
        // getSpf with the "settings" name comes before putString, so userType lands in the same
        // preferences file that other tests edit directly.
        SharePreferenceUtil.getInstance().getSpf(app, "settings");
        SharePreferenceUtil.getInstance().putString("userType", userType);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The screen reads the active network. TYPE_MOBILE makes it ask before loading (see
        // mobileDataAsksFirst); TYPE_WIFI lets it play at once.
        shadowOf(cm).setActiveNetworkInfo(network(networkType));
        ChannelCenter.getInstance().addChannel(new ChannelInfo(UID, "小一班", ""));
        // switchFlag "1" is the switched-on state; switchedOffCameraStaysClosed shows a camera
        // with "0" staying closed. deviceId 1002 is the id the switch-flag broadcast test
        // addresses.
        MonitorEntity device = new Gson().fromJson("{deviceName:'小一班',deviceId:'1002',devicePassword:'pw',"
                + "switchFlag:'1',duration:'" + duration + "'}", MonitorEntity.class);
        // The device travels as the monitorEntity extra, which compiles only because MonitorEntity
        // is Serializable or Parcelable.
        return new Intent(app, PlayActivity.class).putExtra("monitorEntity", device).putExtra("uid", UID);
    }

    /** The seeded parent with a paid video order, on Wi-Fi, taps camera n of the live tab (started from launch). */
    private void fromTheLiveTab(String launch, int n) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set so the tapped camera plays without the mobile-data prompt.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        Orders.markPaid(RealtimeMonitorFragmentTest.order(cms, "1"));
        RealtimeMonitorFragmentTest.logIn(phone, launch);
        // n indexes the gridview item. The assert fails the test early if the tap opened some
        // other screen.
        phone.item("gridview", n);
        assertTrue(phone.top() instanceof PlayActivity);
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** Waits up to 5 s for the decoder to get 5 frames of the live video. */
    static void waitForFrames(Phone phone) {
        // Polls every 100 ms until at least 5 frames arrive or 5 s pass. It returns silently on
        // timeout, so callers assert the count themselves.
        for (long end = System.currentTimeMillis() + 5000; Media.frames() < 5 && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
    }

    /** The player is one per process: each test leaves the screen, as the user does. */
    @After
    public void close() {
        // Finishing one screen may uncover the one beneath it. Settling between finishes lets each
        // close run before top() is checked again, and the loop ends once no screen is left.
        phone.settle(); // the main screen's loads end before it goes
        while (phone.top() != null) {
            phone.top().finish();
            phone.settle();
        }
    }

    /** From the app's start: the camera's stream reaches the decoder, full screen and back switch the layout, the status bar fades. */
    @Test
    public void tappedCameraStreams() throws Exception {
        // An empty launch string starts from the app's default first screen.
        fromTheLiveTab("", 0);
        assertTrue(phone.screenText().contains("视频开放时间：\n00:00-23:59;"));
        waitForFrames(phone);
        assertTrue("frames decoded: " + Media.frames(), Media.frames() >= 5);
        // The channel is not UID: on this path the device comes from the live tab, not from
        // live().
        assertEquals("sip:DV_C1_34020000001320000100_HKWS@belberix.local", ShadowSession.channel);
        // Waits up to 5 s for the loading line to hide once frames are decoding.
        for (long end = System.currentTimeMillis() + 5000; phone.find("line_loading").isShown() && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
        assertFalse(phone.find("line_loading").isShown());
        assertFalse(phone.find("btnsContainer").isShown()); // pan/tilt is for staff only
        // The action bar is taken in portrait so its isShowing can be compared across full screen
        // and back.
        ActionBar bar = ((AppCompatActivity) phone.top()).getSupportActionBar();
        phone.tap("fullScreenBtn");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.top().getResources().getConfiguration().orientation);
        assertTrue(phone.find("backIV").isShown());
        assertFalse(bar.isShowing());
        phone.tap("backIV");
        assertEquals(Configuration.ORIENTATION_PORTRAIT, phone.top().getResources().getConfiguration().orientation);
        assertFalse(phone.find("backIV").isShown());
        assertTrue(bar.isShowing());
        // The status bar gets up to 12 s to fade by itself, polled every 200 ms.
        for (long end = System.currentTimeMillis() + 12000; phone.find("play_statueBar").isShown() && System.currentTimeMillis() < end; ) {
            phone.waitFor(200);
        }
        assertFalse(phone.find("play_statueBar").isShown());
    }

    /** A camera switched off ("0") stays closed, even inside its open time. */
    @Test
    public void switchedOffCameraStaysClosed() throws Exception {
        // Device 1 gets an all-day open time, so only its switch flag can keep it closed; the same
        // index 1 is tapped below.
        cms.list("devices").get(1).getAsJsonObject().addProperty("duration", "[{\"time\":\"00:00:00,23:59:59\"}]");
        fromTheLiveTab(".ui.LoginActivity", 1);
        phone.waitFor(500);
        assertEquals("视频已关闭！", ShadowToast.getTextOfLatestToast());
        // No session channel means no stream was ever requested.
        assertNull(ShadowSession.channel);
    }

    /** Outside every open time a switched-on camera stays closed. */
    @Test
    public void outsideOpenTimesVideoIsClosed() throws Exception {
        // The window starts and ends at the same minute two hours ahead. For example, at 10:15 it
        // is 12:15:00,12:15:00, so now is outside it. Near midnight the hour wraps (23:30 gives
        // 01:30), which is still not now.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        String time = String.format("%02d:%02d:00", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        cms.list("devices").get(0).getAsJsonObject().addProperty("duration", "[{\"time\":\"" + time + "," + time + "\"}]");
        fromTheLiveTab(".ui.LoginActivity", 0);
        phone.waitFor(500);
        assertEquals("视频已关闭！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowSession.channel);
    }

    /** Staff (a test's own call makes the parent one) move and zoom the camera with the pad, a drag and a pinch. */
    @Test
    public void staffMoveAndZoomTheCamera() throws Exception {
        // Raising the seeded parent to userType "2" before login makes the logged-in user staff.
        cms.user("13800000001").addProperty("userType", "2");
        fromTheLiveTab(".ui.LoginActivity", 0);
        waitForFrames(phone);
        View up = phone.find("btn_up");
        // A press and release on the up button, built with zero event times at point (1,1).
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        phone.drag("surfaceContainer", 100, 0);
        phone.pinch("surfaceContainer", 100);
        // The LinkedHashSet drops repeated commands but keeps first-seen order, so the assert does
        // not depend on how many move events the drag and pinch produced.
        List<String> ptz = new ArrayList<String>(new LinkedHashSet<String>(ShadowSession.ptz));
        // Up comes from the pad, left from the 100-pixel drag, and zoom out from the pinch, each
        // as a start followed by a stop.
        assertEquals("[moveUpStart 3, moveUpStop 3, moveLeftStart 3, moveLeftStop 3, zoomOutStart 5, zoomOutStop 5]", ptz.toString());
    }

    /** The network state is reported once on registration: on mobile data the screen asks before it loads. */
    @Test
    public void mobileDataAsksFirst() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        // The mobile-data prompt is already on screen before any tap.
        assertTrue(phone.screenText().contains("提示：即将消耗手机流量."));
        // A full second with no tap must decode nothing.
        phone.waitFor(1000);
        assertEquals(0, Media.frames());
        phone.tap("iv_play");
        waitForFrames(phone);
        assertTrue(Media.frames() >= 5);
    }

    /** The switch-flag service's broadcast for this device brings its new opening times. */
    @Test
    public void switchFlagBroadcastUpdatesOpeningTimes() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        // deviceId matches the 1002 set in live, so the screen treats the broadcast as its own.
        app.sendBroadcast(new Intent(Constants.ACTION_OPEN_VIDEO).putExtra("deviceId", "1002")
                .putExtra("duration", "[{\"time\":\"08:00:00,09:30:00\"}]"));
        phone.settle();
        // Ranges are shown as HH:mm pairs ending in ";", so 08:00:00,09:30:00 becomes
        // 08:00-09:30;.
        assertTrue(phone.screenText().contains("视频开放时间：\n08:00-09:30;"));
    }

    /** A lost network shows the offline notice. */
    @Test
    public void lostNetworkShowsNotice() {
        open("1", ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared, then the connectivity broadcast makes the screen check
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
        assertTrue(phone.screenText().contains("世界上最遥远的距离就是断网"));
    }

    /** Parents get no pad, and their drag and pinch on the video move nothing. */
    @Test
    public void parentsGetNoPad() {
        open("1", ConnectivityManager.TYPE_WIFI);
        waitForFrames(phone);
        // With userType "1", neither the pad's hand icon nor Cbtn is shown.
        assertFalse(phone.find("iv_center_hand").isShown());
        assertFalse(phone.find("Cbtn").isShown());
        phone.drag("surfaceContainer", 100, 0);
        phone.pinch("surfaceContainer", 100);
        assertTrue(ShadowSession.ptz.isEmpty());
    }

    /** Full screen: the screen recreated in the full-screen layout closes without a crash. */
    @Test
    public void fullScreenLayoutCloses() {
        open("1", ConnectivityManager.TYPE_WIFI);
        phone.tap("fullScreenBtn");
        // recreate rebuilds the activity under its new configuration, so it inflates the
        // full-screen layout.
        phone.top().recreate();
        phone.settle();
        assertTrue(phone.find("backIV").isShown());
        phone.back();
        // One back press both leaves the full-screen layout and closes the screen.
        assertNull(phone.top());
    }

    /** Open times that can't be read open no window: the video stays closed, as outside its times. */
    @Test
    public void unreadableOpenTimesKeepVideoClosed() {
        // An empty duration string gives open times that cannot be read.
        phone.start(live("1", ConnectivityManager.TYPE_WIFI, ""));
        phone.waitFor(500);
        assertEquals("视频已关闭！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowSession.channel);
    }

    /** On mobile data the server's poll of the switch flag plays nothing until the user taps play. */
    @Test
    public void pollWaitsForThePlayTap() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        ((PlayActivity) phone.top()).new SwitchFlagTask().execute();
        // Even after the poll finishes and another second passes, no session is opened while the
        // mobile-data prompt waits.
        phone.settle();
        phone.waitFor(1000);
        assertNull(ShadowSession.channel);
    }

    /** A poll that ends after the screen closed changes nothing. */
    @Test
    public void pollEndingAfterCloseIsDropped() {
        // Built outside Phone so the test controls the lifecycle directly; setup runs the activity
        // through to resume.
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class,
                live("1", ConnectivityManager.TYPE_WIFI, "[{\"time\":\"00:00:00,23:59:59\"}]")).setup();
        c.get().new SwitchFlagTask().execute();
        // The screen is destroyed while the poll may still run. settle then lets the poll's result
        // reach the dead screen, and the test passes as long as nothing throws.
        c.pause().stop().destroy();
        phone.settle();
    }

    /** Behind another screen the phone may sleep again; the volume keys stay the phone's. */
    @Test
    public void hiddenScreenMaySleepAndKeysPass() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertFalse(phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        phone.launch(".ui.SettingActivity");
        assertFalse(lock.isHeld());
        phone.back();
        assertTrue(phone.top() instanceof PlayActivity);
        assertTrue(lock.isHeld());
    }

    /** In the full-screen layout (no action bar) the full-screen button turns back to portrait. */
    @Test
    public void fullScreenLayoutTurnsBack() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        phone.tap("fullScreenBtn");
        phone.top().recreate();
        phone.settle();
        phone.tap("fullScreenBtn"); // the recreated screen here forgets the landscape it asked for, a phone keeps it
        // This is the tap under test: from the full-screen layout back to portrait.
        phone.tap("fullScreenBtn");
        assertEquals(Configuration.ORIENTATION_PORTRAIT, phone.top().getResources().getConfiguration().orientation);
    }

    /** Video data that no player surface takes is dropped: the player made without one, or none after the screen closed. */
    @Test
    public void videoDataWithoutSurfaceIsDropped() {
        // A short unit of video data, sent twice below.
        byte[] unit = {0, 0, 0, 1, 0x09, 0x10};
        // The player here is made without a surface, and it receives the first send.
        VideoPlayer.getPlayer(app);
        Session.sendMessage(unit, unit.length);
        // With the RTP callback cleared, the second send has no receiver.
        SipClient.getInstance().setRTPCallback(null);
        Session.sendMessage(unit, unit.length);
        // Releases the process-wide player so later tests start without it. The test passes if
        // neither send throws.
        VideoPlayer.releasePlayer();
    }
}
