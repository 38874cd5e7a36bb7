package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J5, the one-page variant, started by name (the form needs a phone's height for its lists). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RegisterActivityTest {

    @Test
    public void onePageRegisters() {
        Phone.cms();
        Phone phone = new Phone(false);
        phone.launch(".ui.RegisterActivity");
        phone.type("phoneNumberET", "13900000003");
        phone.tap("tv_verification");
        phone.step("sms:verificate_edit");
        phone.type("psw_edit", "abc123");
        phone.type("parent_name_edit", "韩梅梅");
        phone.type("child_name_edit", "韩小梅");
        phone.tap("ll_school");
        phone.tap("阳光幼儿园");
        phone.tap("ll_class");
        phone.tap("中二班");
        phone.tap("register_btn");
        assertTrue(phone.top() instanceof UploadBabyPicActivity);
        assertEquals("12", Cms.get().user("13900000003").get("classId").getAsString());
    }
}
