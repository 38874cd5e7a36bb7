/*
 * Drives the colour-matrix screen's seek bars with D-pad key events and checks that the bitmap in
 * the image view changes. NATIVE graphics mode supplies real pixel data, so the colour comparisons
 * are meaningful. centre samples the middle pixel, and blue sums the blue channel over every
 * pixel.
 */
package com.belberix.baby.ui;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belberix.baby.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicHandlerActivityTest {

    /** Moving the red bar re-draws timg through the colour matrix. */
    @Test
    public void redBarChangesTheShownPicture() {
        Phone phone = new Phone(false);
        phone.launch(".ui.PicHandlerActivity");
        int before = centre((ImageView) phone.find("iv"));
        SeekBar red = (SeekBar) phone.find("red");
        for (int i = 0; i < 25; i++) {
            // Key events go straight to the SeekBar's handler; 25 left steps move the red bar down
            // from where it started.
            red.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        phone.settle();
        // Comparing hex strings makes a failure message show readable ARGB values.
        assertNotEquals(Integer.toHexString(before), Integer.toHexString(centre((ImageView) phone.find("iv"))));
    }

    /** The hue bar turns every colour axis, so blue changes too. */
    @Test
    public void hueBarTurnsBlueToo() {
        Phone phone = new Phone(false);
        phone.launch(".ui.PicHandlerActivity");
        long before = blue((ImageView) phone.find("iv"));
        SeekBar color = (SeekBar) phone.find("color");
        // Ten right steps on the hue bar.
        for (int i = 0; i < 10; i++) {
            color.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        phone.settle();
        assertNotEquals(before, blue((ImageView) phone.find("iv")));
    }

    private static long blue(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        long sum = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The mask keeps the low byte of the ARGB int, the blue channel; the sum is a long
                // because at up to 255 per pixel an int would overflow past about 8.4 million
                // pixels.
                sum += b.getPixel(x, y) & 0xff;
            }
        }
        return sum;
    }

    private static int centre(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
