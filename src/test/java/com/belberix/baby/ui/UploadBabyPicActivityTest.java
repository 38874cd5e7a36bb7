package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** J6: the face photo right after registration, from the phone's pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadBabyPicActivityTest {
    private static final String MAIN = "com.belberix.baby.ui.MainActivity";

    @Test
    public void pictureFromAlbumIsCroppedUploadedAndLogsIn() throws Exception {
        Phone.cms();
        Phone phone = new Phone(false);
        // as registration leaves the settings; the phone holds a picture of the child
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
        prefs.edit().putString("phone_num", "13800000001").putString("phone_psw", "123456").putString("uploadPic", "1").commit();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap picture = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        FileOutputStream out = new FileOutputStream(new File(dir, "baby.jpg"));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        phone.launch(".ui.UploadBabyPicActivity");
        phone.tap("localAlbumIV");
        phone.tap("baby.jpg");
        assertEquals("上传成功。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        byte[] face = Cms.get().files.get(Cms.get().user("13800000001").get("childPicture").getAsString());
        Bitmap stored = BitmapFactory.decodeByteArray(face, 0, face.length);
        assertEquals(800, stored.getWidth());
        assertEquals(800, stored.getHeight());

        phone.waitFor(3000);
        assertTrue(phone.started.contains(MAIN));
        assertEquals("true", prefs.getString("isLogin", null));
        assertEquals("0", prefs.getString("uploadPic", null));
        // J1: the next start logs in with the saved phone and password
        int starts = phone.started.size();
        phone.launch("");
        phone.waitFor(500);
        assertEquals(MAIN, phone.started.get(phone.started.size() - 1));
        assertTrue(phone.started.size() > starts + 1);
    }
}
