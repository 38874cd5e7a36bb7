package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /** J15 rule: editing closes as the print day begins, even before its printTime hour. */
    @Test
    public void pagesAreClosedOnThePrintDay() {
        Phone.cms();
        Phone phone = new Phone(false);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        phone.launch(".ui.SelectActivity", "albumId=101;numBerOfAlbum=12;printTime=" + today + " 23:59:59;"
                + "imageEntity:com.belberix.baby.bean.ImageEntity={\"pictureId\":\"105\"}");
        assertEquals(12, ((GridView) phone.find("gridView")).getCount());
        phone.item("gridView", 5);
        assertEquals("超过打印日期不能编辑", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof SelectActivity);
        assertFalse(phone.started.contains(HandlePhotoActivity.class.getName()));
    }
}
