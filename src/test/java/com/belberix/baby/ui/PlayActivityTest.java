package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;

import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.common.Constants;
import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.host.ShadowSession;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.SharePreferenceUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private static final String UID = "sip:DV_C1_100200_HKWS@belberix.local";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone(false);

    /** Opens the live screen of a device open all day, as the live tab does. */
    private void open(String userType, int networkType) {
        SharePreferenceUtil.getInstance().getSpf(app, "settings");
        SharePreferenceUtil.getInstance().putString("userType", userType);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(networkType));
        ChannelCenter.getInstance().addChannel(new ChannelInfo(UID, "小一班", ""));
        MonitorEntity device = new Gson().fromJson("{deviceName:'小一班',deviceId:'1002',devicePassword:'pw',"
                + "switchFlag:'1',duration:'[{\"time\":\"00:00:00,23:59:59\"}]'}", MonitorEntity.class);
        phone.start(new Intent(app, PlayActivity.class).putExtra("monitorEntity", device).putExtra("uid", UID));
    }

    private static NetworkInfo network(int type) {
        return org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private void waitForFrames() {
        for (long end = System.currentTimeMillis() + 5000; Media.frames() < 5 && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
    }

    /** The player is one per process: each test leaves the screen, as the user does. */
    @After
    public void close() {
        while (phone.top() != null) {
            phone.top().finish();
            phone.settle();
        }
    }

    /** J11: on Wi-Fi the video loads at once; the opening times show; the loading notice goes when data comes. */
    @Test
    public void wifiPlaysAtOnce() {
        open("1", ConnectivityManager.TYPE_WIFI);
        assertTrue(phone.screenText().contains("00:00-23:59;"));
        waitForFrames();
        assertTrue("frames decoded: " + Media.frames(), Media.frames() >= 5);
        for (long end = System.currentTimeMillis() + 5000; phone.find("line_loading").isShown() && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
        assertFalse(phone.find("line_loading").isShown());
    }

    /** The network state is reported once on registration: on mobile data the screen asks before it loads. */
    @Test
    public void mobileDataAsksFirst() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        assertTrue(phone.screenText().contains("提示：即将消耗手机流量."));
        phone.waitFor(1000);
        assertEquals(0, Media.frames());
        phone.tap("iv_play");
        waitForFrames();
        assertTrue(Media.frames() >= 5);
    }

    /** The switch-flag service's broadcast for this device brings its new opening times. */
    @Test
    public void switchFlagBroadcastUpdatesOpeningTimes() {
        open("1", ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(Constants.ACTION_OPEN_VIDEO).putExtra("deviceId", "1002")
                .putExtra("duration", "[{\"time\":\"08:00:00,09:30:00\"}]"));
        phone.settle();
        assertTrue(phone.screenText().contains("视频开放时间：\n08:00-09:30;"));
    }

    /** A lost network shows the offline notice. */
    @Test
    public void lostNetworkShowsNotice() {
        open("1", ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();
        assertTrue(phone.screenText().contains("世界上最遥远的距离就是断网"));
    }

    /** J11 pan/tilt/zoom: staff get the pad, and a press and release moves the camera. */
    @Test
    public void staffMoveTheCamera() {
        open("2", ConnectivityManager.TYPE_WIFI);
        waitForFrames();
        View up = phone.find("btn_up");
        assertTrue(up.isShown());
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[moveUpStart 3, moveUpStop 3]", ShadowSession.ptz.toString());
    }

    /** Parents get no pad. */
    @Test
    public void parentsGetNoPad() {
        open("1", ConnectivityManager.TYPE_WIFI);
        waitForFrames();
        assertFalse(phone.find("iv_center_hand").isShown());
        assertFalse(phone.find("Cbtn").isShown());
    }

    /** J11 full screen: the screen recreated in the full-screen layout closes without a crash. */
    @Test
    public void fullScreenLayoutCloses() {
        open("1", ConnectivityManager.TYPE_WIFI);
        phone.tap("fullScreenBtn");
        phone.top().recreate();
        phone.settle();
        assertTrue(phone.find("backIV").isShown());
        phone.back();
        assertEquals(null, phone.top());
    }
}
