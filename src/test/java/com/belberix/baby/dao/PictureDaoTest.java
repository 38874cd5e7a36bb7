/*
 * Checks against the app's database that positions are kept per album: saving, updating and
 * deleting by position in one album id leave another album's pictures untouched.
 */
package com.belberix.baby.dao;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureDaoTest {

    /**
     * Builds a picture with the given id and position, and a file path derived from the position.
     */
    private static ImageEntity picture(String pictureId, int position) {
        ImageEntity picture = new ImageEntity();
        picture.setPictureId(pictureId);
        picture.setPosition(position);
        picture.setFileUrl("/mnt/sdcard/pic/" + position + ".jpg");
        return picture;
    }

    /** Saving, moving and deleting a picture by its position touch its own album only, as the app's database holds them. */
    @Test
    public void positionsKeepEachAlbumApart() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        PictureDao.savePicture(db, picture("1", 1), "701");
        PictureDao.savePicture(db, picture("2", 1), "702");
        PictureDao.savePicture(db, picture("3", 1), "701");
        // Album "702" holds only picture "2", although album "701" also has a picture at position
        // 1.
        assertEquals("2", PictureDao.getImageEntityListById("702").get(0).getPictureId());

        // An update of album "701" that must leave the picture of album "702" at position 1.
        PictureDao.updatePicture(1, 2, picture("3", 1), "701");
        assertEquals(1, PictureDao.getImageEntityListById("702").get(0).getPosition());

        PictureDao.savePicture(db, picture("4", 1), "701");
        // Deleting position 1 of album "701" must not remove album "702"'s only picture, and must
        // leave album "701"'s first entry at position 2.
        PictureDao.deleteByPosition(1, "701");
        assertEquals(1, PictureDao.getImageEntityListById("702").size());
        assertEquals(2, PictureDao.getImageEntityListById("701").get(0).getPosition());
    }
}
