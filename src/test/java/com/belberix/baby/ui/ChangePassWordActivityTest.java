/*
 * Walks the forgotten-password flow from the login screen to the reset screen. It requests an SMS
 * code, enters the new password twice and submits, which returns to login with the new password
 * filled in encrypted. Then the old password is refused, the new one logs in, and a fresh launch
 * logs in by itself and reaches the main screen.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belberix.baby.host.Phone;
import com.belberix.baby.util.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is replaced with the SMS code; only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest {
    private static final String MAIN = "com.belberix.baby.ui.MainActivity";

    @Test
    public void forgottenPasswordIsReplaced() {
        Phone.cms();
        Phone phone = new Phone(false);
        phone.launch(".ui.LoginActivity");
        phone.tap("tv_forget_psw");
        assertEquals("忘记密码", ((TextView) phone.find("tv_title")).getText().toString());
        phone.type("phoneNumberET", "13800000001");
        phone.tap("tv_verification");
        phone.type("passwordET", "654321");
        phone.type("passwordETagain", "654321");
        // Fills the verification code field with the code the server sent by SMS.
        phone.step("sms:verificate_edit");
        phone.tap("change_btn");
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof LoginActivity);
        // The login screen holds the new password AES-encrypted under LoginActivity's key and
        // hex-encoded, not in plain text.
        assertEquals(AESUtil.encryptHex("654321", LoginActivity.APPL_LOGIN_KEY_SECRET), ((EditText) phone.find("psw_edit")).getText().toString());

        phone.type("psw_edit", "123456");
        phone.tap("loginButton");
        assertEquals("账号或密码错误!", ShadowToast.getTextOfLatestToast());
        phone.type("psw_edit", "654321");
        phone.tap("loginButton");
        assertTrue(phone.started.contains(MAIN));
        // the next start logs in with the new password
        int starts = phone.started.size();
        phone.launch("");
        phone.waitFor(500);
        assertEquals(MAIN, phone.started.get(phone.started.size() - 1));
        // At least two starts follow the launch, the last of them the main screen.
        assertTrue(phone.started.size() > starts + 1);
    }
}
