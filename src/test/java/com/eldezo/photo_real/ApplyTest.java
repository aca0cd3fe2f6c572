/*
 * Robolectric tests of the step from a picked photo to a filtered result. Releasing a seek bar
 * re-filters the preview thumbnail and stores the value in the default shared preferences. Apply
 * runs the filter over the full image, shows it in the second zoom view and draws the logo unless
 * a licence is held. Each test starts MainActivity through Host, picks a 300x200 photo and reads
 * the fields and views that MainActivity exposes.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    /**
     * ARGB value expected at (267, 187) of the result when the logo is drawn.
     */
    static final int LOGO = 0xFFFF9800;

    @Test
    public void a_released_seekbar_refilters_the_thumbnail_and_is_kept() throws Exception {
        MainActivity activity = Host.start();
        Host.pick(activity, 300, 200, 0);
        ImageView preview = (ImageView) activity.findViewById(R.id.preview);
        Bitmap before = ((BitmapDrawable) preview.getDrawable()).getBitmap();

        SeekBar contrast = (SeekBar) activity.findViewById(R.id.ctrl3);
        contrast.setProgress(40);
        // setProgress alone does not release the bar, so the test calls the listener's
        // stop-tracking callback; the refilter and the stored value are checked after that call.
        shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);

        Bitmap after = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // sameAs compares pixels, so the thumbnail must really have changed and not just been
        // redrawn.
        assertFalse(after.sameAs(before));
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(activity).getInt("ctrl3", 0));
        // A fresh activity must read the stored value back into its seek bar.
        SeekBar again = (SeekBar) Host.start().findViewById(R.id.ctrl3);
        assertEquals(40, again.getProgress());

        // Each click on param_view toggles the parameter panel, first to gone and then back to
        // visible.
        activity.findViewById(R.id.param_view).performClick();
        assertEquals(View.GONE, activity.params.getVisibility());
        activity.findViewById(R.id.param_view).performClick();
        assertEquals(View.VISIBLE, activity.params.getVisibility());
    }

    @Test
    public void apply_shows_the_filtered_photo_with_the_logo_when_unlicensed() throws Exception {
        MainActivity activity = Host.start();
        Host.pick(activity, 300, 200, 0);
        Host.apply(activity);

        assertEquals(activity.getString(R.string.processing), ShadowToast.getTextOfLatestToast());
        // assertSame requires effected_image to show the realimage object itself.
        assertSame(activity.realimage, activity.effected_image.getPhotoBitmap());
        int[] pixels = new int[300 * 200];
        activity.img.getPixels(pixels, 0, 300, 0, 0, 300, 200);
        // Runs the filter again on the original pixels with the current parameters, giving what
        // realimage should hold away from the logo.
        activity.filter(pixels, 300, 200, activity.params_array);
        // If the filter left the sample pixel unchanged, the next check would pass even without
        // filtering.
        assertNotEquals(activity.img.getPixel(10, 10), pixels[10 * 300 + 10]);
        assertEquals(pixels[10 * 300 + 10], activity.realimage.getPixel(10, 10));
        // (267, 187) lies near the lower right corner of the 300x200 result, inside the logo.
        assertEquals(LOGO, activity.realimage.getPixel(267, 187));
        assertEquals(View.VISIBLE, activity.effected_image.getVisibility());
        // The before view is made INVISIBLE rather than GONE, so it keeps its place in the frame.
        assertEquals(View.INVISIBLE, activity.image.getVisibility());
        for (int id : new int[] {R.id.save_view, R.id.share_btn, R.id.info_btn, R.id.change_view1,
                R.id.change_view2}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void no_logo_with_a_licence() throws Exception {
        MainActivity activity = Host.start_licensed();
        // start_licensed has the billing service report a bought subscription, so license is
        // already 1 right after start.
        assertEquals(1, activity.license);
        Host.pick(activity, 300, 200, 0);
        Host.apply(activity);
        assertNotEquals(LOGO, activity.realimage.getPixel(267, 187));
        // With a licence the info button, which opens the licence offer, stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.info_btn).getVisibility());
    }
}
