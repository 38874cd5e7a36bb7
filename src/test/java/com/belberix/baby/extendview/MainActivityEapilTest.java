package com.belberix.baby.extendview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belberix.baby.host.Phone;
import com.eapil.lib.EapilRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEapilTest {

    /** J12: named, the panorama screen takes its mode buttons, a drag (pan) and a pinch (zoom). */
    @Test
    public void modesAndGesturesReachTheRenderer() {
        List<String> calls = modesAndGestures(".extendview.MainActivityEapil");
        assertEquals("[renderWideScreen, renderVR, renderBallType, renderSmallPlant, renderWideScreen]", calls.subList(0, 5).toString());
    }

    /** The named panorama screen's mode buttons tapped, a drag and a pinch on it: checks the gestures and returns the renderer's calls. */
    static List<String> modesAndGestures(String activity) {
        EapilRender.calls.clear();
        Phone phone = new Phone(false);
        phone.launch(activity);
        phone.tap("btn_vr_first");
        phone.tap("btn_ball_first");
        phone.tap("btn_plant_first");
        phone.tap("btn_wide_first");
        phone.drag("ep_surface_first", 100, 0);
        phone.pinch("ep_surface_first", 100);
        List<String> calls = new ArrayList<String>(EapilRender.calls);
        View v = phone.find("ep_surface_first");
        String lastMove = calls.get(calls.indexOf("renderButtonUp") - 1);
        assertTrue(lastMove, lastMove.startsWith("renderButtonMove " + (v.getWidth() / 2 + 100) + ","));
        assertEquals("[renderButtonScale 116, renderButtonScale 133, renderButtonScale 150, renderButtonScale 166, renderButtonUp]",
                calls.subList(calls.size() - 5, calls.size()).toString());
        return calls;
    }
}
