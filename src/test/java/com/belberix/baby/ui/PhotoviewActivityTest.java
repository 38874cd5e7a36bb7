/*
 * Opens the picture viewer on the second of three pictures and checks its caption. It then checks
 * that the select action starts SelectActivity, carrying that picture and the album extras through
 * unchanged. Two backs leave the selection and close the viewer, and the viewer's result must be
 * cancelled.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoviewActivityTest {

    /** The viewer opens at the tapped picture and hands that one to the page choice; back cancels. */
    @Test
    public void shownPictureGoesToThePageChoice() {
        ArrayList<ImageEntity> list = new ArrayList<ImageEntity>();
        for (int i = 0; i < 3; i++) {
            ImageEntity e = new ImageEntity();
            e.setChildName("宝宝" + i);
            e.setPictureId("p" + i);
            // Port 1 addresses; nothing here checks the images themselves.
            e.setLargeImgUrl("http://127.0.0.1:1/p" + i + ".png");
            list.add(e);
        }
        Phone phone = new Phone(false);
        Activity viewer = phone.start(new Intent(RuntimeEnvironment.getApplication(), PhotoviewActivity.class)
                .putExtra("time", "秋季相册").putExtra("position", 1).putExtra("imageEntityList", list)
                .putExtra("albumId", "a1").putExtra("numBerOfAlbum", "12").putExtra("printTime", "2999-01-01"));
        // Position 1 picks the middle entry, whose child name is 宝宝1.
        assertEquals("宝宝1", ((TextView) phone.find("tv_discrible")).getText().toString());

        phone.tap("tv_select");
        Intent select = phone.top().getIntent();
        assertEquals(SelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("p1", ((ImageEntity) select.getSerializableExtra("imageEntity")).getPictureId());
        assertEquals("a1", select.getStringExtra("albumId"));
        assertEquals("12", select.getStringExtra("numBerOfAlbum"));
        assertEquals("2999-01-01", select.getStringExtra("printTime"));

        // The first back leaves SelectActivity and the second closes the viewer, which sets no
        // other result.
        phone.back();
        phone.back();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
