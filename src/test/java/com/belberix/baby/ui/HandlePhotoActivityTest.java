/*
 * Drives the photo editor through a simulated phone against a local content server, tapping its
 * menus and comparing the bitmap in the photo view before and after each step. openEditor stores a
 * logged-in parent in the settings, launches the editor on one album picture and polls until that
 * picture has loaded. shown reads the current bitmap, and changed waits out the processing dialog,
 * asserts the bitmap moved on and returns a copy to serve as the next baseline. The save tests
 * mark an album order paid in the server data, then read the resulting album page back through
 * page.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.cms.Orders;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.fragment.RealtimeMonitorFragmentTest;
import com.belberix.baby.util.ImageHelper;
import com.belberix.baby.util.SharePreferenceUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandlePhotoActivityTest {
    /**
     * Fields are initialised in declaration order, so Phone.cms() has run before this Phone is
     * built; the tests change this server's files, endpoints and orders directly.
     */
    private final Cms cms = Phone.cms();
    private final Phone phone = new Phone(false);

    /** The editor as the page choice opens it for the logged-in parent: picture 105 of album 101, for page 5 (position 4). */
    private void openEditor() {
        SharePreferenceUtil share = SharePreferenceUtil.getInstance();
        // getSpf binds the helper to the "settings" file before the putString calls that follow
        // it.
        share.getSpf(RuntimeEnvironment.getApplication(), "settings");
        share.putString("phone_num", "13800000001");
        share.putString("userType", "1");
        // The extras string carries the position as an int, the phone number and album id as
        // strings, and the picture entity as JSON whose large image URL is pic-5.jpg on the
        // server.
        phone.launch(".ui.HandlePhotoActivity", "position:int=4;phone_num=13800000001;albumId=101;"
                + "imageEntity:com.belberix.baby.bean.ImageEntity={\"largeImgUrl\":\"" + cms.fileUrl("pic-5.jpg")
                + "\",\"pictureId\":\"105\"}");
        // Polls for at most 50 × 100 ms, about five seconds; if the picture never arrives, shown()
        // is still null and the width check fails with a NullPointerException.
        for (int i = 0; i < 50 && shown() == null; i++) {
            phone.waitFor(100);
        }
        assertEquals(320, shown().getWidth());
    }

    private Bitmap shown() {
        Drawable d = ((ImageView) phone.find("photo")).getDrawable();
        // Null while the view is empty or holds a drawable that is not a BitmapDrawable, which is
        // the condition the loading loops poll on.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Waits for the processing dialog and checks the picture on screen differs from before. */
    private Bitmap changed(Bitmap before) {
        // Stops as soon as no dialog is showing, or after about five seconds; the comparison runs
        // either way.
        for (int i = 0; i < 50 && phone.dialog() != null; i++) {
            phone.waitFor(100);
        }
        Bitmap now = shown();
        // sameAs compares size, config and every pixel, so a change in any single pixel passes.
        assertFalse(before.sameAs(now));
        // The copy freezes this state so the next comparison has a fixed baseline even if the
        // view's bitmap is changed later.
        return now.copy(now.getConfig(), false);
    }

    /** Blur, light, nostalgic, brightness and a frame of the picture's orientation each change the picture. */
    @Test
    public void effectsAdjustmentsAndFramesChangeThePicture() {
        openEditor();
        // ARGB_8888 copy taken before any edit, so later pixel comparisons use one known format.
        Bitmap b = shown().copy(Bitmap.Config.ARGB_8888, false);
        phone.tap("特效");
        phone.tap("虚化");
        // The touch at 10% across and 10% down places the blur's sharp circle near the top-left
        // corner.
        phone.touch("photo", 0.1f, 0.1f);
        b = changed(b);
        // Each effect is confirmed before the next one, so every comparison starts from the
        // previous confirmed result.
        phone.tap("ll_sure");
        phone.tap("光照");
        b = changed(b);
        phone.tap("ll_sure");
        phone.tap("怀旧");
        b = changed(b);
        phone.tap("ll_sure");
        // Leaves the effects menu before the adjust menu is opened.
        phone.tap("back_left");
        phone.tap("调节");
        // Moving the shared bar to 70% of its width is the brightness step.
        phone.touch("seekBar", 0.7f, 0.5f);
        b = changed(b);
        phone.tap("iv_tiaojie_sure");
        phone.tap("相框");
        // the stand-in's two landscape frames, not the built-in list
        assertEquals(2, ((RecyclerView) phone.find("my_recycler_view")).getAdapter().getItemCount());
        // Picking the first frame applies it, and changed waits for the framing to finish.
        phone.item("my_recycler_view", 0);
        Bitmap framed = changed(b);
        phone.tap("ll_addxiangkuang_sure");
        // Confirming must keep exactly the framed result on screen.
        assertTrue(framed.sameAs(shown()));
        // a border around the picture, whose middle shows through
        assertNotEquals(b.getPixel(5, 5), framed.getPixel(5, 5));
        // (160,120) is the middle of the 320-wide picture, which the frame must leave untouched.
        assertEquals(b.getPixel(160, 120), framed.getPixel(160, 120));
    }

    /** Each adjustment keeps its bar position, and the reopened menu drives brightness alone on what was confirmed. */
    @Test
    public void adjustmentsKeepTheirBarAndStartAfreshWhenReopened() {
        openEditor();
        Bitmap b = shown().copy(Bitmap.Config.ARGB_8888, false);
        // One SeekBar serves every adjustment, so its progress has to follow whichever adjustment
        // is selected.
        SeekBar bar = (SeekBar) phone.find("seekBar");
        phone.tap("调节");
        phone.tap("ll_duibidu");
        phone.touch("seekBar", 0.9f, 0.5f);
        // Kept so the bar's position can be checked after switching away and back.
        int hue = bar.getProgress();
        // the hue turns every colour axis, blue too
        assertNotEquals(Color.blue(b.getPixel(5, 5)), Color.blue(changed(b).getPixel(5, 5)));
        phone.tap("ll_liangdu");
        phone.touch("seekBar", 0.7f, 0.5f);
        b = changed(b);
        phone.tap("ll_duibidu");
        // Returning to the first adjustment restores its own progress, and switching by itself
        // leaves the picture unchanged.
        assertEquals(hue, bar.getProgress());
        assertTrue(b.sameAs(shown()));
        phone.tap("ll_baohedu");
        phone.touch("seekBar", 0.2f, 0.5f);
        b = changed(b);
        // Confirms the three adjustments into b before the menu is reopened.
        phone.tap("iv_tiaojie_sure");
        phone.tap("调节");
        phone.touch("seekBar", 0.3f, 0.5f);
        // The reopened bar must start from the confirmed bitmap: the result equals
        // handleImageEffect on b with the other two values fixed at 0 and 1, and only progress/127
        // taken from the bar.
        assertTrue(ImageHelper.handleImageEffect(b, 0, 1, bar.getProgress() / 127f).sameAs(shown()));
    }

    /** An effect left with back can be applied again, and a cancelled one is not what the adjust menu confirms. */
    @Test
    public void discardedEffectsLeaveNothingBehind() {
        openEditor();
        Bitmap b = shown().copy(Bitmap.Config.ARGB_8888, false);
        phone.tap("特效");
        phone.tap("怀旧");
        changed(b);
        // Back reaches the editor as a raw key event, and the effect preview must be dropped so
        // the original returns.
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.settle();
        assertTrue(b.sameAs(shown()));
        // The same effect applies again after back, which changed proves against the original.
        phone.tap("怀旧");
        changed(b);
        // Cancelling this time instead of confirming.
        phone.tap("ll_qiut");
        phone.tap("back_left");
        phone.tap("调节");
        // Confirming the adjust menu without moving the bar must still show the untouched
        // original, so nothing from the cancelled effect survived.
        phone.tap("iv_tiaojie_sure");
        assertTrue(b.sameAs(shown()));
    }

    /** A blur after nostalgic starts from the picture with the adjustment confirmed since. */
    @Test
    public void blurKeepsEditsConfirmedAfterAnEffect() {
        openEditor();
        Bitmap b = shown().copy(Bitmap.Config.ARGB_8888, false);
        phone.tap("特效");
        phone.tap("怀旧");
        Bitmap old = changed(b);
        phone.tap("ll_sure");
        phone.tap("back_left");
        phone.tap("调节");
        phone.touch("seekBar", 0.9f, 0.5f);
        // The baseline is the nostalgic result, so this checks the adjustment is applied on top of
        // it.
        b = changed(old);
        phone.tap("iv_tiaojie_sure");
        phone.tap("特效");
        phone.tap("虚化");
        phone.touch("photo", 0.1f, 0.1f);
        // a corner far from the sharp circle: the blurred picture's own colour
        int blurred = changed(b).getPixel(315, 235), adjusted = b.getPixel(315, 235);
        // A summed channel difference below 12 allows for the blur's averaging; a blur taken from
        // the picture before the confirmed adjustment would not match this closely.
        assertTrue(Math.abs(Color.red(blurred) - Color.red(adjusted)) + Math.abs(Color.green(blurred) - Color.green(adjusted))
                + Math.abs(Color.blue(blurred) - Color.blue(adjusted)) < 12);
    }

    /** A frame whose address answers no picture leaves the picture and the frame list as they were. */
    @Test
    public void frameThatIsNoPictureChangesNothing() {
        // The first landscape frame's file is served as an HTML body, so it cannot be decoded as
        // an image.
        cms.files.put("frame-landscape-1.png", "<html>404</html>".getBytes());
        openEditor();
        Bitmap b = shown().copy(Bitmap.Config.ARGB_8888, false);
        phone.tap("相框");
        phone.item("my_recycler_view", 0);
        for (int i = 0; i < 50 && phone.dialog() != null; i++) {
            phone.waitFor(100);
        }
        // The dialog must close by itself, with the picture unchanged and the frame list still on
        // screen.
        assertNull(phone.dialog());
        assertTrue(b.sameAs(shown()));
        assertTrue(phone.find("my_recycler_view").isShown());
    }

    /** When the server refuses the upload the wait ends with a failure and the editor stays. */
    @Test
    public void refusedUploadEndsTheWait() throws Exception {
        // A paid order for goods 11 lets saving get past the order check.
        Orders.markPaid(RealtimeMonitorFragmentTest.order(cms, "11"));
        // Removing the upload endpoint leaves the server with no answer to the upload; finally
        // puts it back so later tests find it.
        Cms.Endpoint upload = cms.endpoints.remove("singeluploadalbum");
        try {
            openEditor();
            phone.tap("iv_save");
            for (int i = 0; i < 50 && phone.dialog() != null; i++) {
                phone.waitFor(100);
            }
            assertNull(phone.dialog());
            // The failure toast ends the wait, and the editor remains on top.
            assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
            assertTrue(phone.top() instanceof HandlePhotoActivity);
        } finally {
            cms.endpoints.put("singeluploadalbum", upload);
        }
    }

    /** The order check: without a paid album order saving offers the album service and uploads nothing. */
    @Test
    public void saveWithoutAlbumOrderOffersIt() {
        openEditor();
        phone.tap("iv_save");
        // Without a paid order a dialog naming the missing service appears.
        assertTrue(phone.screenText().contains("服务未订购："));
        phone.tap("确定");
        assertTrue(phone.top() instanceof RechargeActivity);
        // The recharge screen is opened for goods type "1", and no page 4 was written.
        assertEquals("1", phone.top().getIntent().getStringExtra("goodtype"));
        assertNull(page("4"));
    }

    /** The order check: with a paid order for the album the edited picture goes onto its page. */
    @Test
    public void saveWithPaidOrderPutsThePictureOnThePage() throws Exception {
        Orders.markPaid(RealtimeMonitorFragmentTest.order(cms, "11"));
        openEditor();
        phone.tap("iv_save");
        // Waits until the editor leaves the top, which is how a completed save shows itself.
        for (int i = 0; i < 50 && phone.top() instanceof HandlePhotoActivity; i++) {
            phone.waitFor(100);
        }
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JsonObject page = page("4");
        assertNotNull(page);
        // The page records the edited picture's id, 105.
        assertEquals("105", page.get("electronicId").getAsString());
        String url = page.get("photoUrl").getAsString();
        // The stored file name is the last path segment of the returned URL; a decoded width of
        // 320 shows the full picture was uploaded as a JPEG.
        byte[] jpeg = cms.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** The page of album 101 with that serial number, as querychildalbumphoto answers it. */
    private JsonObject page(String serialNumber) {
        // The request is answered by calling the endpoint directly, without going through HTTP.
        Cms.Req query = new Cms.Req();
        query.json.addProperty("telephone", "13800000001");
        query.json.addProperty("albumId", "101");
        try {
            for (JsonElement e : cms.endpoints.get("querychildalbumphoto").answer(query).getAsJsonArray("info")) {
                // Serial number "4" is position 4 as launched; null is returned when no entry has
                // the serial number.
                if (e.getAsJsonObject().get("serialNumber").getAsString().equals(serialNumber)) {
                    return e.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            // Wrapped as unchecked so tests can call page without declaring exceptions.
            throw new IllegalStateException(e);
        }
        return null;
    }
}
