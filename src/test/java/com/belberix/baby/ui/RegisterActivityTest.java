/*
 * Runs the one-page registration screen, launched directly by name, against the Cms fake server.
 * fillInAfterCode completes the form once the code has been requested, and the tests check either
 * the stored user or the refusal.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Registration, the one-page variant, started by name (the form needs a phone's height for its lists). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RegisterActivityTest {

    /** The SMS code, the password, the names, then 阳光幼儿园 and its 中二班, up to the register button. */
    private void fillInAfterCode(Phone phone) {
        // Enters the SMS code the server sent into verificate_edit.
        phone.step("sms:verificate_edit");
        phone.type("psw_edit", "abc123");
        phone.type("parent_name_edit", "韩梅梅");
        phone.type("child_name_edit", "韩小梅");
        phone.tap("ll_school");
        phone.tap("阳光幼儿园");
        phone.tap("ll_class");
        phone.tap("中二班");
    }

    @Test
    public void onePageRegisters() {
        Phone.cms();
        Phone phone = new Phone(false);
        phone.launch(".ui.RegisterActivity");
        phone.type("phoneNumberET", "13900000003");
        phone.tap("tv_verification");
        fillInAfterCode(phone);
        phone.tap("register_btn");
        assertTrue(phone.top() instanceof UploadBabyPicActivity);
        // The class picked in fillInAfterCode is stored as id 12.
        assertEquals("12", Cms.get().user("13900000003").get("classId").getAsString());
    }

    /** A 19x number gets its code; a school without classes takes the class picked before away. */
    @Test
    public void schoolWithoutClassesLeavesNoClass() {
        Phone.cms();
        // Added before the Phone and screen start, so the school list the screen loads includes
        // it.
        Cms.get().list("schools").add(new JsonParser().parse("{\"schoolId\":\"3\",\"name\":\"新苗幼儿园\",\"parentId\":\"0\"}"));
        Phone phone = new Phone(false);
        phone.launch(".ui.RegisterActivity");
        phone.type("phoneNumberET", "19900000003");
        phone.tap("tv_verification");
        // The code request for a 19x number succeeds, as its success toast shows.
        assertEquals("验证码发送成功,请注意查收！", ShadowToast.getTextOfLatestToast());
        fillInAfterCode(phone);
        phone.tap("ll_school");
        phone.tap("新苗幼儿园");
        // Picking the class-less school after a class clears that class, so register is refused
        // and no user is created.
        phone.tap("register_btn");
        assertEquals("班级不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(Cms.get().user("19900000003"));
    }
}
