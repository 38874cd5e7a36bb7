/*
 * Opens the print manager for album 101 as the seeded parent, drags the first page to the fifth
 * slot of the grid, and checks both the adapter's page list and the serial numbers on the server.
 * serialOnServer looks up one photo of album 101 in the server's albumPhotos list.
 */
package com.belberix.baby.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.adapter.PrintCanDeleteGridAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

    /** Page 1 held and dragged over to page 5 moves there; the server keeps the new order. */
    @Test
    public void draggedPageMovesOnTheServer() {
        Cms cms = Phone.cms();
        // userType "1" is committed along with the phone number before the Phone is created, so
        // both are stored when the activity launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").putString("userType", "1").commit();
        Phone phone = new Phone(false);
        // Extras are given as semicolon-separated key=value pairs; printTime is copied from
        // catalog 101 so that it matches the server.
        phone.launch(".ui.PrintManagerActivity", "albumId=101;numBerOfAlbum=12;printTime="
                + cms.find("catalogs", "albumCalogId", "101").get("printTime").getAsString());
        phone.dragItem("gridView", 0, 4);

        List<AlbumCalogPhotoBean> pages = ((PrintCanDeleteGridAdapter) ((DragGridView) phone.find("gridView")).getAdapter()).getPhotoList();
        // After the drag, pic-1 is first and pic-0 fifth, while index 2 holds null instead of a
        // page.
        assertEquals(cms.fileUrl("pic-1.jpg"), pages.get(0).getSmallPhotoUrl());
        assertNull(pages.get(2));
        assertEquals(cms.fileUrl("pic-0.jpg"), pages.get(4).getSmallPhotoUrl());
        // On the server pic-1 and pic-2 each move up one serial, to 0 and 1, while pic-0 goes from
        // the front to serial 4.
        assertEquals("0", serialOnServer(cms, "pic-1.jpg"));
        assertEquals("1", serialOnServer(cms, "pic-2.jpg"));
        assertEquals("4", serialOnServer(cms, "pic-0.jpg"));
    }

    /**
     * Returns the serialNumber, as a string, of the first album-101 entry whose photoUrl equals
     * photo, or null when none matches.
     */
    private static String serialOnServer(Cms cms, String photo) {
        for (JsonElement e : cms.list("albumPhotos")) {
            JsonObject page = e.getAsJsonObject();
            if (page.get("albumId").getAsString().equals("101") && page.get("photoUrl").getAsString().equals(photo)) {
                return page.get("serialNumber").getAsString();
            }
        }
        return null;
    }
}
