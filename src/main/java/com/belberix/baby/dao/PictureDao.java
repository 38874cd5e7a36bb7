/*
 * Keeps the pictures of each album in the PICTURE table, one row per position. savePicture uses a
 * database supplied by the caller and inserts a row, or hands off to updatePictureById when exists
 * finds that position in the album. updatePicture moves a row to a new position and rewrites
 * FILE_URL from a fixed path pattern. getImageEntityListById reads an album back as ImageEntity
 * objects, or null when empty. Deletes remove one position or every row.
 */
package com.belberix.baby.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class PictureDao {

    /**
     * Rows are identified by POSITION together with ALBUM_ID in every lookup except updatePicture,
     * which matches on FILE_URL.
     */
    private static final String TABLE_NAME = "PICTURE";

    /**
     * 保存数据到数据库
     */
    public static void savePicture(SQLiteDatabase sqlDb, ImageEntity imageEntity, String albumId) {

        // Filled only for the insert; the update branch builds its own values.
        ContentValues cv = new ContentValues();
        // Saving position 2 of album "A" twice inserts the first time and updates that same row
        // the second time, so this path keeps one row per position and album.
        if (!exists(sqlDb, imageEntity.getPosition(), albumId)) {
            cv.put("ALBUM_ID", albumId);
            cv.put("PICTURE_ID", imageEntity.getPictureId());
            cv.put("CHILD_NAME", imageEntity.getChildName());
            cv.put("SMALL_IMG_URL", imageEntity.getSmallImgUrl());
            cv.put("MEDIUM_IMG_URL", imageEntity.getMediumImgUrl());
            cv.put("LARGE_IMG_URL", imageEntity.getLargeImgUrl());
            cv.put("POSITION", imageEntity.getPosition());
            cv.put("FILE_URL", imageEntity.getFileUrl());

            sqlDb.insert(TABLE_NAME, null, cv);
        } else {
            // The update called here matches this position in this album only.
            updatePictureById(sqlDb, imageEntity, albumId);
        }
    }

    /**
     * 根据位置更新数据库中的图片数据
     */
    public static void updatePictureById(SQLiteDatabase sqlDb,ImageEntity imageEntity,String albumId) {

        // ALBUM_ID is rewritten with the same value it is matched on.
        ContentValues cv = new ContentValues();
        cv.put("ALBUM_ID", albumId);
        cv.put("PICTURE_ID", imageEntity.getPictureId());
        cv.put("CHILD_NAME", imageEntity.getChildName());
        cv.put("SMALL_IMG_URL", imageEntity.getSmallImgUrl());
        cv.put("MEDIUM_IMG_URL", imageEntity.getMediumImgUrl());
        cv.put("LARGE_IMG_URL", imageEntity.getLargeImgUrl());
        // FILE_URL comes from the entity here, whereas updatePicture derives it from the position.
        // updatePicture therefore finds a row only if its stored path follows that pattern.
        cv.put("FILE_URL", imageEntity.getFileUrl());

        // POSITION and ALBUM_ID are the match key, so POSITION never changes here.
        sqlDb.update(TABLE_NAME, cv, "POSITION=? AND ALBUM_ID=?", new String[]{String.valueOf(imageEntity.getPosition()), albumId});
    }

    /**
     * 根据原位置的文件路径更新图片位置
     */
    public static void updatePicture(int before, int position,ImageEntity imageEntity, String albumId) {

        // Opens its own writable database from DatabaseHelper, unlike the save methods, which use
        // the caller's.
        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ALBUM_ID", albumId);
        cv.put("CHILD_NAME", imageEntity.getChildName());
        cv.put("PICTURE_ID", imageEntity.getPictureId());
        cv.put("SMALL_IMG_URL", imageEntity.getSmallImgUrl());
        cv.put("MEDIUM_IMG_URL", imageEntity.getMediumImgUrl());
        cv.put("LARGE_IMG_URL", imageEntity.getLargeImgUrl());
        // No check is made at the target position: moving 1 to 3 while 3 is taken leaves two rows
        // with POSITION 3, and a later save of position 3 updates both. Callers moving several
        // pictures have to order the moves so that no target is occupied.
        cv.put("POSITION", position);
        // The path is derived from the position: position 3 gives "/mnt/sdcard/pic/3.jpg". The row
        // is found by its old path, e.g. before 1 gives "/mnt/sdcard/pic/1.jpg", in this album.
        cv.put("FILE_URL", "/mnt/sdcard/pic/" + String.valueOf(position) + ".jpg");

        sqlDb.update(TABLE_NAME, cv, "FILE_URL=? AND ALBUM_ID=?", new String[]{"/mnt/sdcard/pic/" + String.valueOf(before) + ".jpg", albumId});
    }

    /**
     * 根据相册id查询数据库中图片的内容
     *
     * @param id
     */
    public static List<ImageEntity> getImageEntityListById(String id) {

        // Null when the query gives no cursor or no rows.
        List<ImageEntity> list = null;
        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = sqlDb.query(TABLE_NAME, null, "ALBUM_ID=?", new String[]{id}, null, null, null);
        // The cursor is closed only after the reader has drained it.
        if (cursor != null) {
            list = getImageEntityList(cursor,id);
            cursor.close();
        }
        return list;
    }

    /**
     * 对图片ImageEntity进行赋值,无数据时返回null
     *
     * @param cursor
     */
    public static List<ImageEntity> getImageEntityList(Cursor cursor, String id) {

        // Created before the check, yet an empty cursor returns null, not this list.
        List<ImageEntity> list = new ArrayList<ImageEntity>();
        if (null == cursor || cursor.getCount() == 0)
            return null;

        int albumIdIdx = cursor.getColumnIndex("ALBUM_ID");
        int pictureIdIdx = cursor.getColumnIndex("PICTURE_ID");
        int childNameIdx = cursor.getColumnIndex("CHILD_NAME");
        int smallImgUrlIdx = cursor.getColumnIndex("SMALL_IMG_URL");
        int mediumImgUrlIdx = cursor.getColumnIndex("MEDIUM_IMG_URL");
        int largeImgUrlIdx = cursor.getColumnIndex("LARGE_IMG_URL");
        int positionIdx = cursor.getColumnIndex("POSITION");
        int fileUrlIdx = cursor.getColumnIndex("FILE_URL");

        // Reads from the cursor's current position onward, so it expects a freshly queried cursor.
        while (cursor.moveToNext()) {

            String albumId = cursor.getString(albumIdIdx);
            String picture_id = cursor.getString(pictureIdIdx);
            String childName = cursor.getString(childNameIdx);
            String smallImgUrl = cursor.getString(smallImgUrlIdx);
            String mediumImgUrl = cursor.getString(mediumImgUrlIdx);
            String largeImgUrl = cursor.getString(largeImgUrlIdx);
            String fileUrl = cursor.getString(fileUrlIdx);
            // POSITION is read as an int; every other column as a string.
            int position = cursor.getInt(positionIdx);

            ImageEntity imageEntity = new ImageEntity();

            imageEntity.setAlbumId(albumId);
            imageEntity.setPictureId(picture_id);
            imageEntity.setChildName(childName);
            imageEntity.setSmallImgUrl(smallImgUrl);
            imageEntity.setMediumImgUrl(mediumImgUrl);
            imageEntity.setLargeImgUrl(largeImgUrl);
            imageEntity.setPosition(position);
            imageEntity.setFileUrl(fileUrl);
            list.add(imageEntity);

        }
        return list;
    }

    /**
     * 判断表中是否有该数据
     */
    public static boolean exists(SQLiteDatabase sqlDb, int position, String albumId) {

        boolean result = false;
        // The int position is passed as a string selection argument.
        Cursor cursor = sqlDb.query(TABLE_NAME, null, "POSITION=? AND ALBUM_ID=?", new String[]{String.valueOf(position), albumId}, null, null, null);
        if (null != cursor && cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * 删除表
     */
    public static void deleteTable() {

        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getWritableDatabase();
        // Clears every row but keeps the table.
        String sql = "delete from " + TABLE_NAME;
        sqlDb.execSQL(sql);
    }

    /**
     * 根据图片的位置删除图片
     */
    public static void deleteByPosition(int position, String albumId) {

        // Later rows keep their numbers: deleting position 2 from 1, 2, 3 leaves 1 and 3, and
        // their FILE_URL paths stay as they were.
        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getWritableDatabase();

        // Only the picture at this position in this album is removed.
        sqlDb.delete(TABLE_NAME, "POSITION=? AND ALBUM_ID=?", new String[]{String.valueOf(position), albumId});
    }
}
