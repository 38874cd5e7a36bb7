/*
 * Runs the two-step registration from the login screen against the Cms fake server, which records
 * the SMS code it sends to each phone number. fillIn walks both steps: phone, password, code
 * request and entry, next step, names, then a school and class picked from the server's lists.
 * register adds the final tap. Tests then check where the app landed, the user the server stored,
 * and the settings preferences.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.AESUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Registration in two steps from the login screen, with the SMS code and the school lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterActivity1Test {
    private Phone phone;

    @Before
    public void setUp() {
        // Runs before the Phone is built; its result is not kept, and the tests use Cms.get()
        // later.
        Phone.cms();
        phone = new Phone(false);
        // Every test starts on the login screen, where tv_register begins step one.
        phone.launch(".ui.LoginActivity");
    }

    /** Step one with the code the SMS brought (or another), then step two filled in. */
    private void register(String telephone, boolean rightCode) {
        fillIn(telephone, rightCode);
        phone.tap("register_btn");
    }

    /** Both steps filled in, up to the register button. */
    private void fillIn(String telephone, boolean rightCode) {
        phone.tap("tv_register");
        phone.type("phoneNumberET", telephone);
        phone.type("psw_edit", "abc123");
        phone.tap("tv_verification");
        // The code the fake server sent to this number, read back after tv_verification asked for
        // it.
        String code = Cms.get().smsCodes.get(telephone);
        // A wrong code is the right one plus one, wrapped to six digits: 123456 gives 123457, and
        // 999999 gives 000000.
        phone.type("verificate_edit", rightCode ? code : String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        // Moves on to step two, RegisterActivity2, carrying the phone, password and code.
        phone.tap("next_step");
        phone.type("parent_name_edit", "李雷");
        phone.type("child_name_edit", "李小雷");
        phone.tap("ll_school");
        // Taps by visible text: the school name in its list, then a class of that school.
        phone.tap("彩虹幼儿园");
        phone.tap("ll_class");
        phone.tap("大一班");
    }

    @Test
    public void newUserRegistersAndIsAskedForTheFacePhoto() {
        register("13900000002", true);
        assertTrue(phone.top() instanceof UploadBabyPicActivity);
        JsonObject user = Cms.get().user("13900000002");
        assertEquals("李小雷", user.get("childName").getAsString());
        // The server ids of the chosen school and class, 2 and 21.
        assertEquals("2", user.get("schoolId").getAsString());
        assertEquals("21", user.get("classId").getAsString());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The password is stored as the hex of its AES encryption under LoginActivity's key, equal
        // to encrypting it here.
        assertEquals(AESUtil.encryptHex("abc123", LoginActivity.APPL_LOGIN_KEY_SECRET), prefs.getString("phone_psw", null));
        // uploadPic "1" is set together with the face-photo screen being opened next.
        assertEquals("1", prefs.getString("uploadPic", null));
    }

    /** A 19x number registers; a school without classes takes the class picked before away. */
    @Test
    public void schoolWithoutClassesLeavesNoClass() {
        // A school added with no classes.
        Cms.get().list("schools").add(new JsonParser().parse("{\"schoolId\":\"3\",\"name\":\"新苗幼儿园\",\"parentId\":\"0\"}"));
        fillIn("19900000002", true);
        phone.tap("ll_school");
        phone.tap("新苗幼儿园");
        phone.tap("ll_class");
        // The new school's class list is empty; tapping the label text closes the picker with
        // nothing chosen.
        assertFalse(phone.screenText().contains("大一班"));
        phone.tap("宝宝所在班级");
        phone.tap("register_btn");
        // Registration is refused while the class is missing.
        assertEquals("班级不能为空!", ShadowToast.getTextOfLatestToast());
        phone.tap("ll_school");
        phone.tap("彩虹幼儿园");
        phone.tap("ll_class");
        phone.tap("大一班");
        phone.tap("register_btn");
        assertTrue(phone.top() instanceof UploadBabyPicActivity);
        // Re-picking the first school and its class registers the user with class 21.
        assertEquals("21", Cms.get().user("19900000002").get("classId").getAsString());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        register("13900000002", false);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The app stays on step two and no user is created.
        assertTrue(phone.top() instanceof RegisterActivity2);
        assertNull(Cms.get().user("13900000002"));
    }

    @Test
    public void registeredPhoneIsSentToLogin() {
        register("13800000001", true);
        assertEquals("该手机号已经注册，请直接登录！", ShadowToast.getTextOfLatestToast());
        // For an already-registered number the app returns to login, with the number carried over
        // and the password field empty.
        assertTrue(phone.top() instanceof LoginActivity);
        assertEquals("13800000001", ((EditText) phone.find("phoneNumberET")).getText().toString());
        assertEquals("", ((EditText) phone.find("psw_edit")).getText().toString());
    }
}
