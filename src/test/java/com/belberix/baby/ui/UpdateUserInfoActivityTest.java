/*
 * Fills in the profile screen and checks the user record on the server after saving. filledIn is
 * the shared setup: it marks the seeded parent as logged in, types new names, and picks a school
 * and a class by tapping their visible text. Each test calls Phone.cms() before filledIn. The
 * second test adds a school without classes and shows that picking it clears the chosen class and
 * blocks the save.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The logged-in parent changes the names, school and class the server holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateUserInfoActivityTest {

    /** The seeded parent's profile screen with new names and 彩虹幼儿园's 大一班 picked. */
    private static Phone filledIn() {
        Phone phone = new Phone(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("phone_num", "13800000001").putString("isLogin", "true").commit();
        phone.launch(".ui.UpdateUserInfoActivity");
        phone.type("parent_name_edit", "王丽");
        phone.type("child_name_edit", "王小红");
        // Tapping the row opens the list, and tapping a name picks it. The class list depends on
        // the school picked first.
        phone.tap("ll_school");
        phone.tap("彩虹幼儿园");
        phone.tap("ll_class");
        phone.tap("大一班");
        return phone;
    }

    @Test
    public void profileChangesOnTheServer() {
        Phone.cms();
        Phone phone = filledIn();
        phone.tap("update_btn");
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // No top screen means the profile screen finished after the success toast.
        assertNull(phone.top());
        JsonObject user = Cms.get().user("13800000001");
        assertEquals("王丽", user.get("name").getAsString());
        assertEquals("王小红", user.get("childName").getAsString());
        // The ids are those of the school and class the seeded data holds under the names that
        // were tapped.
        assertEquals("2", user.get("schoolId").getAsString());
        assertEquals("21", user.get("classId").getAsString());
    }

    /** A school without classes takes the class picked before away: none left to pick or send. */
    @Test
    public void schoolWithoutClassesLeavesNoClass() {
        Phone.cms();
        // The new school has no classes in the seeded data, so its class list is empty.
        Cms.get().list("schools").add(new JsonParser().parse("{\"schoolId\":\"3\",\"name\":\"新苗幼儿园\",\"parentId\":\"0\"}"));
        Phone phone = filledIn();
        phone.tap("ll_school");
        phone.tap("新苗幼儿园");
        phone.tap("ll_class");
        assertFalse(phone.screenText().contains("大一班"));
        // With no class offered, only the class prompt text remains to tap, and the class stays
        // empty.
        phone.tap("宝宝所在班级");
        phone.tap("update_btn");
        assertEquals("班级不能为空!", ShadowToast.getTextOfLatestToast());
        // The server still holds the seeded class id 11, so the refused save sent nothing.
        assertEquals("11", Cms.get().user("13800000001").get("classId").getAsString());
    }
}
