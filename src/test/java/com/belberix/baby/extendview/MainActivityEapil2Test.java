package com.belberix.baby.extendview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEapil2Test {

    /** J12: named, the panorama screen takes its mode buttons, a drag (pan) and a pinch (zoom). */
    @Test
    public void modesAndGesturesReachTheRenderer() {
        List<String> calls = MainActivityEapilTest.modesAndGestures(".extendview.MainActivityEapil2");
        assertEquals("[renderBallType, renderFourScreenType, renderVR, renderBallType, renderButtonScale 100, renderSmallPlant, renderWideScreen]", calls.subList(0, 7).toString());
    }
}
