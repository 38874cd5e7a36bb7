/*
 * Tests the current-print screen, which lists printed pictures by month and deletes them or moves
 * them back to the album. Both the grid's delete mode and the picture viewer are covered. setUp
 * stores a user session with user type "1". The month helper picks a spinner item and waits for
 * the grid to reload. The hold helper replaces a server endpoint with one that blocks matching
 * requests until the test releases a latch, so tests can change the month or swipe while a request
 * is still waiting.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.belberix.baby.R;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CurrentPrintActivityTest {
    private Cms cms;
    private Phone phone;

    @Before
    public void setUp() {
        cms = Phone.cms();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").putString("userType", "1").commit();
        phone = new Phone(false);
    }

    /** The month list's item (0 "全部打印", 1 "2026年9月", 3 "2026年11月"), chosen as from the drop-down. */
    private GridView month(int item) {
        ((Spinner) phone.find("sp_history_print")).setSelection(item);
        // Waits for the reload the selection starts, so the returned grid already holds the
        // month's pictures.
        phone.settle();
        return (GridView) phone.find("gridView");
    }

    /**
     * Counted down by the held endpoint once a matching request arrives, so the test knows the
     * request is under way.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    /**
     * Counted down by the test to let the held request answer; the endpoint stops waiting after
     * ten seconds in any case.
     */
    private final CountDownLatch released = new CountDownLatch(1);

    /** The CMS stand-in answers endpoint name's requests whose field starts with value only once released (a slow network); restored after. */
    private Cms.Endpoint hold(final String name, final String field, final String value) {
        final Cms.Endpoint real = cms.endpoints.get(name);
        cms.endpoints.put(name, new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) throws Exception {
                // Requests whose field does not start with the prefix pass straight through.
                if (req.get(field).startsWith(value)) {
                    held.countDown();
                    released.await(10, TimeUnit.SECONDS);
                }
                return real.answer(req);
            }
        });
        // The caller puts this endpoint back when done.
        return real;
    }

    private void printed(String pictureId, String createTime) {
        // Sets the print time, which decides the month list a picture appears in.
        cms.find("pictures", "pictureId", pictureId).addProperty("createTime", createTime);
    }

    /** A month's prints; in delete mode select all and delete, or move one back to the album. */
    @Test
    public void monthListDeletesAndMovesBack() {
        printed("137", "2026-11-05 10:00:00");
        printed("138", "2026-11-30 18:00:00");
        printed("139", "2026-09-01 08:00:00");
        printed("140", "2026-09-20 10:00:00");
        phone.launch(".ui.CurrentPrintActivity");
        // Two of the four pictures fall in this month.
        GridView grid = month(3);
        assertEquals(2, grid.getCount());

        // Dragging the first item onto itself acts as the long press that opens delete mode and
        // shows the bottom bar.
        phone.dragItem("gridView", 0, 0);
        assertEquals(View.VISIBLE, phone.find("ll_bottom").getVisibility());
        phone.tap("tv_select_all");
        phone.tap("tv_delete");
        // Confirms the deletion dialog.
        phone.tap("确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(cms.find("pictures", "pictureId", "137"));
        assertNull(cms.find("pictures", "pictureId", "138"));
        assertEquals(0, ((GridView) phone.find("gridView")).getCount());

        grid = month(1);
        phone.dragItem("gridView", 0, 0);
        // Selects only the second picture of this month. Moving it back sets its print flag to "0"
        // while the other stays "1", and the bar hides as delete mode ends.
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        phone.tap("tv_removetophoto");
        assertEquals("移到电子影集成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", cms.find("pictures", "pictureId", "140").get("print").getAsString());
        assertEquals("1", cms.find("pictures", "pictureId", "139").get("print").getAsString());
        assertEquals(1, ((GridView) phone.find("gridView")).getCount());
        assertEquals(View.GONE, phone.find("ll_bottom").getVisibility());
    }

    /** Select all covers the pictures of the next page too, once it has loaded. */
    @Test
    public void selectAllTakesTheSecondPage() {
        for (JsonElement e : cms.list("pictures")) {
            // Every picture is marked printed, so together they span more than the first page.
            e.getAsJsonObject().addProperty("print", "1");
        }
        int all = cms.list("pictures").size();
        phone.launch(".ui.CurrentPrintActivity");
        month(0);
        // Swipes from near the bottom to near the top to reach the end and load the next page.
        phone.touch("gridView", 0.5f, 0.95f, 0.5f, 0.05f);
        phone.waitFor(1500);
        assertEquals(all, ((GridView) phone.find("gridView")).getCount());
        // Long press on the first visible item to open delete mode.
        phone.dragItem("gridView", ((GridView) phone.find("gridView")).getFirstVisiblePosition(), ((GridView) phone.find("gridView")).getFirstVisiblePosition());
        phone.tap("tv_select_all");
        phone.tap("tv_delete");
        phone.tap("确定");
        // All pictures are gone from the server, including those from the second page.
        assertEquals(0, cms.list("pictures").size());
    }

    /** Viewer: the shown picture is deleted, the next one moved back; the list reloads on return. */
    @Test
    public void viewerDeletesAndMovesBack() {
        phone.launch(".ui.CurrentPrintActivity");
        month(0);
        // Opens the viewer on the first picture.
        phone.item("gridView", 0);
        assertTrue(phone.top() instanceof PrintPhotoviewActivity);
        assertTrue(phone.screenText().contains("王小明"));
        phone.tap("tv_delete");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(cms.find("pictures", "pictureId", "137"));
        phone.tap("tv_addtophoto");
        assertEquals("移动电子影集成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", cms.find("pictures", "pictureId", "138").get("print").getAsString());
        assertEquals(2, ((ViewPager) phone.find("view_pager")).getAdapter().getCount());

        phone.tap("back_left");
        assertTrue(phone.top() instanceof CurrentPrintActivity);
        // On return the list reloads and shows the same two pictures as the viewer.
        assertEquals(2, ((GridView) phone.find("gridView")).getCount());
    }

    /** A month chosen while another month's prints are still loading shows the chosen month's only. */
    @Test
    public void monthChangedWhileLoadingShowsTheNewMonth() throws Exception {
        printed("137", "2026-11-05 10:00:00");
        printed("138", "2026-11-30 18:00:00");
        printed("139", "2026-09-01 08:00:00");
        printed("140", "2026-09-20 10:00:00");
        phone.launch(".ui.CurrentPrintActivity");
        // Requests for the first chosen month are held; the second month's request passes through.
        Cms.Endpoint real = hold("previewpicture", "beginTime", "2026-11");
        try {
            Spinner months = (Spinner) phone.find("sp_history_print");
            months.setSelection(3);
            shadowOf(Looper.getMainLooper()).idle();
            // Makes sure the first month's request is waiting before the month is changed.
            assertTrue(held.await(5, TimeUnit.SECONDS));
            months.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Released only after the second selection, so the first month's answer arrives last
            // and must be dropped.
            released.countDown();
            cms.endpoints.put("previewpicture", real);
        }
        phone.settle();
        // The later chosen month has two pictures, and the late answer must not replace them.
        assertEquals(2, ((GridView) phone.find("gridView")).getCount());
    }

    /** A swipe while a delete is under way: the deleted picture leaves the viewer, the one swiped to stays and is moved back. */
    @Test
    public void viewerRemovesThePictureTheServerDeleted() throws Exception {
        phone.launch(".ui.CurrentPrintActivity");
        month(0);
        // Opens the viewer on the second picture.
        phone.item("gridView", 1);
        // Holds the delete request, actType "3", until after the swipe.
        Cms.Endpoint real = hold("dealpicture", "actType", "3");
        try {
            phone.find("tv_delete").performClick();
            assertTrue(held.await(5, TimeUnit.SECONDS));
            ((ViewPager) phone.find("view_pager")).setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            released.countDown();
            cms.endpoints.put("dealpicture", real);
        }
        phone.settle();
        assertNull(cms.find("pictures", "pictureId", "138"));
        // The move back acts on the picture swiped to, not on the deleted one.
        phone.tap("tv_addtophoto");
        assertEquals("0", cms.find("pictures", "pictureId", "137").get("print").getAsString());
    }
}
