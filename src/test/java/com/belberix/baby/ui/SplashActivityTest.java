package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's routes after the update check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Phone phone;

    @Before
    public void setUp() {
        Phone.cms();
        phone = new Phone(false);
    }

    @Test
    public void withoutSavedLoginGoesToLogin() {
        assertTrue(phone.launch("") instanceof SplashActivity);
        phone.waitFor(3000);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void savedLoginLogsInAutomatically() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("isLogin", "true").putString("phone_num", "13800000001")
                .putString("phone_psw", "123456").commit();
        phone.launch("");
        phone.waitFor(500);
        assertEquals("com.belberix.baby.ui.MainActivity", phone.started.get(phone.started.size() - 1));
    }

    @Test
    public void newerVersionOpensUpdateScreen() {
        Cms.get().data.getAsJsonObject("update").addProperty("versioncode", "2");
        phone.launch("");
        phone.waitFor(3000);
        assertTrue(phone.top() instanceof UpdateActivity);
        assertTrue(phone.find("ll_download").isShown());
    }
}
