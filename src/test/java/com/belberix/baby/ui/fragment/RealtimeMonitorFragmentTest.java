/*
 * Exercises the live tab from login onward. logIn passes through the login screen as the seeded
 * parent, while order together with Orders.markPaid decides whether a video service is paid. The
 * tests then check the camera grid, its refresh, the registration a tap makes, and the recharge
 * offer shown without payment. close finishes every remaining activity after each test; the last
 * test uses ChannelCenter alone, without the UI.
 */
package com.belberix.baby.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.host.Phone;
import com.belberix.baby.host.ShadowSession;
import com.belberix.baby.ui.MainActivity;
import com.belberix.baby.ui.PlayActivity;
import com.belberix.baby.ui.RechargeActivity;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeMonitorFragmentTest {
    /**
     * Field initializers run in order, so the Cms is obtained before the Phone is created, as in
     * the other tests' setUp.
     */
    private final Cms cms = Phone.cms();
    private final Phone phone = new Phone(false);

    /** A test's own call: the seeded parent orders the goods ("1": a month of video); returns the orderString that Orders.markPaid takes. */
    public static String order(Cms cms, String goodsId) throws Exception {
        Cms.Req order = new Cms.Req();
        order.json.addProperty("telephone", "13800000001");
        order.json.addProperty("goodsId", goodsId);
        // The endpoint is called while holding the cms lock, so the call is serialized with any
        // other code that synchronizes on the same Cms.
        synchronized (cms) {
            // The result is read as info[0].orderString; a reply without that path throws here
            // instead of returning a value.
            return cms.endpoints.get("formatorderserial").answer(order).getAsJsonArray("info")
                    .get(0).getAsJsonObject().get("orderString").getAsString();
        }
    }

    /** From the launcher ("") or the named screen, the seeded parent logs in and the main screen opens on the live tab. */
    public static void logIn(Phone phone, String launch) {
        phone.launch(launch);
        phone.step("type:phoneNumberET=13800000001");
        phone.type("psw_edit", "123456");
        phone.tap("loginButton");
        // Login must land on MainActivity, or the calling test fails at this point.
        assertTrue(phone.top() instanceof MainActivity);
    }

    @After
    public void close() {
        // Finishes the top activity and lets the host settle, repeating until none is left, so no
        // activity carries over into the next test.
        while (phone.top() != null) {
            phone.top().finish();
            phone.settle();
        }
    }

    /** With a paid video order the class's cameras show, refresh reloads them, a tap registers and opens one. */
    @Test
    public void paidVideoListsCamerasAndRegisters() throws Exception {
        Orders.markPaid(order(cms, "1"));
        logIn(phone, "");
        // The trailing newline requires 小一班教室 to end its line, so a longer name that only starts
        // with it does not match.
        assertTrue(phone.screenText().contains("小一班教室\n"));
        assertTrue(phone.screenText().contains("小一班午休室(关闭)"));
        // A deep copy, so that changing its id and name leaves the first device untouched; the new
        // camera appears only after the refresh menu reloads the list.
        JsonObject camera = cms.list("devices").get(0).getAsJsonObject().deepCopy();
        camera.addProperty("deviceId", "340200000013200009");
        camera.addProperty("deviceName", "小一班活动室");
        cms.list("devices").add(camera);
        phone.menu("refresh");
        assertTrue(phone.screenText().contains("小一班活动室"));
        phone.item("gridview", 0);
        assertTrue(ShadowSession.registration, ShadowSession.registration
                .matches("sip:user_13800000001\\d+@belberix.local at 127.0.0.1:5060 sip:127.0.0.1:5060"));
        assertTrue(phone.top() instanceof PlayActivity);
        assertEquals("sip:DV_C1_34020000001320000100_HKWS@belberix.local", phone.top().getIntent().getStringExtra("uid"));
    }

    /** Without one the tab offers the video service: RechargeActivity with the video goods. */
    @Test
    public void unpaidNoticeLeadsToVideoGoods() {
        logIn(phone, ".ui.LoginActivity");
        assertTrue(phone.screenText().contains("您还没有开通实时视频服务"));
        phone.tap("btn_recharge");
        assertTrue(phone.top() instanceof RechargeActivity);
        // With goodtype "0" the video block is shown and the album block stays hidden, as the next
        // two checks require.
        assertEquals("0", phone.top().getIntent().getStringExtra("goodtype"));
        assertTrue(phone.find("ll_video").isShown());
        assertFalse(phone.find("ll_album").isShown());
    }

    /** A device's channel updated with new data replaces the one kept. */
    @Test
    public void updatedChannelReplacesTheKeptOne() {
        ChannelCenter channels = ChannelCenter.getInstance();
        channels.addChannel(new ChannelInfo("sip:DV_C1_100400_HKWS@belberix.local", "中三班", ""));
        // Both ChannelInfo objects carry the same sip id, so the update replaces the kept channel,
        // returns true, and getChannel by that id then yields the new name.
        assertTrue(channels.updateChannel(new ChannelInfo("sip:DV_C1_100400_HKWS@belberix.local", "中三班教室", "")));
        assertEquals("中三班教室", channels.getChannel("sip:DV_C1_100400_HKWS@belberix.local").getName());
    }
}
