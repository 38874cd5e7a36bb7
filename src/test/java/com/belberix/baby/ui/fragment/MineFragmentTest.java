/*
 * Drives the app's Mine tab against the Cms returned by Phone.cms(), checking both what the header
 * shows and what the app stores in the "settings" preferences. setUp gets the Cms, commits the
 * phone number and only then creates the Phone, so the number is already stored when the app
 * starts. openMine launches MainActivity, taps the tab and waits before it reads the screen. One
 * test walks every entry of ENTRIES in turn; the other first marks a video order paid, so the
 * header reports a due time.
 */
package com.belberix.baby.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Pairs of a view id to tap on the Mine tab and the simple name of the activity under
     * com.belberix.baby.ui that the tap must bring to the top; the loop visits them in this order
     * and goes back after each.
     */
    private static final String[][] ENTRIES = {
            {"tv_userinfo", "UpdateUserInfoActivity"}, {"tv_baby_pic", "CaptureUploadImageActivity"},
            {"tv_temperature", "TemperatureMonitorActivity"}, {"tv_wonderful_moment", "WonderfulMomentActivity"},
            {"tv_local_video", "LocalVideoActivity"}, {"tv_subscription", "MySubscriptionActivity"},
            {"tv_current_print", "CurrentPrintActivity"}, {"tv_recharge", "RechargeActivity"},
            {"tv_order_recode", "OrderRecodeActivity"}, {"tv_change_password", "ChangePassWordActivity"}};
    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.cms();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the number is in the preferences before the Phone
        // below is created.
        prefs.edit().putString("phone_num", "13800000001").commit();
        phone = new Phone(false);
    }

    private String openMine() {
        phone.launch(".ui.MainActivity");
        phone.tap("我的");
        // the pager scrolls as the display draws frames
        phone.waitFor(1000);
        return phone.screenText();
    }

    /** The header shows and stores the registration; each entry opens its screen. */
    @Test
    public void headerShowsTheUserAndEachEntryOpensItsScreen() {
        String screen = openMine();
        // screenText lists views as "[id] text" lines, so this checks three header views in a row;
        // with no paid order the due-time view shows 未订购服务.
        assertTrue(screen, screen.contains("[tv_nickname] 王芳\n[tv_childname] 宝贝：王小明\n[tv_duetime] 未订购服务"));
        assertEquals("王芳", prefs.getString("nickName", null));
        assertEquals(Cms.get().fileUrl("face-13800000001.jpg"), prefs.getString("avatarUrl", null));
        // The null default proves the key was written: with no paid service the stored dueTime is
        // an empty string, not absent.
        assertEquals("", prefs.getString("dueTime", null));
        for (String[] entry : ENTRIES) {
            phone.tap(entry[0]);
            // The entry's view id is the failure message, so a wrong screen names the entry that
            // opened it.
            assertEquals(entry[0], "com.belberix.baby.ui." + entry[1], phone.top().getClass().getName());
            if (entry[1].equals("MySubscriptionActivity")) {
                assertTrue(phone.screenText().contains("我订阅的视频"));
            }
            if (entry[1].equals("ChangePassWordActivity")) {
                assertEquals("1", phone.top().getIntent().getStringExtra("type"));
            }
            // back() returns to the Mine tab, where the next entry's view can be tapped.
            phone.back();
        }
    }

    /** A paid video order: the header shows when the service runs out. */
    @Test
    public void paidServiceShowsItsDueTime() throws Exception {
        // The order string comes from the server's formatorderserial endpoint for goods "1", and
        // it is marked paid before the app starts.
        Orders.markPaid(RealtimeMonitorFragmentTest.order(Cms.get(), "1"));
        String screen = openMine();
        String dueTime = prefs.getString("dueTime", "");
        // The stored value must be a full "yyyy-MM-dd HH:mm:ss" timestamp, and the header must
        // show that same string after its label.
        assertTrue(dueTime, dueTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(screen, screen.contains("[tv_duetime] 服务到期时间：" + dueTime));
    }
}
