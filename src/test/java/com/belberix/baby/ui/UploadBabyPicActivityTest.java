/*
 * Covers the face-photo upload shown right after registration. A picture from the phone's album is
 * cropped, uploaded, and then leads on to the main screen. A file that does not decode gives the
 * failure toast and leaves the screen open. The first test seeds settings the way registration
 * leaves them: phone, encrypted password and uploadPic "1". Afterwards it expects isLogin "true"
 * and uploadPic "0", which the next launcher start uses to log in by itself.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The face photo right after registration, from the phone's pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadBabyPicActivityTest {
    private static final String MAIN = "com.belberix.baby.ui.MainActivity";

    @Test
    public void pictureFromAlbumIsCroppedUploadedAndLogsIn() {
        Phone.cms();
        Phone phone = new Phone(false);
        // as registration leaves the settings; the phone holds a picture of the child
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("phone_num", "13800000001").putString("phone_psw", AESUtil.encryptHex("123456", LoginActivity.APPL_LOGIN_KEY_SECRET)).putString("uploadPic", "1").commit();
        // Phone.photos(1) gives paths of pictures on the phone, and the picker lists each one by
        // its file name.
        String picture = new File(Phone.photos(1).get(0)).getName();

        phone.launch(".ui.UploadBabyPicActivity");
        phone.tap("localAlbumIV");
        phone.tap(picture);
        assertEquals("上传成功。", ShadowToast.getTextOfLatestToast());
        // The server keeps uploaded bytes in files under the key that the user's childPicture
        // holds.
        byte[] face = Cms.get().files.get(Cms.get().user("13800000001").get("childPicture").getAsString());
        Bitmap stored = BitmapFactory.decodeByteArray(face, 0, face.length);
        // 800 × 800 shows the picture was cropped to that square before upload, whatever its
        // original size.
        assertEquals(800, stored.getWidth());
        assertEquals(800, stored.getHeight());

        // The move to the main screen comes after a delay, so three seconds pass before started is
        // checked.
        phone.waitFor(3000);
        assertTrue(phone.started.contains(MAIN));
        assertEquals("true", prefs.getString("isLogin", null));
        assertEquals("0", prefs.getString("uploadPic", null));
        // the next start logs in with the saved phone and password
        int starts = phone.started.size();
        phone.launch("");
        phone.waitFor(500);
        assertEquals(MAIN, phone.started.get(phone.started.size() - 1));
        // More than one new start means the launcher ran and then started the main screen by
        // itself.
        assertTrue(phone.started.size() > starts + 1);
    }

    /** A picture on the phone that does not decode fails the upload instead of stopping the app. */
    @Test
    public void unreadablePictureFailsTheUpload() throws Exception {
        Phone.cms();
        Phone phone = new Phone(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").commit();
        // The file goes in the public Pictures folder, so the picker lists it, but its bytes are
        // text, not an image.
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.jpg");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        phone.launch(".ui.UploadBabyPicActivity");
        phone.tap("localAlbumIV");
        phone.tap("broken.jpg");
        assertEquals("上传失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
        // The screen stays on top, so a decode failure neither finishes it nor stops the app.
        assertTrue(phone.top() instanceof UploadBabyPicActivity);
    }
}
