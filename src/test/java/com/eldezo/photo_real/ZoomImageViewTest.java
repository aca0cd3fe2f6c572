/*
 * Tests ZoomImageView's gestures with hand-built MotionEvents: fitting on layout, a one-finger
 * drag, a two-finger pinch about its centre, and the handover to the remaining finger on pointer
 * up. A second test checks that MainActivity's before and after views share one matrix. Matrix
 * values are read through getValues and compared with a small tolerance.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    /**
     * Builds an event with one pointer per x,y pair, with pointer ids 0, 1 and so on. The action
     * may carry a pointer index in bits 8 and up.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times are 0 and pressure and size are 1; ZoomImageView reads only the action, the
        // pointer count and the coordinates.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Test
    public void fits_then_drags_and_pinches() {
        ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // A 100x50 photo laid out in 200x200 fits at scale 2, at 200x100, with 50 px above and
        // below.
        float[] fit = values(view.matrix);
        assertEquals(2f, fit[Matrix.MSCALE_X], 1e-4);
        assertEquals(50f, fit[Matrix.MTRANS_Y], 1e-4);

        // Down at (10, 10), then a move to (40, 30), shifts the photo by (30, 20).
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        float[] dragged = values(view.matrix);
        assertEquals(30f, dragged[Matrix.MTRANS_X] - fit[Matrix.MTRANS_X], 1e-4);
        assertEquals(20f, dragged[Matrix.MTRANS_Y] - fit[Matrix.MTRANS_Y], 1e-4);

        // Second finger down at index 1, 20 px from the first; this event only records the
        // spacing.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 40, 30, 60, 30));
        // The spacing grows from 20 to 40, so the scale doubles from 2 to 4 about the midpoint
        // (50, 30).
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 30, 70, 30));
        float[] pinched = values(view.matrix);
        assertEquals(4f, pinched[Matrix.MSCALE_X], 1e-4);
        // The pinch's centre (50, 30) stays where it was on the photo.
        float[] centre = {50, 30};
        Matrix inverse = new Matrix();
        view.matrix.invert(inverse);
        inverse.mapPoints(centre);
        // Before the pinch, view x 50 mapped to photo x (50 - translation) / 2; the inverse must
        // still give that value afterwards.
        assertEquals((50 - dragged[Matrix.MTRANS_X]) / 2, centre[0], 1e-3);

        // The finger at index 1 lifts, so the one at (30, 30) leads, and a move to (35, 30) pans
        // by exactly 5.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 30, 30, 70, 30));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 35, 30));
        assertEquals(5f, values(view.matrix)[Matrix.MTRANS_X] - pinched[Matrix.MTRANS_X], 1e-4);
    }

    @Test
    public void before_and_after_share_the_zoom() throws Exception {
        MainActivity activity = Host.start();
        Host.pick(activity, 300, 200, 0);
        activity.findViewById(R.id.change_view1).performClick();
        // After change_view1 both views hold the same Matrix object, so a zoom in one shows in the
        // other.
        assertSame(activity.image.matrix, activity.effected_image.matrix);

        activity.image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // A 15 px drag on the before view changes the shared matrix before the views are switched
        // back.
        activity.image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 10));
        activity.findViewById(R.id.change_view2).performClick();
        // After change_view2 the matrix is still shared, and the after view shows over the
        // invisible before view.
        assertSame(activity.image.matrix, activity.effected_image.matrix);
        assertEquals(View.VISIBLE, activity.effected_image.getVisibility());
        assertEquals(View.INVISIBLE, activity.image.getVisibility());
    }
}
