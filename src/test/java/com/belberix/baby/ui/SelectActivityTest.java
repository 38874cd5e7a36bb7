/*
 * Drives the page-selection screen on a simulated phone against the in-process Cms endpoints, and
 * checks two things: editing is refused on the print day itself, and a failed page query is
 * reported by toast. Each test calls Phone.cms() before it builds a Phone, an order every test in
 * this package keeps. The screen gets its extras as one semicolon-separated string, which includes
 * an ImageEntity given as JSON.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /** Rule: editing closes as the print day begins, even before its printTime hour. */
    @Test
    public void pagesAreClosedOnThePrintDay() {
        Phone.cms();
        Phone phone = new Phone(false);
        // Today's date with a 23:59:59 printTime puts the deadline later today. A rule that
        // compared full timestamps would still allow editing, so the refusing toast shows the rule
        // compares by day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        phone.launch(".ui.SelectActivity", "albumId=101;numBerOfAlbum=12;printTime=" + today + " 23:59:59;"
                + "imageEntity:com.belberix.baby.bean.ImageEntity={\"pictureId\":\"105\"}");
        // The grid has one slot per page, and numBerOfAlbum=12 sets that to 12.
        assertEquals(12, ((GridView) phone.find("gridView")).getCount());
        phone.item("gridView", 5);
        assertEquals("超过打印日期不能编辑", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof SelectActivity);
        // The screen must stay on top and the editor must never start, so the toast is shown
        // instead of opening the editor, not alongside it.
        assertFalse(phone.started.contains(HandlePhotoActivity.class.getName()));
    }

    /** A query of the pages that fails is told: the server's message, or a lost connection for a reply the app cannot read. */
    @Test
    public void failedPageQueryIsTold() {
        Cms cms = Phone.cms();
        // The endpoints map belongs to the shared Cms, so the original is kept here and put back
        // in the finally block.
        final Cms.Endpoint real = cms.endpoints.get("querychildalbumphoto");
        cms.endpoints.put("querychildalbumphoto", new Cms.Endpoint() {
            int calls;

            @Override
            public JsonObject answer(Cms.Req req) {
                // The first call returns a server failure, whose message the screen shows as it
                // is. Later calls return an empty object that lacks the reply's fields, which the
                // screen reports as a lost connection.
                return calls++ == 0 ? Cms.fail("0002", "相册不存在") : new JsonObject();
            }
        });
        try {
            Phone phone = new Phone(false);
            // A printTime far ahead keeps the print-day rule out of both launches.
            String extras = "albumId=101;numBerOfAlbum=12;printTime=2099-01-01 23:59:59;"
                    + "imageEntity:com.belberix.baby.bean.ImageEntity={\"pictureId\":\"105\"}";
            phone.launch(".ui.SelectActivity", extras);
            assertEquals("相册不存在", ShadowToast.getTextOfLatestToast());
            // The second launch reaches the endpoint's second call, the empty reply.
            phone.launch(".ui.SelectActivity", extras);
            assertEquals("连接服务失败!", ShadowToast.getTextOfLatestToast());
        } finally {
            cms.endpoints.put("querychildalbumphoto", real);
        }
    }
}
