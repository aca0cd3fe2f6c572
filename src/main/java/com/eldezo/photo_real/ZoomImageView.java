/*
 * Draws a photo through a matrix and changes that matrix from touch events. A size change fits the
 * photo, centred, into the view. A one-finger move translates it by the distance moved since the
 * last event. A two-finger move scales it about the fingers' midpoint by the ratio of their new
 * spacing to the old. last_x, last_y and last_distance carry the previous event's position and
 * spacing from one onTouchEvent call to the next, so each step applies only the change since then.
 * onDraw does not call ImageView's drawing and draws photo through matrix instead.
 */
package com.eldezo.photo_real;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

// Shows a photo through matrix, which one finger pans and two fingers pinch around their centre.
// MainActivity hands one view's matrix to the other, so both are changed in place.
public class ZoomImageView extends ImageView {
    /**
     * Maps photo pixels to view pixels. Every gesture post-multiplies it, so each change acts in
     * view coordinates on top of all the earlier ones.
     */
    Matrix matrix = new Matrix();
    Bitmap photo;
    float last_x;
    float last_y;
    /**
     * Finger spacing at the previous two-finger event. A value of 0 means no spacing is known, and
     * scaling is skipped until a later event records one.
     */
    float last_distance;

    public ZoomImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Kept apart from the drawable because onSizeChanged and onDraw both work from this
        // bitmap.
        photo = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getPhotoBitmap() {
        return photo;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (photo != null) {
            // For example, a 100x50 photo in a 200x200 view scales by 2 to 200x100 and is centred
            // with 50 px above and below. This replaces any earlier zoom or pan.
            matrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo != null) {
            canvas.drawBitmap(photo, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            // Euclidean spacing of the first two pointers. The ratio of this value between two
            // moves is the zoom step.
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float mid_x = (event.getX(0) + event.getX(1)) / 2;
            float mid_y = (event.getY(0) + event.getY(1)) / 2;
            // The first two-finger event, such as the second finger going down, only records the
            // spacing. Requiring both spacings above zero keeps the factor from being zero or a
            // division by zero. Spacing going from 20 to 40 doubles the scale about the midpoint.
            if (action == MotionEvent.ACTION_MOVE && last_distance > 0 && distance > 0) {
                matrix.postScale(distance / last_distance, distance / last_distance, mid_x, mid_y);
            }
            last_distance = distance;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The photo moves by the change since the last recorded position. A down event skips
            // this step and only records where the finger is.
            matrix.postTranslate(event.getX() - last_x, event.getY() - last_y);
        }
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The finger that stays leads the drag from where it is.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            last_x = event.getX(stays);
            last_y = event.getY(stays);
            // Zeroing the spacing means a later return to two fingers starts a fresh ratio instead
            // of comparing with a stale spacing.
            last_distance = 0;
        } else {
            // getX() is the first pointer's position, which the next one-finger move measures
            // from.
            last_x = event.getX();
            last_y = event.getY();
        }
        invalidate();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
