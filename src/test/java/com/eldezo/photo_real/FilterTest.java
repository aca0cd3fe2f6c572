/*
 * Tests MainActivity.filter, which rewrites an ARGB pixel array in place from a seven-value
 * parameter array. With the defaults the colours must change visibly and every alpha must stay as
 * it was. A neutral set must return the photo unchanged, and raising any one of the first five
 * parameters must change the result. photo() builds the same deterministic image on each call, so
 * a fresh copy serves as the reference.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * These tests vary only the first five values; the last two stay 1 in both sets.
     */
    static final int[] DEFAULTS = {300, 200, 100, 120, 170, 1, 1};
    static final int[] NEUTRAL = {0, 200, 0, 100, 150, 1, 1};

    // A 200x150 photo with texture, colour and half-transparent pixels.
    static int[] photo() {
        int[] pixels = new int[200 * 150];
        for (int i = 0; i < pixels.length; i++) {
            // A checkerboard of alpha 0xFF and 0x80 checks that the filter keeps partial
            // transparency.
            int x = i % 200, y = i / 200, alpha = (x + y) % 2 == 0 ? 0xFF : 0x80;
            pixels[i] = alpha << 24 | (x * 7 % 256) << 16 | (30 + x * y % 200) << 8 | (y * 5 % 256);
        }
        return pixels;
    }

    static int[] filtered(MainActivity activity, int[] params) {
        int[] pixels = photo();
        // The filter gets a clone, so no call can alter DEFAULTS or NEUTRAL for a later call.
        activity.filter(pixels, 200, 150, params.clone());
        return pixels;
    }

    @Test
    public void defaults_change_the_photo_and_keep_alpha() {
        MainActivity activity = Host.start();
        int[] before = photo();
        int[] after = filtered(activity, DEFAULTS);

        int changed = 0;
        for (int i = 0; i < after.length; i++) {
            assertEquals(before[i] >>> 24, after[i] >>> 24);
            for (int shift = 0; shift < 24; shift += 8) {
                // Adds the absolute change of the blue, green and red bytes, at shifts 0, 8 and
                // 16.
                changed += Math.abs((after[i] >> shift & 255) - (before[i] >> shift & 255));
            }
        }
        // The threshold is an average of 5 per channel: 30,000 pixels times 3 channels times 5
        // gives 450,000.
        assertFalse("a visible change", changed < after.length * 3 * 5);
        assertArrayEquals(photo(), filtered(activity, NEUTRAL));
    }

    @Test
    public void each_parameter_changes_the_output() {
        MainActivity activity = Host.start();
        int[] base = filtered(activity, DEFAULTS);
        for (int p = 0; p < 5; p++) {
            int[] params = DEFAULTS.clone();
            // The parameters are raised one at a time by 50, so any parameter that has no effect
            // fails under its own index.
            params[p] += 50;
            assertFalse("parameter " + p, Arrays.equals(base, filtered(activity, params)));
        }
    }

    @Test
    public void a_single_pixel_works() {
        MainActivity activity = Host.start();
        // A 1x1 image with alpha 0x40 and full red: the alpha must survive and red must stay at
        // 255.
        int[] pixel = {0x40FF0000};
        activity.filter(pixel, 1, 1, DEFAULTS.clone());
        assertEquals(0x40, pixel[0] >>> 24);
        assertEquals(255, pixel[0] >> 16 & 255);
    }
}
