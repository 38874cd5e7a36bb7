/*
 * Opens the settings screen, checks the configured defaults, types a new API address and port, and
 * checks that the base URL built from them is stored when the screen is left.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The screen shows the configured values; what is typed is stored when it pauses. */
    @Test
    public void typedAddressBecomesTheBaseUrl() {
        Phone phone = new Phone(false);
        phone.launch(".ui.SettingActivity");
        assertEquals("http://127.0.0.1:18080/belberix-cms/V1_0/", SysConfiguration.getUrl());
        assertEquals("5060", ((EditText) phone.find("edit_sip_server_port")).getText().toString());
        // The typed address ends with a space, yet the expected URL has none, so the stored
        // address is trimmed before the port and path are joined to it.
        phone.type("edit_api_server_url", "http://localhost ");
        phone.type("edit_api_server_port", "18081");
        // Leaving the screen pauses it, and the typed values are saved at that point.
        phone.back();
        assertEquals("http://localhost:18081/belberix-cms/V1_0/", SysConfiguration.getUrl());
    }
}
