/*
 * Tests saving and sharing the applied result. Save writes a JPEG into a PHOTO_REAL folder and
 * adds a media row; its quality depends on the quality setting and the licence. Share sends a JPEG
 * file from the Downloads folder through a chooser. The @Before method registers MediaStoreStandIn
 * under the media authority and creates the Pictures folder, so inserts and file writes can
 * succeed. Each test first picks and applies a 300x200 photo.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    MediaStoreStandIn media;

    @Before
    public void host() {
        // Registered as authority media, the provider receives the activity's MediaStore calls,
        // and the tests read its rows back.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The host's Pictures folder, as Android has it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    MainActivity applied(MainActivity activity) throws Exception {
        Host.pick(activity, 300, 200, 0);
        Host.apply(activity);
        return activity;
    }

    // The saved JPEG's first luminance quantisation value: 13 at quality 60, 11 at 65, 8 at 75
    // and 6 at 80 (libjpeg's scaling of its base value 16).
    static int quantisation(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // Finds the first DQT marker, 0xFF 0xDB. The two length bytes and one precision and table
        // byte follow it, so byte i+5 is the table's first value. The method returns -1 if there
        // is no marker.
        for (int i = 0; i + 5 < jpeg.length; i++) {
            if ((jpeg[i] & 255) == 0xFF && (jpeg[i + 1] & 255) == 0xDB) {
                return jpeg[i + 5] & 255;
            }
        }
        return -1;
    }

    int saved_quantisation(MainActivity activity) throws Exception {
        activity.findViewById(R.id.save_view).performClick();
        // share_path names the file that the last save wrote.
        return quantisation(activity.share_path);
    }

    @Test
    public void save_writes_the_jpeg_and_enters_it_in_the_media_store() throws Exception {
        MainActivity activity = applied(Host.start());
        activity.findViewById(R.id.save_view).performClick();

        File saved = new File(activity.share_path);
        assertEquals("PHOTO_REAL", saved.getParentFile().getName());
        // The saved name must be eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        // The newest provider row must point at the saved file through _data.
        ContentValues row = media.rows.get(media.rows.size() - 1);
        assertEquals(saved.getPath(), row.getAsString("_data"));
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        // Idling runs the posted work; after an unlicensed save this shows a dialog whose message
        // is Ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void quality_follows_the_setting_and_the_licence() throws Exception {
        MainActivity activity = applied(Host.start());
        // Going by the values above, the default setting saves at quality 75. Setting the static
        // image_quality_val to 0 drops the same activity's next save to 60.
        assertEquals(8, saved_quantisation(activity));
        MainActivity.image_quality_val = 0;
        assertEquals(13, saved_quantisation(activity));

        MainActivity licensed = applied(Host.start_licensed());
        // With a licence the same activity path saves at quality 80, and no interstitial is
        // created.
        assertEquals(6, saved_quantisation(licensed));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(licensed.interstitial);
    }

    @Test
    public void share_sends_a_jpeg_of_the_result() throws Exception {
        MainActivity activity = applied(Host.start());
        activity.findViewById(R.id.share_btn).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, read back from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(uri.getPath());
        // The shared file sits in a folder named by Environment.DIRECTORY_DOWNLOADS and decodes at
        // the full 300 px width.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, file.getParentFile().getName());
        assertEquals(300, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
