/*
 * Checks the order history screen for the parent stored as phone_num: only paid orders are listed,
 * filtered by the chosen date range. order creates an order on the server, marks it paid when
 * asked and back-dates the newest stored order. The screen is then launched and its text is
 * compared before and after the range spinner changes.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.fragment.RealtimeMonitorFragmentTest;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OrderRecodeActivityTest {
    private Cms cms;
    private Phone phone;

    @Before
    public void setUp() {
        cms = Phone.cms();
        // commit writes synchronously, so the number is stored before the screen is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").commit();
        phone = new Phone(false);
    }

    /** The test's own order of the seeded parent, paid or not; a paid one dated monthsAgo back. */
    private void order(String goodsId, boolean paid, int monthsAgo) throws Exception {
        String orderString = RealtimeMonitorFragmentTest.order(cms, goodsId);
        // Holds the server's lock so no other code synchronised on it can change the order list
        // between markPaid and the edit of its last entry.
        synchronized (cms) {
            if (paid) {
                Orders.markPaid(orderString);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -monthsAgo);
                JsonArray orders = cms.list("orders");
                // Takes the last entry of "orders" as the one just paid and gives it a date
                // monthsAgo months back, e.g. 8 gives eight months before now, in yyyy-MM-dd
                // HH:mm:ss.
                orders.get(orders.size() - 1).getAsJsonObject()
                        .addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
            }
        }
    }

    /** The paid orders of the chosen range, one cover page each; unpaid ones never. */
    @Test
    public void paidOrdersOfTheRange() throws Exception {
        // Goods 1 is paid today, goods 11 was paid eight months ago, and goods 4 is never paid.
        order("1", true, 0);
        order("11", true, 8);
        order("4", false, 0);
        phone.launch(".ui.OrderRecodeActivity");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String screen = phone.screenText();
        // The default range shows only today's paid order.
        assertTrue(screen.contains("视频服务(一个月)") && screen.contains("25.00元") && screen.contains("订购日期：" + today));
        assertFalse(screen.contains("2026秋季成长相册"));
        assertFalse(screen.contains("视频服务(一年)"));

        ((Spinner) phone.find("sp_time")).setSelection(1);
        phone.settle();
        screen = phone.screenText();
        assertTrue(screen.contains("[tv_search] 近一年"));
        assertTrue(screen.contains("视频服务(一个月)") && screen.contains("2026秋季成长相册") && screen.contains("98.00元"));
        // The unpaid order stays hidden in both ranges.
        assertFalse(screen.contains("视频服务(一年)"));
    }

    @Test
    public void noPaidOrderSaysSo() throws Exception {
        order("4", false, 0);
        phone.launch(".ui.OrderRecodeActivity");
        // With no paid order, a toast appears, the empty notice is shown and the cover is gone.
        assertEquals("没有订购记录。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, phone.find("ll_no_recode").getVisibility());
        assertEquals(View.GONE, phone.find("cover").getVisibility());
    }
}
