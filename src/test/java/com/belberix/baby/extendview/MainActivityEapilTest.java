/*
 * Panorama-screen tests with three static helpers shared with MainActivityEapil2Test. The first
 * helper taps the mode buttons, drags and pinches, then returns the renderer's recorded calls. The
 * second follows the rotation sensor listener through VR mode, covering and closing. The third
 * checks that the frame thread ends when the screen closes. EapilRender.calls is a static record,
 * so helpers clear it before acting. The tests here also check the back paths out of full screen
 * and that EapilRenderView leaves the sensor when destroyed.
 */
package com.belberix.baby.extendview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.HandlerThread;
import android.view.View;

import com.belberix.baby.R;
import com.belberix.baby.host.Phone;
import com.eapil.lib.EapilRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityEapilTest {

    /** The panorama screen takes its mode buttons, a drag (pan) and a pinch (zoom). */
    @Test
    public void modesAndGesturesReachTheRenderer() {
        List<String> calls = modesAndGestures(".extendview.MainActivityEapil");
        // One call comes before any tap; the VR, ball, plant and wide taps follow in order.
        assertEquals("[renderWideScreen, renderVR, renderBallType, renderSmallPlant, renderWideScreen]", calls.subList(0, 5).toString());
    }

    /** From the full-screen layout, the back icon and the back key return to the portrait layout, and the screen stays. */
    @Test
    public void backFromFullScreenReturnsToPortrait() {
        Phone phone = new Phone(false);
        phone.launch(".extendview.MainActivityEapil");
        phone.tap("fullScreenBtn");
        phone.tap("backIV");
        // Back in the portrait layout, which has no backIV.
        assertNull(phone.top().findViewById(R.id.backIV));
        phone.tap("fullScreenBtn");
        phone.back();
        // The back key also returns to portrait instead of closing the screen.
        assertTrue(phone.top() instanceof MainActivityEapil);
        assertNull(phone.top().findViewById(R.id.backIV));
    }

    @Test
    public void sensorListensInVrModeWhileShown() {
        sensorListensInVrModeWhileShown(".extendview.MainActivityEapil");
    }

    @Test
    public void frameThreadEndsWithTheScreen() throws InterruptedException {
        frameThreadEndsWithTheScreen(".extendview.MainActivityEapil");
    }

    /** A render view destroyed in VR mode stops listening to the rotation sensor. */
    @Test
    public void renderViewDestroyedInVrLeavesTheSensor() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds the rotation vector sensor that VR mode registers for.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        EapilRenderView view = new EapilRenderView(app);
        view.renderVR();
        assertTrue(shadowOf(sensors).hasListener(view));
        view.destoryView();
        assertFalse(shadowOf(sensors).hasListener(view));
    }

    /** The named panorama screen listens to the rotation sensor in VR mode only, and only while it is shown. */
    static void sensorListensInVrModeWhileShown(String activity) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Phone phone = new Phone(false);
        // The launched activity is itself the listener, so hasListener is checked against it.
        SensorEventListener screen = (SensorEventListener) phone.launch(activity);
        phone.tap("btn_vr_first");
        assertTrue(shadowOf(sensors).hasListener(screen));
        phone.tap("btn_plant_first");
        assertFalse(shadowOf(sensors).hasListener(screen));
        // VR is turned on again before covering, so the next assertions test pause and resume
        // rather than the mode change.
        phone.tap("btn_vr_first");
        // Launching a second copy covers the first.
        phone.launch(activity);
        assertFalse("covered", shadowOf(sensors).hasListener(screen));
        phone.back();
        assertTrue("shown again", shadowOf(sensors).hasListener(screen));
        // The second back closes the first screen as well.
        phone.back();
        assertFalse("closed", shadowOf(sensors).hasListener(screen));
    }

    /** Closing the named panorama screen ends its frame thread. */
    static void frameThreadEndsWithTheScreen(String activity) throws InterruptedException {
        Phone phone = new Phone(false);
        Activity screen = phone.launch(activity);
        // Read from the activity's private handlerThread field before closing.
        HandlerThread frames = ReflectionHelpers.getField(screen, "handlerThread");
        phone.back();
        // Waits up to two seconds for the thread to stop.
        frames.join(2000);
        assertFalse(frames.isAlive());
    }

    /** The named panorama screen's mode buttons tapped, a drag and a pinch on it: checks the gestures and returns the renderer's calls. */
    static List<String> modesAndGestures(String activity) {
        // The record is static and shared across screens and tests, so it is cleared before the
        // taps.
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
        // The drag's last move is the call just before the first renderButtonUp. Its x must be the
        // surface's centre plus the 100 px drag; for example, 340 on a 480 px wide surface.
        String lastMove = calls.get(calls.indexOf("renderButtonUp") - 1);
        assertTrue(lastMove, lastMove.startsWith("renderButtonMove " + (v.getWidth() / 2 + 100) + ","));
        // The pinch closes the list with four rising scale steps and one renderButtonUp.
        assertEquals("[renderButtonScale 116, renderButtonScale 133, renderButtonScale 150, renderButtonScale 166, renderButtonUp]",
                calls.subList(calls.size() - 5, calls.size()).toString());
        return calls;
    }
}
