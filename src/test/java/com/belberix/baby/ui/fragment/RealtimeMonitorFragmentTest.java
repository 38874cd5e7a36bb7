package com.belberix.baby.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.PlayActivity;
import com.belberix.baby.util.SharePreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RealtimeMonitorFragmentTest {
    private final Cms cms = Phone.cms();
    private final Phone phone = new Phone(false);

    /** The live tab as MainActivity shows it, for the seeded parent as login leaves the settings. */
    private void showTab(String viewMonitor) {
        SharePreferenceUtil share = SharePreferenceUtil.getInstance();
        share.getSpf(RuntimeEnvironment.getApplication(), "settings");
        share.putString("phone_num", "13800000001");
        share.putString("viewMonitor", viewMonitor);
        AppCompatActivity main = (AppCompatActivity) phone.start(new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class));
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RealtimeMonitorFragment.getInstance("实时视频")).commitNow();
        phone.settle();
    }

    @After
    public void close() {
        while (phone.top() != null) {
            phone.top().finish();
            phone.settle();
        }
    }

    /** J10/J11: the class's cameras show; a tap registers and opens that camera's live video. */
    @Test
    public void cameraOpensItsLiveVideo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        showTab("1");
        assertTrue(phone.screenText().contains("小一班午休室(关闭)"));
        phone.item("gridview", 0);
        assertEquals(PlayActivity.class, phone.top().getClass());
        assertEquals("sip:DV_C1_34020000001320000100_HKWS@belberix.local", phone.top().getIntent().getStringExtra("uid"));
        for (long end = System.currentTimeMillis() + 5000; Media.frames() < 5 && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
        assertTrue(Media.frames() >= 5);
    }

    /** The refresh item reloads the list. */
    @Test
    public void refreshReloads() {
        showTab("1");
        JsonObject camera = cms.list("devices").get(0).getAsJsonObject().deepCopy();
        camera.addProperty("deviceId", "340200000013200009");
        camera.addProperty("deviceName", "小一班活动室");
        cms.list("devices").add(camera);
        phone.menu("refresh");
        assertTrue(phone.screenText().contains("小一班活动室"));
    }

    /** J10: without the video service the tab offers it (RechargeActivity, video goods). */
    @Test
    public void withoutServiceOffersIt() {
        showTab("0");
        assertTrue(phone.screenText().contains("您还没有开通实时视频服务"));
        phone.tap("btn_recharge");
        assertEquals("com.belberix.baby.ui.RechargeActivity", phone.started.get(phone.started.size() - 1));
    }
}
