/*
 * Tests the login screen against the server's seeded parent account by typing into the phone and
 * password fields and tapping login. Results are read from the phone's list of started activity
 * names, the latest toast and the "settings" preferences. setUp calls Phone.cms() before creating
 * a fresh Phone for each test.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.AESUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MAIN = "com.belberix.baby.ui.MainActivity";
    private Phone phone;

    @Before
    public void setUp() {
        // The return value is unused; the call only has to happen before the Phone is created.
        Phone.cms();
        phone = new Phone(false);
    }

    private void login(String telephone, String password) {
        phone.type("phoneNumberET", telephone);
        phone.type("psw_edit", password);
        phone.tap("loginButton");
    }

    /** The seeded parent logs in; the main screen opens and the login is remembered. */
    @Test
    public void rightPasswordOpensMainAndStoresLogin() {
        phone.launch(".ui.LoginActivity");
        login("13800000001", "123456");
        // started holds the class names of launched activities, so a successful login shows up as
        // MainActivity in it.
        assertTrue(phone.started.contains(MAIN));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertEquals("true", prefs.getString("isLogin", null));
        assertEquals("1", prefs.getString("userType", null));
        assertEquals("0", prefs.getString("viewMonitor", null));
        // only the encrypted form is kept; the login screen fills it in and logs in with it again
        assertEquals(AESUtil.encryptHex("123456", LoginActivity.APPL_LOGIN_KEY_SECRET), prefs.getString("phone_psw", null));
        phone.launch(".ui.LoginActivity");
        // With nothing typed, login must use the stored number and encrypted password, which
        // produces a second start of MainActivity.
        phone.tap("loginButton");
        assertEquals(2, Collections.frequency(phone.started, MAIN));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        phone.launch(".ui.LoginActivity");
        login("13800000001", "654321");
        assertEquals("账号或密码错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof LoginActivity);
        assertFalse(phone.started.contains(MAIN));
    }

    /** The checks made before anything is sent. */
    @Test
    public void localChecksStopTheLogin() {
        phone.launch(".ui.LoginActivity");
        // Each call breaks one rule in turn: an empty number, a number in the wrong format, then a
        // password of five characters when at least six are needed.
        login("", "123456");
        assertEquals("手机号或密码不能为空!", ShadowToast.getTextOfLatestToast());
        login("12800000001", "123456");
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        login("13800000001", "12345");
        assertEquals("密码不能少于6位!", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.started.contains(MAIN));
    }

    /** A newer version on the server is offered on the login screen and opens the update screen. */
    @Test
    public void newerVersionIsOfferedOnLogin() {
        // Raising the server's update version code to "2" is what makes the login screen show the
        // update offer.
        Cms.get().data.getAsJsonObject("update").addProperty("versioncode", "2");
        phone.launch(".ui.LoginActivity");
        assertTrue(phone.screenText().contains("发现新版本"));
        phone.tap("立即更新");
        assertTrue(phone.top() instanceof UpdateActivity);
    }
}
