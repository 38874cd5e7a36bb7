/*
 * Runs the older player against local SIP server settings and a media host that counts decoded
 * frames. One test starts the player with a device and a channel list, then waits for at least
 * five frames. The other follows the latest wake lock while the player is covered by another
 * screen and shown again, and checks that the volume keys are not consumed.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.ChannelInfo;
import com.belberix.baby.util.SharePreferenceUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayActivity1Test {

    /** The older player registers itself and plays the channel it builds from the device id. */
    @Test
    public void registersAndPlaysItsDevice() {
        Context app = RuntimeEnvironment.getApplication();
        SharePreferenceUtil share = SharePreferenceUtil.getInstance();
        share.getSpf(app, "settings");
        // Points the player's server address at loopback port 5060.
        share.putString("server_ip", "127.0.0.1");
        share.putString("server_port", "5060");
        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        channels.add(new ChannelInfo("sip:DV_C1_100300_HKWS@test.com", "中二班", ""));
        // Lenient JSON with single quotes and unquoted names, which Gson accepts by default.
        MonitorEntity device = new Gson().fromJson("{deviceName:'中二班',deviceId:'1003',devicePassword:'pw'}", MonitorEntity.class);
        Phone phone = new Phone(false);
        phone.start(new Intent(app, PlayActivity1.class).putExtra("monitorEntity", device).putExtra("listChannels", channels));
        // Reuses the frame-waiting helper from PlayActivityTest, so both tests wait by the same
        // rule.
        PlayActivityTest.waitForFrames(phone);
        assertTrue("frames decoded: " + Media.frames(), Media.frames() >= 5);
        // Closes the player so it stops before the test ends.
        phone.back();
    }

    /** The screen is kept on only while the player shows, and the volume keys stay the phone's. */
    @Test
    public void screenKeptOnOnlyWhileShown() {
        Phone phone = new Phone(false);
        phone.launch(".ui.PlayActivity1", "monitorEntity:com.belberix.baby.bean.MonitorEntity={\"deviceId\":\"1003\",\"deviceName\":\"中二班\"}"
                + ";listChannels:[com.belberix.baby.util.ChannelInfo]=[{\"uid\":\"sip:DV_C1_100300_HKWS@test.com\",\"name\":\"中二班\"}]");
        // Taken as the player's lock because it is the most recently created one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // false means the player did not consume the key, so the system's own volume handling
        // still runs.
        assertFalse(phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        phone.launch(".ui.SettingActivity");
        // The lock is released while another screen covers the player, held again when the player
        // returns, and released when it closes.
        assertFalse(lock.isHeld());
        phone.back();
        assertTrue(lock.isHeld());
        phone.back();
        assertFalse(lock.isHeld());
    }
}
