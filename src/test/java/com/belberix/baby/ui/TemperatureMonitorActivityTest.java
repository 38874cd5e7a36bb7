/*
 * Checks the temperature screen: the latest record's value with its status text and colour, and
 * the child's photo loaded through Glide. setUp stores the seeded parent's phone_num in settings,
 * so the screen queries that parent's records. The abnormal case adds a newer record to the
 * server's temperatures list before launching.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.cms.Cms;
import com.belberix.baby.host.Phone;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemperatureMonitorActivityTest {
    private Phone phone;

    @Before
    public void setUp() {
        Phone.cms();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("phone_num", "13800000001").commit();
        phone = new Phone(false);
    }

    /** The child's photo and the latest temperature, normal in green. */
    @Test
    public void showsThePhotoAndTheLatestTemperature() {
        phone.launch(".ui.TemperatureMonitorActivity");
        TextView temperature = (TextView) phone.find("temperatureTV");
        // The value and the status text are joined by two spaces.
        assertEquals("36.7  体温正常", temperature.getText().toString());
        // The colour is compared as a full ARGB int, opaque green.
        assertEquals(0xFF39DFBA, temperature.getCurrentTextColor());
        ImageView photo = (ImageView) phone.find("childPicIV");
        // Glide loads away from the main thread, so the loop polls up to 50 × 100 ms, five
        // seconds, for the bitmap.
        for (int i = 0; i < 50 && !loaded(photo); i++) {
            phone.waitFor(100);
        }
        // On failure the message shows whichever drawable is there instead.
        assertTrue(String.valueOf(photo.getDrawable()), loaded(photo));
    }

    private static boolean loaded(ImageView photo) {
        // getCurrent() unwraps a container drawable, so only a Glide bitmap counts as loaded and a
        // placeholder does not.
        return photo.getDrawable() != null && photo.getDrawable().getCurrent() instanceof GlideBitmapDrawable;
    }

    /** A latest record with status 1 is abnormal, in red. */
    @Test
    public void abnormalLatestRecordShowsRed() {
        JsonObject record = new JsonObject();
        record.addProperty("telephone", "13800000001");
        // Cms.now() makes this record newer than the seeded ones, so it becomes the latest.
        record.addProperty("time", Cms.now());
        record.addProperty("picturePath", "temp-2.jpg");
        // Status 1 is what makes the record abnormal. The seeded latest record reads as normal.
        record.addProperty("status", 1);
        record.addProperty("temperature", "38.2");
        Cms.get().list("temperatures").add(record);
        phone.launch(".ui.TemperatureMonitorActivity");
        TextView temperature = (TextView) phone.find("temperatureTV");
        assertEquals("38.2  体温异常", temperature.getText().toString());
        assertEquals(0xFFFF0000, temperature.getCurrentTextColor());
    }
}
