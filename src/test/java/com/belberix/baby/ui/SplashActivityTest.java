/*
 * Follows the launcher screen's routes after its update check. Without a saved login it goes to
 * login. A valid saved login goes to the main screen, and a stale saved password goes back to
 * login. A versioncode above the installed one opens the update screen. The saved-login tests
 * write the "settings" preferences, with the password encrypted by AESUtil under LoginActivity's
 * key, so the launcher can decrypt it. The download tests read progress, toast and the download
 * folder only after the download's background work has run.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belberix.baby.R;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.AESUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The launcher's routes after the update check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Built fresh in setUp for each test, after Phone.cms().
     */
    private Phone phone;

    @Before
    public void setUp() {
        Phone.cms();
        phone = new Phone(false);
    }

    @Test
    public void withoutSavedLoginGoesToLogin() {
        assertTrue(phone.launch("") instanceof SplashActivity);
        // Three seconds give the update check and the route that follows time to finish before the
        // top screen is read.
        phone.waitFor(3000);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void savedLoginLogsInAutomatically() {
        // The launcher logs in by itself only with isLogin "true", a phone number and a password
        // encrypted with the key it decrypts with.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("isLogin", "true").putString("phone_num", "13800000001")
                .putString("phone_psw", AESUtil.encryptHex("123456", LoginActivity.APPL_LOGIN_KEY_SECRET)).commit();
        phone.launch("");
        phone.waitFor(500);
        // The last entry of started is the most recent start, so the main screen was the
        // launcher's final route.
        assertEquals("com.belberix.baby.ui.MainActivity", phone.started.get(phone.started.size() - 1));
    }

    /** A password changed elsewhere: the saved one fails and the login screen opens. */
    @Test
    public void savedOldPasswordOpensLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("isLogin", "true").putString("phone_num", "13800000001")
                .putString("phone_psw", AESUtil.encryptHex("654321", LoginActivity.APPL_LOGIN_KEY_SECRET)).commit();
        phone.launch("");
        phone.waitFor(500);
        assertEquals("账号或密码错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /**
     * The update screen downloads the package with progress into the download folder; the
     * package is not signed like the installed app, so the check deletes it and no installer opens.
     */
    @Test
    public void newerVersionOpensUpdateScreenAndDownloads() {
        // Setting versioncode "2" in the server's update data makes the offered version newer than
        // the installed "1.0".
        Cms.get().data.getAsJsonObject("update").addProperty("versioncode", "2");
        phone.launch("");
        phone.waitFor(3000);
        assertTrue(phone.top() instanceof UpdateActivity);
        assertEquals("1.0", ((TextView) phone.find("tv_cur_version")).getText().toString());
        phone.tap("ll_download");
        // Progress reaches 100 even though the outcome is a failure, because the package is
        // rejected only after the whole download.
        assertEquals(100, ((ProgressBar) phone.find("pbDownload")).getProgress());
        assertEquals("下载失败，请重试!", ShadowToast.getTextOfLatestToast());
        // The download button is shown again, so the user can retry.
        assertTrue(phone.find("ll_download").isShown());
        File dir = new File(SysConfiguration.getAppDownloadPath());
        // The download folder exists but is empty, which shows the rejected package was deleted.
        assertTrue(dir.isDirectory() && dir.list().length == 0);
        // No ACTION_VIEW start means no installer was asked to open the package.
        assertFalse(phone.started.contains(Intent.ACTION_VIEW));
    }

    /** The phone turns while the package downloads: the turned screen shows the download going on, and its end. */
    @Test
    public void turningThePhoneKeepsTheDownload() {
        Cms.get().data.getAsJsonObject("update").addProperty("versioncode", "2");
        // Background work is held from here on. The update screen's own setup work is released at
        // once, so the screen is ready before the click.
        List<Runnable> held = WonderfulMomentActivityTest.hold();
        ActivityController<UpdateActivity> update = Robolectric.buildActivity(UpdateActivity.class).setup();
        WonderfulMomentActivityTest.release(held);
        update.get().findViewById(R.id.ll_download).performClick();
        // Recreating the screen while the download is still held is a rotation, and the new
        // instance has to take over the running download.
        update.recreate();
        assertEquals(View.VISIBLE, update.get().findViewById(R.id.ll_progress).getVisibility());
        // The held download now runs and posts its end, and the assertions read update.get(), the
        // recreated instance.
        WonderfulMomentActivityTest.release(held);
        assertEquals(100, ((ProgressBar) update.get().findViewById(R.id.pbDownload)).getProgress());
        assertEquals("下载失败，请重试!", ShadowToast.getTextOfLatestToast());
    }
}
