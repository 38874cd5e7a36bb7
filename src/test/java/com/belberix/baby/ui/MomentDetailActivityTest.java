/*
 * Hands a WonderfulMomentEntity to the moment detail screen through its intent, then checks that
 * the start and end times appear in the screen text. It also checks that the video view was given
 * the recording URL and started. ShadowVideoView records the URI and the play state, so nothing is
 * really played.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MomentDetailActivityTest {

    /** Detail: the moment handed over shows its times and its recording plays. */
    @Test
    public void showsTheMomentAndPlaysItsRecording() {
        WonderfulMomentEntity moment = new WonderfulMomentEntity();
        moment.setBeginTime("2024-05-06 10:00:00");
        moment.setEndTime("2024-05-06 10:00:30");
        moment.setRecordLength(30);
        // Only the string that reaches the VideoView is compared, so no file has to exist at this
        // address.
        moment.setRecordContentUrl("http://127.0.0.1:18080/files/moment1.mp4");
        Phone phone = new Phone(false);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class).putExtra("wonderfulMomentEntity", moment));

        String screen = phone.screenText();
        // The whole screen text is used as the failure message, so a failed run shows what was
        // rendered.
        assertTrue(screen, screen.contains("开始时间：2024-05-06 10:00:00") && screen.contains("结束时间：2024-05-06 10:00:30"));
        ShadowVideoView video = shadowOf((VideoView) phone.find("videoView"));
        assertEquals("http://127.0.0.1:18080/files/moment1.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
