/*
 * Drives the oldest player screen through the Phone host. Each test registers a channel with
 * ChannelCenter, launches PlayActivity3 with that uid, and reads state the screen leaves behind:
 * Media's decoded frame count and the latest wake lock from Robolectric's power manager. The frame
 * wait is shared with PlayActivityTest.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.view.KeyEvent;

import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayActivity3Test {

    /** The oldest player: a known channel opens its live video; the frames reach the decoder until the screen closes. */
    @Test
    public void liveVideoReachesTheDecoderUntilClosed() {
        String uid = "sip:DV_C1_100100_HKWS@belberix.local";
        // Registered before launch so the uid given to the screen names a known channel.
        ChannelCenter.getInstance().addChannel(new ChannelInfo(uid, "小一班", ""));
        Phone phone = new Phone(false);
        phone.launch(".ui.PlayActivity3", "uid=" + uid);
        PlayActivityTest.waitForFrames(phone);
        assertTrue("frames decoded: " + Media.frames(), Media.frames() >= 5);
        phone.back();
        // The count is taken after closing; if frames kept arriving during the next 500 ms, the
        // equality below would fail.
        int frames = Media.frames();
        phone.waitFor(500);
        assertEquals(frames, Media.frames());
    }

    /** The screen is kept on only while the player shows, and the volume keys stay the phone's. */
    @Test
    public void screenKeptOnOnlyWhileShown() {
        String uid = "sip:DV_C1_100100_HKWS@belberix.local";
        ChannelCenter.getInstance().addChannel(new ChannelInfo(uid, "小一班", ""));
        Phone phone = new Phone(false);
        phone.launch(".ui.PlayActivity3", "uid=" + uid);
        // Taken right after launch, so this is the player's lock. The later asserts follow this
        // one lock while SettingActivity covers the player and through both back presses.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // false means the activity did not consume the volume key, so it goes on to the system.
        assertFalse(phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        phone.launch(".ui.SettingActivity");
        assertFalse(lock.isHeld());
        phone.back();
        assertTrue(lock.isHeld());
        phone.back();
        assertFalse(lock.isHeld());
    }
}
