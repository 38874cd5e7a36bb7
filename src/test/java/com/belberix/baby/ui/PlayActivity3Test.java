package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberix.baby.host.Media;
import com.belberix.baby.host.Phone;
import com.belberix.baby.util.ChannelCenter;
import com.belberix.baby.util.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayActivity3Test {

    /** J11 (oldest player): a known channel opens its live video; the frames reach the decoder until the screen closes. */
    @Test
    public void liveVideoReachesTheDecoderUntilClosed() {
        String uid = "sip:DV_C1_100100_HKWS@belberix.local";
        ChannelCenter.getInstance().addChannel(new ChannelInfo(uid, "小一班", ""));
        Phone phone = new Phone(false);
        phone.launch(".ui.PlayActivity3", "uid=" + uid);
        PlayActivityTest.waitForFrames(phone);
        assertTrue("frames decoded: " + Media.frames(), Media.frames() >= 5);
        phone.back();
        int frames = Media.frames();
        phone.waitFor(500);
        assertEquals(frames, Media.frames());
    }
}
