/*
 * Runs the shared panorama-screen checks from MainActivityEapilTest against MainActivityEapil2 and
 * adds two of its own. First, a drag must reach the renderer at the same y relative to the
 * surface's centre in both the portrait and the full-screen layout. Second, leaving full screen
 * with back must restore the video area's height.
 */
package com.belberix.baby.extendview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.belberix.baby.R;
import com.belberix.baby.host.Phone;
import com.eapil.lib.EapilRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEapil2Test {

    /** The panorama screen takes its mode buttons, a drag (pan) and a pinch (zoom). */
    @Test
    public void modesAndGesturesReachTheRenderer() {
        List<String> calls = MainActivityEapilTest.modesAndGestures(".extendview.MainActivityEapil2");
        // The first two calls come before any tap; the rest follow the VR, ball, plant and wide
        // taps in order, with a scale of 100 after the ball mode. The drag and pinch calls that
        // follow are checked inside modesAndGestures.
        assertEquals("[renderBallType, renderFourScreenType, renderVR, renderBallType, renderButtonScale 100, renderSmallPlant, renderWideScreen]", calls.subList(0, 7).toString());
    }

    /** A drag reaches the renderer with its down point and its moves at one y, the same in the portrait and the full-screen layout. */
    @Test
    public void dragKeepsOneFrameInBothLayouts() {
        Phone phone = new Phone(false);
        phone.launch(".extendview.MainActivityEapil2");
        // Offset of the drag's y from the surface's centre in portrait; the full-screen layout
        // must give the same offset.
        int portrait = levelDragFromCentre(phone);
        phone.tap("fullScreenBtn");
        assertEquals(portrait, levelDragFromCentre(phone));
    }

    /** A level drag from the surface's centre: checks that the down and the first move share y, and returns it less half the surface's height. */
    private static int levelDragFromCentre(Phone phone) {
        EapilRender.calls.clear();
        phone.drag("ep_surface_first", 100, 0);
        // Each recorded call ends in "x,y", so the y is the text after the comma.
        String down = EapilRender.calls.get(0), move = EapilRender.calls.get(1);
        int y = Integer.parseInt(down.substring(down.indexOf(',') + 1));
        assertEquals(down + " " + move, y, Integer.parseInt(move.substring(move.indexOf(',') + 1)));
        // Subtracting half the height lets layouts of different heights be compared.
        return y - phone.find("ep_surface_first").getHeight() / 2;
    }

    /** Back from the full-screen layout gives the video area its 200 dp again. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void backFromFullScreenGivesTheVideo200dp() {
        Phone phone = new Phone(false);
        phone.launch(".extendview.MainActivityEapil2");
        phone.tap("fullScreenBtn");
        Activity fullScreen = phone.top();
        // Back is sent to the full-screen activity itself, so the assertion reads that same
        // activity's layout afterwards.
        fullScreen.onBackPressed();
        // At xhdpi one dp is two pixels, so 200 dp is 400 px.
        assertEquals(400, fullScreen.findViewById(R.id.rl).getLayoutParams().height);
    }

    @Test
    public void sensorListensInVrModeWhileShown() {
        MainActivityEapilTest.sensorListensInVrModeWhileShown(".extendview.MainActivityEapil2");
    }

    @Test
    public void frameThreadEndsWithTheScreen() throws InterruptedException {
        MainActivityEapilTest.frameThreadEndsWithTheScreen(".extendview.MainActivityEapil2");
    }
}
