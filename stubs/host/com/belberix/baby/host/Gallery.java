package com.belberix.baby.host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Host part, not app code: what a phone has and Robolectric lacks for pictures. The media store's
 * images ("media" provider): the picture files under the external storage's Pictures and DCIM
 * folders, newest first, each with its _data path; an inserted entry is a new file under
 * DCIM/Camera. And the camera app: ACTION_IMAGE_CAPTURE takes a photo into EXTRA_OUTPUT.
 */
public class Gallery extends ContentProvider {
    private final List<String> paths = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The picture files on the device, each kept at the id it was first seen with (index + 1). */
    private void scan(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                scan(files[i]);
            } else if (files[i].getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)") && !paths.contains(files[i].getPath())) {
                paths.add(files[i].getPath());
            }
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor c = new MatrixCursor(columns);
        // The selection, args and sort arguments are ignored in this stub, unlike the platform's
        // media provider, which filters and orders rows by them; rows here always come newest
        // first.
        long one = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : -1;
        for (int i = paths.size() - 1; i >= 0; i--) {
            File f = new File(paths.get(i));
            if ((one < 0 && f.length() > 0) || one == i + 1) {
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    row[k] = columns[k].equals(MediaStore.Images.Media.DATA) ? f.getPath()
                            : columns[k].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1) : f.lastModified() / 1000;
                }
                c.addRow(row);
            }
        }
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The ContentValues are ignored: the new entry is always DCIM/Camera/IMG_<n>.jpg, whereas
        // the platform builds the entry from the display name and other columns in them.
        paths.add(new File(dir, "IMG_" + (paths.size() + 1) + ".jpg").getPath());
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int i = (int) ContentUris.parseId(uri) - 1;
        return i >= 0 && i < paths.size() && new File(paths.get(i)).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports no rows, unlike the platform's provider, which updates the
        // matching entries.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // This type is the same for every URI, PNGs included, whereas the platform gives each
        // entry its own type.
        return "image/jpeg";
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = new File(paths.get((int) ContentUris.parseId(uri) - 1));
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    /** The camera app: a photo (a child's face on a coloured ground) written to the intent's EXTRA_OUTPUT. */
    static int camera(Context context, Intent intent) {
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.rgb(0x9C, 0xCC, 0x65));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(0xFF, 0xDB, 0xAC));
        c.drawCircle(600, 800, 360, p);
        p.setColor(Color.DKGRAY);
        c.drawCircle(470, 700, 40, p);
        c.drawCircle(730, 700, 40, p);
        c.drawRect(500, 960, 700, 990, p);
        try {
            OutputStream out = context.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return Activity.RESULT_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return Activity.RESULT_CANCELED;
        }
    }
}
