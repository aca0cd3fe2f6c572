package com.eldezo.photo_real;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// Plays Android's part for the tests: the billing service bound by MainActivity, the gallery
// and the camera.
class Host {
    /**
     * Kept per application, since each test gets a new application.
     */
    static BillingService billing;
    static Application bound;

    // The billing stand-in of this test's application, bound at every start.
    static BillingService billing() {
        Application app = RuntimeEnvironment.getApplication();
        if (bound != app) {
            bound = app;
            billing = new BillingService(app);
            // bindService for this component name is answered with this object.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        return billing;
    }

    static MainActivity start() {
        billing();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // A start after the licence was bought from a paying store.
    static MainActivity start_licensed() {
        billing().setPaying(true);
        billing.getBuyIntent(3, "com.eldezo.photo_real", "photo_real_yearly_license", "subs", "");
        return start();
    }

    // Apply: the toast's view is shown in the window and removed when its time is over.
    static void apply(MainActivity activity) {
        activity.findViewById(R.id.apply_btn).performClick();
        View view = ShadowToast.getLatestToast().getView();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(view);
        root.removeView(view);
        // Runs what the activity posted, including the work that follows the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A photo of width x height, half red and half blue, saved as JPEG at path.
    static void write_photo(String path, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The bottom half is blue, so a turned or flipped photo is told apart.
        for (int y = height / 2; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // 0 writes no EXIF orientation tag at all.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    static String data_path(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        // The row is expected to exist. The value is column 0 of the first row.
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    // The gallery: the user taps select and picks a new photo. With a width of 0 its file is not
    // written, so the photo can't be read.
    static void pick(MainActivity activity, int width, int height, int orientation)
            throws Exception {
        ((ViewGroup) activity.getSupportActionBar().getCustomView()).getChildAt(0).performClick();
        // Child 0 of the action bar is select. The request is answered below as the gallery would
        // answer it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ContentValues values = new ContentValues();
        // nanoTime makes each pick a new row and a new file.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + System.nanoTime() + ".jpg");
        Uri uri = activity.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // With width 0 the row exists but its file does not, so loading fails.
        if (width > 0) {
            write_photo(data_path(uri), width, height, orientation);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the activity finish loading the picked photo.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
