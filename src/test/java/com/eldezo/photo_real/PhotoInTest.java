/*
 * Tests how a photo reaches MainActivity from the gallery or the camera. The activity loads the
 * file, fits it into frame, shows a filtered thumbnail and reveals the controls. Other tests cover
 * a file that cannot be read, EXIF rotation, and scaling down to the size setting. Each test
 * drives the real activity under Robolectric and idles the main looper, so posted work finishes
 * before the checks.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhotoInTest {
    @Test
    public void a_gallery_pick_shows_the_photo_and_its_filtered_thumbnail() throws Exception {
        MainActivity activity = Host.start();
        Host.pick(activity, 300, 200, 0);

        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frame);
        // frame holds the image view first and one other child.
        assertEquals(2, frame.getChildCount());
        assertEquals(activity.image, frame.getChildAt(0));
        assertEquals(300, activity.image.getPhotoBitmap().getWidth());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview))
                .getDrawable()).getBitmap();
        // The preview must show preview_bmp, a different bitmap object from preview_org_bmp whose
        // pixels also differ from it.
        assertEquals(activity.preview_bmp, thumbnail);
        assertNotSame(activity.preview_org_bmp, thumbnail);
        assertEquals(false, thumbnail.sameAs(activity.preview_org_bmp));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.apply_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.params.getVisibility());
        assertEquals(activity.getString(R.string.tap_here), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void the_camera_writes_to_its_uri() throws Exception {
        // On the Android that the tests run and on one before 4.4 (API 19).
        for (int sdk : new int[] {Build.VERSION.SDK_INT, Build.VERSION_CODES.JELLY_BEAN_MR2}) {
            MainActivity activity = Host.start();
            // SDK_INT is changed only around the click that builds the camera intent. It is then
            // restored, so the rest of the loop runs at the real level.
            int started = Build.VERSION.SDK_INT;
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(1).performClick();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", started);
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The capture intent must carry the same uri that the activity later reads the photo
            // from.
            assertEquals(activity.mImageUri, request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

            // Acts as the camera: writes a 120x80 JPEG behind mImageUri before the result arrives.
            // The result has no data intent, so the activity has to load from mImageUri.
            Host.write_photo(Host.data_path(activity.mImageUri), 120, 80, 0);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(120, activity.image.getPhotoBitmap().getWidth());
            assertEquals(80, activity.image.getPhotoBitmap().getHeight());
        }
    }

    @Test
    public void a_photo_that_fails_to_load_leaves_nothing_broken() throws Exception {
        MainActivity activity = Host.start();
        // A width of 0 leaves the file unwritten, so this first pick fails; the pick after it must
        // still load normally.
        Host.pick(activity, 0, 0, 0);
        Host.pick(activity, 300, 200, 0);
        assertEquals(300, activity.image.getPhotoBitmap().getWidth());

        Host.apply(activity);
        // A failed pick after apply must empty frame and hide apply and save again.
        Host.pick(activity, 0, 0, 0);
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.frame)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.apply_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.save_view).getVisibility());
    }

    @Test
    public void exif_orientation_turns_the_photo() throws Exception {
        MainActivity activity = Host.start();
        // EXIF orientation 6 asks for a quarter turn, so the 300x200 file loads as 200x300.
        Host.pick(activity, 300, 200, 6);
        assertEquals(200, activity.img.getWidth());
        assertEquals(300, activity.img.getHeight());
    }

    @Test
    public void a_photo_larger_than_the_size_setting_is_scaled_down() throws Exception {
        MainActivity activity = Host.start();
        Host.pick(activity, 2000, 1000, 0);
        // Under the default size setting, 2000x1000 is scaled by 0.8 to 1600x800, keeping the 2:1
        // shape.
        assertEquals(1600, activity.img.getWidth());
        assertEquals(800, activity.img.getHeight());
        Host.pick(activity, 1200, 1000, 0);
        // A 1200 px wide photo is under the limit and keeps its size.
        assertEquals(1200, activity.img.getWidth());
    }
}
