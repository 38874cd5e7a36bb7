/*
 * Exercises the album tab of the main screen: catalog pictures, the scene filter, paged loading up
 * to the last page, pull to reload, uploading phone pictures, the new-picture notice and badge,
 * and the path from a picture to the editor. The rest checks that answers arriving after the scene
 * changes or a screen closes neither mix lists nor crash. JUnit builds a new instance per test, so
 * the Cms, the Phone and both latches are fresh each time. hold and answerOnceClosed replace one
 * endpoint and return the original, which each test puts back in finally.
 */
package com.belberix.baby.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belberix.baby.bean.ImageEntity;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.ui.HandlePhotoActivity;
import com.belberix.baby.ui.PhotoviewActivity;
import com.belberix.baby.ui.SelectActivity;
import com.belberix.baby.util.SharePreferenceUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverFragmentTest {
    /**
     * Phone.cms() runs in the field initializer, before the Phone on the next line, keeping the
     * order the other tests use.
     */
    private final Cms cms = Phone.cms();
    private final Phone phone = new Phone(false);

    /** The settings as login and an earlier poll leave them: the seeded parent, whose child had 44 pictures. */
    @Before
    public void loggedIn() {
        // getSpf with "settings" comes before the puts, so they land in the preferences the
        // screens read.
        SharePreferenceUtil share = SharePreferenceUtil.getInstance();
        share.getSpf(RuntimeEnvironment.getApplication(), "settings");
        share.putString("phone_num", "13800000001");
        share.putString("userType", "1");
        share.putString("viewMonitor", "0");
        share.putString("totalImgNumber", "44");
    }

    @After
    public void close() {
        // Closes screens one at a time, letting each close settle, until the stack is empty, so
        // later answers find no open screen.
        while (phone.top() != null) {
            phone.top().finish();
            phone.settle();
        }
    }

    /**
     * held opens when a slow request reaches the endpoint, and released lets it answer. Each opens
     * once, so every test gets one slow request.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch released = new CountDownLatch(1);

    /** The CMS stand-in answers endpoint name's requests whose field equals value only once released (a slow network). */
    private Cms.Endpoint hold(final String name, final String field, final String value) {
        final Cms.Endpoint real = cms.endpoints.get(name);
        cms.endpoints.put(name, new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) throws Exception {
                // Only requests whose field matches wait, and all others are answered at once.
                if (req.get(field).equals(value)) {
                    held.countDown();
                    // The 10 s bound keeps a request from waiting forever. After a timeout it
                    // answers anyway.
                    released.await(10, TimeUnit.SECONDS);
                }
                return real.answer(req);
            }
        });
        // The original is returned so the caller can restore it.
        return real;
    }

    /** The CMS stand-in answers endpoint name only once the phone's screens are all closed (a slow network). */
    private Cms.Endpoint answerOnceClosed(final String name) {
        final Cms.Endpoint real = cms.endpoints.get(name);
        cms.endpoints.put(name, new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) throws Exception {
                // Polls up to 1000 × 10 ms, ten seconds, for every screen to close, and then
                // answers anyway.
                for (int i = 0; i < 1000 && !phone.stack.isEmpty(); i++) {
                    Thread.sleep(10);
                }
                return real.answer(req);
            }
        });
        return real;
    }

    /** The main screen on its album tab, once the first page has come. */
    private void openAlbum() {
        phone.launch(".ui.MainActivity");
        // The tab is picked by its visible text.
        phone.tap("相册");
        phone.waitFor(500);
        // The first page holds 32 pictures.
        waitForCount(32);
    }

    private GridView grid() {
        return (GridView) phone.find("gridView");
    }

    private void waitForCount(int n) {
        // The adapter is null until the first answer, so both are checked, for up to five seconds.
        for (int i = 0; i < 50 && (grid().getAdapter() == null || grid().getCount() != n); i++) {
            phone.waitFor(100);
        }
        assertEquals(n, grid().getCount());
    }

    /** The catalog's pictures; a scene narrows them; the end of the grid loads the next page up to the last; a pull reloads page 1. */
    @Test
    public void albumFiltersPagesToTheEndAndReloads() {
        openAlbum();
        assertEquals("2026秋季成长相册", ((TextView) phone.find("tv_time")).getText().toString());
        phone.tap("ll_locate");
        // The 操场 scene narrows the grid to 12, and 场景 brings back all 32.
        phone.tap("操场");
        waitForCount(12);
        phone.tap("ll_locate");
        phone.tap("场景");
        waitForCount(32);

        // Swiping from 90% to 10% of the height scrolls toward the end, and the loop repeats until
        // page 2 adds its 4: 32 + 4 = 36.
        for (int i = 0; i < 5 && grid().getCount() == 32; i++) {
            phone.touch("gridView", 0.5f, 0.9f, 0.5f, 0.1f);
            phone.waitFor(1000);
        }
        assertEquals(36, grid().getCount());
        // At the end, more swipes bring only the last-page toast, and the count stays 36.
        for (int i = 0; i < 5 && !"已经到最后一页了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            phone.touch("gridView", 0.5f, 0.9f, 0.5f, 0.1f);
            phone.waitFor(1000);
        }
        assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(36, grid().getCount());

        // Swiping down until the grid cannot scroll up reaches the top. The one extra pull there
        // reloads page 1, back to 32.
        for (int i = 0; i < 5 && grid().canScrollVertically(-1); i++) {
            phone.touch("gridView", 0.5f, 0.1f, 0.5f, 0.9f);
            phone.waitFor(1000);
        }
        phone.touch("gridView", 0.5f, 0.1f, 0.5f, 0.9f);
        waitForCount(32);
    }

    /** "add" opens the picker; the chosen phone pictures go up into the album and show first. */
    @Test
    public void chosenPhonePicturesAreUploadedAndShown() throws Exception {
        List<String> photos = Phone.photos(2);
        openAlbum();
        phone.tap("ll_addlocale"); // the system asks for the pictures permission, the user allows
        phone.tap(new File(photos.get(0)).getName());
        phone.tap(new File(photos.get(1)).getName());
        // button1 is the dialog's positive button, which confirms the picks.
        phone.tap("button1");
        // Uploaded pictures show first, so waiting for an upload URL at position 1 means both have
        // arrived.
        for (int i = 0; i < 50 && !String.valueOf(grid().getItemAtPosition(1)).contains("/upload-"); i++) {
            phone.waitFor(100);
        }
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        byte[] first = Files.readAllBytes(new File(photos.get(0)).toPath());
        byte[] second = Files.readAllBytes(new File(photos.get(1)).toPath());
        for (int i = 0; i < 2; i++) {
            String url = String.valueOf(grid().getItemAtPosition(i));
            // The last path segment of the URL is the key in cms.files. Either source may match,
            // because the two may show in either order.
            byte[] sent = cms.files.get(url.substring(url.lastIndexOf('/') + 1));
            assertTrue(Arrays.equals(first, sent) || Arrays.equals(second, sent));
        }
        // The newest entry heads the server's pictures list and carries the album catalog id 101.
        assertEquals("101", cms.list("pictures").get(0).getAsJsonObject().get("albumCatalogId").getAsString());
    }

    /** A new picture on the server brings the notice and the album tab's badge; opening a picture clears the badge. */
    @Test
    public void newPictureBringsNoticeAndBadgeUntilOneIsOpened() {
        // A copy with a new pictureId 199 leaves the server one picture ahead of what the app has
        // shown.
        JsonObject picture = cms.list("pictures").get(0).getAsJsonObject().deepCopy();
        picture.addProperty("pictureId", "199");
        cms.list("pictures").add(picture);
        openAlbum();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // the poll runs on its own timer, 5 s after the main screen came up
        for (long end = System.currentTimeMillis() + 15000; shadowOf(nm).getAllNotifications().isEmpty()
                && System.currentTimeMillis() < end; ) {
            phone.waitFor(100);
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有新下发的图片", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Index 1 is the album tab's badge.
        TextView badge = ((CommonTabLayout) phone.find("tl")).getMsgView(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        waitForCount(32);
        // Opening any picture clears the badge.
        phone.item("gridView", 0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** A tapped picture opens full screen; "放入相册" shows the album's pages; a page opens the editor on it. */
    @Test
    public void tappedPictureGoesThroughThePagesToTheEditor() {
        openAlbum();
        phone.item("gridView", 0);
        assertTrue(phone.top() instanceof PhotoviewActivity);
        assertEquals("2026秋季成长相册", ((TextView) phone.find("tv_title")).getText().toString());
        phone.tap("tv_select");
        assertTrue(phone.top() instanceof SelectActivity);
        waitForCount(12);
        // In the seeded album, page 2 already has a photo and page 3 is empty, and the empty one
        // is tapped next.
        assertFalse(grid().getItemAtPosition(2) == null);
        assertTrue(grid().getItemAtPosition(3) == null);

        phone.item("gridView", 3);
        assertTrue(phone.top() instanceof HandlePhotoActivity);
        assertEquals(3, phone.top().getIntent().getIntExtra("position", -1));
        assertEquals("101", phone.top().getIntent().getStringExtra("albumId"));
        // The editor gets the page position, the album id and the tapped picture's entity, all
        // from the seeded data.
        assertEquals("101", ((ImageEntity) phone.top().getIntent().getSerializableExtra("imageEntity")).getPictureId());
    }

    /** A scene chosen while another scene's page is still loading shows the chosen scene's pictures only. */
    @Test
    public void sceneChangedWhileLoadingShowsTheNewScene() throws Exception {
        openAlbum();
        // The request for scene 2 is held, which assumes spinner index 2 sends locate "2".
        Cms.Endpoint real = hold("previewpicture", "locate", "2");
        try {
            Spinner scenes = (Spinner) phone.find("sp_locate");
            // Idling the main looper runs the selection listener, which sends the request.
            scenes.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            // Waiting here makes sure the scene 2 request is pending before the scene changes
            // back.
            assertTrue(held.await(5, TimeUnit.SECONDS));
            // Index 0 is chosen while scene 2 is still pending, so when the late scene 2 answer
            // comes it must not replace the 32.
            scenes.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The release sits in finally so the request thread is never left waiting, even when
            // an assertion fails.
            released.countDown();
            cms.endpoints.put("previewpicture", real);
        }
        // Settling after the release lets the late answer be handled before the count is read.
        phone.settle();
        assertEquals(32, grid().getCount());
    }

    /** The main screen closed while a page is loading: its answer comes to nothing, no crash. */
    @Test
    public void pageAnsweredAfterTheScreenClosed() throws Exception {
        openAlbum();
        Cms.Endpoint real = hold("previewpicture", "locate", "2");
        try {
            ((Spinner) phone.find("sp_locate")).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(held.await(5, TimeUnit.SECONDS));
            // The main screen closes while the page is held, and the release afterwards delivers
            // the answer to a closed screen.
            phone.top().finish();
            phone.settle();
            released.countDown();
            phone.waitFor(1000);
            assertNull(phone.top());
        } finally {
            // Counting down a second time does nothing, because the latch is already open.
            released.countDown();
            cms.endpoints.put("previewpicture", real);
        }
    }

    /** The main screen closed before the album list and the filter values came: their answers come to nothing, no crash. */
    @Test
    public void firstAnswersAfterTheScreenClosed() {
        // Both first requests wait until the stack is empty, so their answers reach a main screen
        // that has already closed.
        Cms.Endpoint catalog = answerOnceClosed("albumcataloglist");
        Cms.Endpoint values = answerOnceClosed("getenumbaseinfo");
        try {
            phone.launch(".ui.MainActivity");
            phone.top().finish();
            phone.settle();
            phone.waitFor(1000);
            assertNull(phone.top());
        } finally {
            cms.endpoints.put("albumcataloglist", catalog);
            cms.endpoints.put("getenumbaseinfo", values);
        }
    }

    /** A later page that fails is told as such, and the next scroll to the end loads it. */
    @Test
    public void failedLaterPageIsLoadedOnTheNextScroll() {
        openAlbum();
        final Cms.Endpoint real = cms.endpoints.get("previewpicture");
        cms.endpoints.put("previewpicture", new Cms.Endpoint() {
            boolean failed;

            @Override
            public JsonObject answer(Cms.Req req) throws Exception {
                // Only the first page 2 request fails, and the flag lets the retry get the real
                // answer.
                if (req.get("currentPage").equals("2") && !failed) {
                    failed = true;
                    return new JsonObject(); // a reply the app cannot read
                }
                return real.answer(req);
            }
        });
        try {
            for (int i = 0; i < 5 && !"连接服务失败!".equals(ShadowToast.getTextOfLatestToast()); i++) {
                phone.touch("gridView", 0.5f, 0.9f, 0.5f, 0.1f);
                phone.waitFor(1000);
            }
            // The unreadable reply is reported as a lost connection, as on the page-selection
            // screen.
            assertEquals("连接服务失败!", ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 5 && grid().getCount() == 32; i++) {
                phone.touch("gridView", 0.5f, 0.9f, 0.5f, 0.1f);
                phone.waitFor(1000);
            }
            // The next swipes to the end request page 2 again and reach 36.
            assertEquals(36, grid().getCount());
        } finally {
            cms.endpoints.put("previewpicture", real);
        }
    }

    /** An upload the server answers with an error status ends its progress dialog and is told failed. */
    @Test
    public void uploadErrorStatusEndsTheDialog() {
        List<String> photos = Phone.photos(1);
        openAlbum();
        final Cms.Endpoint real = cms.endpoints.get("captureuploadimage");
        cms.endpoints.put("captureuploadimage", new Cms.Endpoint() {
            @Override
            public JsonObject answer(Cms.Req req) {
                throw new IllegalStateException("disk full"); // the stand-in answers 500
            }
        });
        try {
            phone.tap("ll_addlocale");
            phone.tap(new File(photos.get(0)).getName());
            phone.tap("button1");
            for (int i = 0; i < 50 && !"上传失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
                phone.waitFor(100);
            }
            assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
            // No dialog is left open: the error status ended the progress dialog.
            assertNull(phone.dialog());
        } finally {
            cms.endpoints.put("captureuploadimage", real);
        }
    }

    /** The album's screen closed while an upload is under way: the upload's answer comes to nothing, no crash. */
    @Test
    public void uploadAnsweredAfterTheScreenClosed() throws Exception {
        List<String> photos = Phone.photos(1);
        openAlbum();
        // The array lets the handler record a crash on any thread for the assertion below.
        final Throwable[] crash = new Throwable[1];
        // The previous handler is kept and restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        // Upload requests for catalog 101 wait until released, so the screen can close first.
        Cms.Endpoint real = hold("captureuploadimage", "albumCatalogId", "101");
        try {
            phone.tap("ll_addlocale");
            phone.tap(new File(photos.get(0)).getName());
            phone.tap("button1");
            assertTrue(held.await(5, TimeUnit.SECONDS));
            phone.top().finish();
            phone.settle();
            released.countDown();
            phone.waitFor(1000);
            // No thread threw once the held upload was answered after the close.
            assertNull(crash[0]);
        } finally {
            released.countDown();
            cms.endpoints.put("captureuploadimage", real);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
