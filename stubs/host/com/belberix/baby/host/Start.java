package com.belberix.baby.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Host part, not app code: the start command. Runs the app under Robolectric as a phone would:
 * the launcher activity, or the one named by -Dstart.activity (with -Dstart.extras, see Phone.launch),
 * then the steps of -Dstart.steps
 * (";"-separated, see Phone.step), printing each screen and drawing it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void run() {
        Phone.cms();
        Phone phone = new Phone(true);
        Phone.photos(3); // the phone's own pictures, for the pickers
        phone.launch(System.getProperty("start.activity", ""), System.getProperty("start.extras", ""));
        String steps = System.getProperty("start.steps", "");
        // a step begins with its name, so a launch step's extras may hold ";" too
        for (String step : steps.split(";(?=\\s*(" + Phone.STEPS + ")\\b)")) {
            if (!step.trim().isEmpty()) {
                phone.step(step.trim());
            }
        }
        phone.waitFor(500);
        phone.show();
    }
}
