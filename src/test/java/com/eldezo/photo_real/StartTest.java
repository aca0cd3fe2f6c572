/*
 * Checks MainActivity's first screen after start under Robolectric. It expects the custom action
 * bar with two buttons, a set billing service, the opening toast, license 0 and all seven control
 * buttons gone. It then prints the toast, the action bar and which of frame, expand_preview and
 * adView are shown, so a run gives a text account of the start screen.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Also the start command: it prints what the main screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void starts_with_the_main_screen() {
        MainActivity activity = Host.start();

        View bar = activity.getSupportActionBar().getCustomView();
        assertTrue(bar.isShown());
        // mService is set by the end of setup.
        assertNotNull(activity.mService);
        // The two action bar children are select and camera, the ones Host.pick and the camera
        // test click by index.
        assertEquals(2, ((ViewGroup) bar).getChildCount());
        assertEquals(activity.getString(R.string.take_or_select), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.params.getVisibility());
        StringBuilder shown = new StringBuilder();
        int[] buttons = {R.id.apply_btn, R.id.param_view, R.id.change_view1, R.id.change_view2,
                R.id.save_view, R.id.share_btn, R.id.info_btn};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            assertEquals(View.GONE, button.getVisibility());
        }
        for (int id : new int[] {R.id.frame, R.id.expand_preview, R.id.adView}) {
            // isShown also requires every parent to be visible, unlike getVisibility.
            if (activity.findViewById(id).isShown()) {
                shown.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        assertEquals(0, activity.license);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("action bar: select, camera; license: " + activity.license);
        System.out.println("visible:" + shown);
    }
}
