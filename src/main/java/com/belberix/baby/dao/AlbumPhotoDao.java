/*
 * Caches album photo rows in the local ALBUMPHOTO table and reads them back. saveAlbumPhotoList
 * works on a database supplied by the caller and checks each bean with exists, which matches on
 * small URL and album. Known beans are rewritten through updatePictureById. New beans replace
 * whatever row holds the same album and page. Reads go through getAlbumCalogPhotoBeanListById,
 * which opens a readable database from the DatabaseHelper singleton and hands the cursor to
 * getAlbumCalogPhotoBeanList; no rows comes back as null. The two delete methods open their own
 * writable database.
 */
package com.belberix.baby.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoDao {

    /**
     * Column names are repeated as literals in every method below and must match the table's
     * schema.
     */
    private static final String TABLE_NAME = "ALBUMPHOTO";

    /**
     * 保存数据到数据库
     *
     * @param albumCalogPhotoBeanList
     */
    public static void saveAlbumPhotoList(SQLiteDatabase sqlDb, List<AlbumCalogPhotoBean> albumCalogPhotoBeanList) {

        // New rows are collected and written after the loop, so each exists() check sees this
        // call's updates but not its inserts. If the list holds two new beans with the same album
        // and SERIALNUMBER, both are queued and the later delete removes the earlier insert,
        // leaving the last one.
        List<ContentValues> list = new ArrayList<ContentValues>();
        // The list must not be null; an empty list changes nothing.
        for (int i = 0; i < albumCalogPhotoBeanList.size(); i++) {
            if (!exists(sqlDb, albumCalogPhotoBeanList.get(i))) {
                // These nine columns are the same set that updatePictureById writes and
                // getAlbumCalogPhotoBeanList reads, so a new column has to be added in all three
                // places.
                ContentValues cv = new ContentValues();
                cv.put("ALBUM_ID", albumCalogPhotoBeanList.get(i).getAlbumId());
                cv.put("PHOTO_NAME", albumCalogPhotoBeanList.get(i).getPhotoName());
                cv.put("CHILD_ID", albumCalogPhotoBeanList.get(i).getChildId());
                cv.put("ELECTRONIC_ID", albumCalogPhotoBeanList.get(i).getElectronicId());
                cv.put("PHOTO_WITH", albumCalogPhotoBeanList.get(i).getPhotoWith());
                cv.put("PHOTO_HEIGHT", albumCalogPhotoBeanList.get(i).getPhotoHeight());
                cv.put("SERIALNUMBER", albumCalogPhotoBeanList.get(i).getSerialNumber());
                cv.put("PHOTO_URL", albumCalogPhotoBeanList.get(i).getPhotoUrl());
                cv.put("SMALL_PHOTO_URL", albumCalogPhotoBeanList.get(i).getSmallPhotoUrl());
                list.add(cv);
            } else {
                // This update matches the row of the same page (SERIALNUMBER) in the bean's album,
                // not by the small URL that exists() used. It rewrites every column of that row.
                updatePictureById(sqlDb, albumCalogPhotoBeanList.get(i));
            }
        }
        if (list.size() != 0) {
            // Each new bean takes the place of the row on its page in its album; other pages,
            // other albums and the rows just updated above stay.
            for (ContentValues cv : list) {
                // A new bean for album "A", page "3" first removes any A/3 row, whatever its small
                // URL, then inserts its own. This keeps album and page unique among rows written
                // here.
                sqlDb.delete(TABLE_NAME, "ALBUM_ID=? AND SERIALNUMBER=?", new String[]{cv.getAsString("ALBUM_ID"), cv.getAsString("SERIALNUMBER")});
                sqlDb.insert(TABLE_NAME, null, cv);
            }
        }
    }

    /**
     * 根据序列号更新相册图片数据
     */
    public static void updatePictureById(SQLiteDatabase sqlDb, AlbumCalogPhotoBean albumCalogPhotoBean) {

        ContentValues cv = new ContentValues();
        cv.put("ALBUM_ID", albumCalogPhotoBean.getAlbumId());
        cv.put("PHOTO_NAME", albumCalogPhotoBean.getPhotoName());
        cv.put("CHILD_ID", albumCalogPhotoBean.getChildId());
        cv.put("ELECTRONIC_ID", albumCalogPhotoBean.getElectronicId());
        cv.put("PHOTO_WITH", albumCalogPhotoBean.getPhotoWith());
        cv.put("PHOTO_HEIGHT", albumCalogPhotoBean.getPhotoHeight());
        cv.put("SERIALNUMBER", albumCalogPhotoBean.getSerialNumber());
        cv.put("PHOTO_URL", albumCalogPhotoBean.getPhotoUrl());
        cv.put("SMALL_PHOTO_URL", albumCalogPhotoBean.getSmallPhotoUrl());

        // The bean's own page and album pick the row, and every column is taken from the bean, so
        // nothing of the old row's values is kept.
        sqlDb.update(TABLE_NAME, cv, "SERIALNUMBER=? AND ALBUM_ID=?", new String[]{albumCalogPhotoBean.getSerialNumber(), albumCalogPhotoBean.getAlbumId()});
    }

    /**
     * 根据相册id查询相册图片一览
     *
     * @param id
     */
    public static List<AlbumCalogPhotoBean> getAlbumCalogPhotoBeanListById(String id) {

        // Stays null when the query gives no cursor, and the reader also returns null for zero
        // rows, so callers must check for null rather than for an empty list.
        List<AlbumCalogPhotoBean> list = null;
        // The database comes from the shared DatabaseHelper and is left open; only the cursor is
        // closed.
        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = sqlDb.query(TABLE_NAME, null, "ALBUM_ID=?", new String[]{id}, null, null, null);
        if (cursor != null) {
            list = getAlbumCalogPhotoBeanList(cursor, id);
            cursor.close();
        }
        return list;

    }

    /**
     * 从游标读取相册图片列表,无数据时返回null
     *
     * @param cursor
     * @param id
     */
    public static List<AlbumCalogPhotoBean> getAlbumCalogPhotoBeanList(Cursor cursor, String id) {

        // The list is created before the check, but an empty cursor still yields null.
        List<AlbumCalogPhotoBean> list = new ArrayList<AlbumCalogPhotoBean>();

        if (null == cursor || cursor.getCount() == 0)
            return null;

        // Indices are looked up once before the loop; a name missing from the table would give -1
        // and break the reads.
        int albumIdIdx = cursor.getColumnIndex("ALBUM_ID");
        int photoNameIdx = cursor.getColumnIndex("PHOTO_NAME");
        int childIdIdx = cursor.getColumnIndex("CHILD_ID");
        int electronicIdIdx = cursor.getColumnIndex("ELECTRONIC_ID");
        int photoWithIdx = cursor.getColumnIndex("PHOTO_WITH");
        int photoHeightIdx = cursor.getColumnIndex("PHOTO_HEIGHT");
        int serialnumberIdx = cursor.getColumnIndex("SERIALNUMBER");
        int photoUrlIdx = cursor.getColumnIndex("PHOTO_URL");
        int smallPhotoUrlIdx = cursor.getColumnIndex("SMALL_PHOTO_URL");

        // moveToNext starts from the cursor's current position. A fresh cursor yields every row;
        // one already moved skips the rows before it.
        while (cursor.moveToNext()) {

            String albumId = cursor.getString(albumIdIdx);
            String photoName = cursor.getString(photoNameIdx);
            String childId = cursor.getString(childIdIdx);
            String electronicId = cursor.getString(electronicIdIdx);
            // Width and height are read as strings, as the bean stores them.
            String photoWith = cursor.getString(photoWithIdx);
            String photoHeight = cursor.getString(photoHeightIdx);
            String serialnumber = cursor.getString(serialnumberIdx);
            String photoUrl = cursor.getString(photoUrlIdx);
            String smallPhotoUrl = cursor.getString(smallPhotoUrlIdx);

            AlbumCalogPhotoBean albumCalogPhotoBean = new AlbumCalogPhotoBean();

            albumCalogPhotoBean.setAlbumId(albumId);
            albumCalogPhotoBean.setPhotoName(photoName);
            albumCalogPhotoBean.setChildId(childId);
            albumCalogPhotoBean.setElectronicId(electronicId);
            albumCalogPhotoBean.setPhotoWith(photoWith);
            albumCalogPhotoBean.setPhotoHeight(photoHeight);
            albumCalogPhotoBean.setSerialNumber(serialnumber);
            albumCalogPhotoBean.setPhotoUrl(photoUrl);
            albumCalogPhotoBean.setSmallPhotoUrl(smallPhotoUrl);
            list.add(albumCalogPhotoBean);
        }
        return list;
    }

    /**
     * 判断表里面是否存在数据
     */
    public static boolean exists(SQLiteDatabase sqlDb, AlbumCalogPhotoBean albumCalogPhotoBean) {

        boolean result = false;
        // Existence is keyed on the small URL within the album, while the update and the replace
        // in saveAlbumPhotoList match on page number.
        Cursor cursor = sqlDb.query(TABLE_NAME, null, "SMALL_PHOTO_URL=? AND ALBUM_ID=?", new String[]{albumCalogPhotoBean.getSmallPhotoUrl(), albumCalogPhotoBean.getAlbumId()}, null, null, null);
        // One matching row is enough; the rest are not read.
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
        // Removes every row but keeps the table, so later saves need no schema step.
        String sql = "delete from " + TABLE_NAME;
        sqlDb.execSQL(sql);
    }

    /**
     * 根据图片的小url删除图片
     */
    public static void deleteBySmallUrl(String smallUrl) {

        SQLiteDatabase sqlDb = DatabaseHelper.getInstance().getWritableDatabase();

        // Not limited to one album: a small URL stored under two albums loses both rows.
        sqlDb.delete(TABLE_NAME, "SMALL_PHOTO_URL=?", new String[]{smallUrl});
    }

}
