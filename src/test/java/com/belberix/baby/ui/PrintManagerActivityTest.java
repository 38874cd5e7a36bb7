/*
 * Tests the print screen of an album catalog, where pages are photos on a grid that can be deleted
 * and whose order is saved to the Cms fake server. setUp logs in a parent through the settings
 * preferences. open launches the screen with the catalog id, a page count of 12 and the print time
 * read from the server's catalogs. The local page cache, AlbumPhotoDao over the DatabaseHelper
 * database, is filled directly by some tests before the screen opens, and read afterwards to check
 * what deletes and saves left behind.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.dao.AlbumPhotoDao;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.fragment.RealtimeMonitorFragmentTest;
import com.belberix.baby.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintManagerActivityTest {
    private Cms cms;
    private Phone phone;

    @Before
    public void setUp() {
        cms = Phone.cms();
        // commit writes synchronously, so the values are in place before the Phone and its screens
        // read them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").putString("userType", "1").commit();
        phone = new Phone(false);
    }

    /** The print screen of a catalog, as the album tab opens it. */
    private void open(String albumId) {
        // printTime comes from the seeded catalog, so catalog 102's passed deadline and 101's
        // editable state are server data, not set by the test.
        phone.launch(".ui.PrintManagerActivity", "albumId=" + albumId + ";numBerOfAlbum=12;printTime="
                + cms.find("catalogs", "albumCalogId", albumId).get("printTime").getAsString());
    }

    /** A long press shows the delete marks on the filled pages; a confirmed delete empties page 2. */
    @Test
    public void confirmedDeleteEmptiesThePage() {
        // One cached page for album 101 at serial "1", pointing at pic-1.jpg on the fake server,
        // so the delete has a local entry to clear.
        AlbumCalogPhotoBean cached = new AlbumCalogPhotoBean();
        cached.setAlbumId("101");
        cached.setSerialNumber("1");
        cached.setSmallPhotoUrl(cms.fileUrl("pic-1.jpg"));
        AlbumPhotoDao.saveAlbumPhotoList(DatabaseHelper.getInstance().getWritableDatabase(), Collections.singletonList(cached));
        open("101");
        // The long press on grid item 1 that puts the grid into delete mode.
        phone.dragItem("gridView", 1, 1);
        GridView grid = (GridView) phone.find("gridView");
        // Child 2 is a filled page and shows its mark; child 3 is empty and keeps the mark hidden.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.iv_delete).getVisibility());

        // The delete goes through child 1, the page cached above at serial "1".
        grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        phone.settle();
        assertTrue(phone.screenText().contains("确认删除该图片?"));
        phone.tap("确定");
        // After confirming, the photo is gone from the server with two album photos left, the
        // adapter's slot 1 is null, and album 101 has no cached pages at all.
        assertNull(cms.find("albumPhotos", "photoUrl", "pic-1.jpg"));
        assertEquals(2, cms.list("albumPhotos").size());
        assertNull(grid.getAdapter().getItem(1));
        assertNull(AlbumPhotoDao.getAlbumCalogPhotoBeanListById("101"));
    }

    private static AlbumCalogPhotoBean page(String albumId, String serialNumber, String smallUrl) {
        AlbumCalogPhotoBean bean = new AlbumCalogPhotoBean();
        bean.setAlbumId(albumId);
        bean.setSerialNumber(serialNumber);
        bean.setSmallPhotoUrl(smallUrl);
        return bean;
    }

    /** The page cache keeps each album apart: a new photo on one album's page keeps its stored pages and the other album's. */
    @Test
    public void savedPagesKeepEachAlbumApart() {
        AlbumPhotoDao.saveAlbumPhotoList(DatabaseHelper.getInstance().getWritableDatabase(),
                Arrays.asList(page("801", "0", "a.jpg"), page("802", "0", "b.jpg")));
        // The second save repeats 801's page 0 and adds its page 1. After both saves 801 has
        // exactly two pages with no duplicate, and 802's single page is untouched.
        AlbumPhotoDao.saveAlbumPhotoList(DatabaseHelper.getInstance().getWritableDatabase(),
                Arrays.asList(page("801", "0", "a.jpg"), page("801", "1", "c.jpg")));
        assertEquals(2, AlbumPhotoDao.getAlbumCalogPhotoBeanListById("801").size());
        assertEquals("b.jpg", AlbumPhotoDao.getAlbumCalogPhotoBeanListById("802").get(0).getSmallPhotoUrl());
    }

    /** Save: a parent without the album service is offered it; once paid, the order of pages is stored. */
    @Test
    public void saveNeedsThePaidAlbumService() throws Exception {
        open("101");
        // The first save, made with no album order, leads to the prompt to go and order.
        phone.tap("iv_save");
        assertTrue(phone.screenText().contains("前往订购相册服务?"));
        phone.tap("确定");
        assertTrue(phone.top() instanceof RechargeActivity);
        // RechargeActivity is opened with goodtype "1" for the album service.
        assertEquals("1", phone.top().getIntent().getStringExtra("goodtype"));
        // Back from the recharge screen, so the print screen is on top for the next tap.
        phone.tap("ll_back_left");

        // Marking order "11" paid gives the parent the album service, so the next save stores the
        // pages.
        Orders.markPaid(RealtimeMonitorFragmentTest.order(cms, "11"));
        phone.tap("iv_save");
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The stored page order is read back from the server: pic-2.jpg at serial "2".
        assertEquals("2", cms.find("albumPhotos", "photoUrl", "pic-2.jpg").get("serialNumber").getAsString());
    }

    /** Staff store the order of pages without the album-order check. */
    @Test
    public void staffSaveWithoutTheOrderCheck() {
        // userType "2" makes the user staff; it is set before open so the screen sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("userType", "2").commit();
        open("101");
        phone.tap("iv_save");
        // No dialog at all means the order check was skipped, not answered.
        assertNull(phone.dialog());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** Past the print deadline neither save nor a page opens. */
    @Test
    public void passedDeadlineBlocksEditing() {
        open("102");
        phone.tap("iv_save");
        assertEquals("超过打印日期不能编辑", ShadowToast.getTextOfLatestToast());
        // Reset so the next assert reads the toast from the page tap, not the one left by save.
        ShadowToast.reset();
        phone.item("gridView", 0);
        assertEquals("超过打印日期不能编辑", ShadowToast.getTextOfLatestToast());
        // The page tap opened neither a new screen nor a dialog.
        assertTrue(phone.top() instanceof PrintManagerActivity);
        assertNull(phone.dialog());
    }
}
