/*
 * Checks the face-photo screen. Tapping the camera button uploads a photo, gives the user's
 * childPicture on the server a new stored file and toasts success while the screen stays. When the
 * server's upload endpoint throws, the toast reports failure instead. Both tests store the user's
 * phone number in the "settings" preferences before launching.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A new face photo taken with the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureUploadImageActivityTest {

    @Test
    public void photoFromCameraIsUploaded() {
        Phone.cms();
        Phone phone = new Phone(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").commit();
        // The picture key before the upload, so the test can tell a new one was stored.
        String before = Cms.get().user("13800000001").get("childPicture").getAsString();
        phone.launch(".ui.CaptureUploadImageActivity");
        phone.tap("takePhotoIV");
        assertEquals("上传完毕", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof CaptureUploadImageActivity);
        String after = Cms.get().user("13800000001").get("childPicture").getAsString();
        // The new key differs from the old one and names a file the server holds.
        assertTrue(!after.equals(before) && Cms.get().files.containsKey(after));
    }

    /** An upload the server fails (status 500) is reported as failed, not as done. */
    @Test
    public void serverErrorIsReportedAsFailure() {
        Phone.cms();
        Phone phone = new Phone(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").commit();
        Cms.Endpoint upload = Cms.get().endpoints.get("uploadpicture");
        // An endpoint that throws on every request.
        Cms.get().endpoints.put("uploadpicture", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                throw new IllegalStateException("storage unavailable");
            }
        });
        try {
            phone.launch(".ui.CaptureUploadImageActivity");
            phone.tap("takePhotoIV");
            assertEquals("上传失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally because the endpoints map belongs to the shared server object
            // from Cms.get() and would otherwise affect later tests.
            Cms.get().endpoints.put("uploadpicture", upload);
        }
    }
}
