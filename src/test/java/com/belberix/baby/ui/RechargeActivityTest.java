/*
 * Tests the purchase screen against the Cms fake server and a PayTask whose next payment can be
 * made to succeed. The formatorderserial endpoint creates orders. payNextOrder wraps that endpoint
 * so the order it returns is marked paid on the server, as a payment notice would. tearDown
 * restores the saved endpoint because the Cms endpoints map outlives a single test. buy taps the
 * buy button and waits for the payment thread to report back; tests then read the toast and the
 * server's orders list.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private Cms cms;
    private Phone phone;
    /**
     * The original order endpoint, kept so payNextOrder can delegate to it and tearDown can put it
     * back.
     */
    private Cms.Endpoint open;

    @Before
    public void setUp() {
        cms = Phone.cms();
        open = cms.endpoints.get("formatorderserial");
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").putString("userType", "1").commit();
        phone = new Phone(false);
    }

    @After
    public void tearDown() {
        cms.endpoints.put("formatorderserial", open);
    }

    /** The user pays the next order in Alipay, and Alipay's notice of it reaches the server. */
    private void payNextOrder() {
        // Makes the next Alipay payment succeed; without this call a payment ends unpaid, as in
        // cancelledPaymentEndsUnpaid.
        PayTask.setNextPaid();
        cms.endpoints.put("formatorderserial", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) throws Exception {
                JsonObject r = open.answer(req);
                // The orderString of the first info entry identifies the new order to mark paid.
                Orders.markPaid(r.getAsJsonArray("info").get(0).getAsJsonObject().get("orderString").getAsString());
                return r;
            }
        });
    }

    /** Taps buy and waits for the payment to come back from Alipay (its own thread) and be handled. */
    private void buy() {
        // Both are cleared so the loop only sees a toast or msp log line caused by this tap.
        ShadowToast.reset();
        ShadowLog.clear();
        phone.tap("tv_buy");
        // Up to 50 polls of 100 ms (5 s in all) until a toast or a log under the msp tag appears.
        // The extra 200 ms afterwards lets the result be handled.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null && ShadowLog.getLogsForTag("msp").isEmpty(); i++) {
            phone.waitFor(100);
        }
        phone.waitFor(200);
    }

    private JsonArray orders() {
        return cms.list("orders");
    }

    /** Buying needs a choice; a paid order is confirmed, and its album is then said to be ordered. */
    @Test
    public void paidOrderIsConfirmedAndAlbumThenOrdered() {
        phone.launch(".ui.RechargeActivity");
        buy();
        // With nothing picked, buy only shows a toast and creates no order.
        assertEquals("请选择商品服务", ShadowToast.getTextOfLatestToast());

        // The first video service and the first album are both chosen, so the goods name joins
        // them with "+".
        phone.item("gridView_video", 0);
        phone.item("list_album", 0);
        payNextOrder();
        buy();
        assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders().size());
        JsonObject order = orders().get(0).getAsJsonObject();
        assertTrue(order.get("paid").getAsBoolean());
        assertEquals("视频服务(一个月)+2026秋季成长相册", order.get("goodsName").getAsString());

        // A second buy of the same album is refused without creating another order.
        buy();
        assertEquals("该相册已订购", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders().size());
    }

    /** Cancelled in Alipay: the order stays unpaid, nothing is confirmed, the album is still to order. */
    @Test
    public void cancelledPaymentEndsUnpaid() {
        phone.launch(".ui.RechargeActivity");
        phone.item("list_album", 1);
        buy();
        // A cancelled payment shows no toast, yet the order exists unpaid. Buying again creates a
        // new order rather than reusing the old one.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders().size());
        assertFalse(orders().get(0).getAsJsonObject().get("paid").getAsBoolean());

        buy();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, orders().size());
    }

    /** The goods lists: month to year as the icons go, one choice each, a second tap clears it. */
    @Test
    public void oneChoicePerListAndTapAgainClears() {
        // goodtype 0 opens the video-only view, so the album section is gone.
        phone.launch(".ui.RechargeActivity", "goodtype=0");
        assertEquals(View.GONE, phone.find("ll_album").getVisibility());
        String screen = phone.screenText();
        // Prices appear in ascending order on screen: 25 before 60, and 110 before 200.
        assertTrue(screen.indexOf("25.00") < screen.indexOf("60.00") && screen.indexOf("110.00") < screen.indexOf("200.00"));
        // Tapping the same item twice clears the choice, so buy asks for one again.
        phone.item("gridView_video", 1);
        phone.item("gridView_video", 1);
        buy();
        assertEquals("请选择商品服务", ShadowToast.getTextOfLatestToast());

        // Tapping item 2 after item 0 replaces the choice, so the order is for item 2 alone.
        phone.item("gridView_video", 0);
        phone.item("gridView_video", 2);
        buy();
        assertEquals("视频服务(半年)", orders().get(0).getAsJsonObject().get("goodsName").getAsString());
    }

    /** A school with fewer video services than the grid's four icons, or none: the grid shows those there are, the albums stay. */
    @Test
    public void fewerOrNoVideoGoods() {
        // goods is the server's live list, so removing entries changes what the next launch loads.
        // Removing two leaves two video items; removing two more leaves none, while the album
        // still shows.
        JsonArray goods = cms.list("goods");
        goods.remove(0);
        goods.remove(0);
        phone.launch(".ui.RechargeActivity");
        assertEquals(2, ((GridView) phone.find("gridView_video")).getCount());
        goods.remove(0);
        goods.remove(0);
        phone.launch(".ui.RechargeActivity");
        assertEquals(0, ((GridView) phone.find("gridView_video")).getCount());
        assertTrue(phone.screenText().contains("2026秋季成长相册"));
    }
}
