/*
 * Lets the user filter a photo from the gallery or the camera with a native filter driven by five
 * sliders, then save or share the result. A photo arrives in onActivityResult, where it is turned
 * upright from its EXIF orientation and scaled down into img, with a small copy kept for
 * previewing. preview_processing filters that copy each time a slider is released, and processing
 * filters img when apply is tapped. Slider positions and the size and quality choices live in
 * params_array and in shared preferences, through load_params and save_params. The license flag,
 * read from the billing service and set after a purchase, changes size limits, JPEG quality,
 * preview width, ads and whether a logo is stamped on the output.
 */
package com.eldezo.photo_real;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.maru.mrd.IconLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
    static {
        // Loads the native library that provides filter(); the static block runs once, when the
        // class is first loaded, before any instance can call it.
        System.loadLibrary("filter");
    } 
    /**
     * Wrap-content size passed to createParam for both image views added to the frame.
     */
    private final int  WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Working copy of the loaded photo after rotation and downscaling; processing() filters its
     * pixels, and it is recycled when the next photo arrives.
     */
    Bitmap img;
    /**
     * Shows the unfiltered img; hidden once a filtered result is displayed.
     */
    ZoomImageView image;
    /**
     * Shows realimage; stays invisible until processing() has produced a result.
     */
    ZoomImageView effected_image;
    /**
     * Full-size output. It starts as an unfiltered ARGB_8888 copy of img and is then replaced by
     * the filtered bitmap, logo included when unlicensed; saveImage writes this bitmap.
     */
    Bitmap realimage;
    /**
     * Filtered small preview, replaced by each preview_processing call.
     */
    Bitmap preview_bmp;
    /**
     * Unfiltered small preview; preview_processing starts from it, so repeated slider changes
     * never stack on an already filtered image.
     */
    Bitmap preview_org_bmp;
    LinearLayout params;
    /**
     * Set to 1 the first time the slider panel opens, so the pulsing apply animation starts only
     * once.
     */
    int param_clicked_flag = 0;
    /**
     * Count of handled photo results; once above zero, the previous photo's bitmaps are recycled
     * before a new one is decoded.
     */
    int opened = 0;
    /**
     * Becomes 1 after the first photo, so the slider panel opens by itself only that time.
     */
    int photo_select_time = 0;
    /**
     * The tap-here hint appears only while this is zero.
     */
    int tap_here = 0;
    /**
     * Size of the rotated photo before downscaling, used to choose the scale factor.
     */
    int save_width;
    int save_height;
    AdRequest adRequest;
    AdView adView;
    InterstitialAd interstitial;
    String share_path;
    /**
     * 1 when the subscription is owned, 0 otherwise; read throughout to change limits, ads and
     * watermarking.
     */
    int license = 0;
    /**
     * Product id compared with owned subscriptions and used to start a purchase.
     */
    String license_item_id = "photo_real_yearly_license";
    /**
     * Billing service proxy; null until onServiceConnected runs, and again after a disconnect.
     */
    IInAppBillingService mService;
    /**
     * Logs the path and Uri of each scanned file.
     */
    MediaScannerConnection.OnScanCompletedListener mScanCompletedListener =
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("MediaScannerConnection", "Scanned " + path + ":");
                    Log.d("MediaScannerConnection", "-> uri=" + uri);
                }
    };
    /**
     * Saved by onPrepareOptionsMenu so on_info_clicked can reach the license item; null until the
     * menu has been prepared.
     */
    Menu opmenu;
    /**
     * Passed whole to filter(). Slots 0 to 4 hold slider progress, 5 the size index and 6 the
     * quality index; this class never writes slots 7 to 9.
     */
    int[] params_array = new int[10];

    /**
     * Index into the size choices, in the order small, medium, large; large is offered only with a
     * license. Static, so it is shared by every instance of this activity.
     */
    static int image_size_val = 1;
    /**
     * Quality index 0, 1 or 2; each step adds 15 to a JPEG quality base of 60 or 65.
     */
    static int image_quality_val = 1;

    /**
     * Pulse on the apply button, started on the first opening of the slider panel and replaced in
     * apply_clicked.
     */
    AlphaAnimation apply_anim;

    IconLoader<Integer> myIconLoader;
    
    /**
     * Both are reassigned on every save_params call.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    ServiceConnection mServiceConn;

    /**
     * Content Uri the camera writes to; onActivityResult reads both the photo and its EXIF data
     * through it for request code 2.
     */
    Uri mImageUri;

    String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        params = (LinearLayout) findViewById(R.id.params);

        // The slider panel starts hidden; params_clicked shows it.
        params.setVisibility(View.GONE);

        // Restores the slider values and installs listeners that rerun preview_processing when a
        // slider is released.
        load_params();

        ImageButton imagebtn = (ImageButton) findViewById(R.id.apply_btn);
        imagebtn.setVisibility(View.GONE);

        // param_view and apply_btn stay hidden until a photo has loaded, so the sliders cannot be
        // reached before preview_org_bmp exists.
        ImageButton imagebtn1 = (ImageButton) findViewById(R.id.param_view);
        imagebtn1.setVisibility(View.GONE);

        ImageButton imagebtn2 = (ImageButton) findViewById(R.id.apply_btn);
        imagebtn2.setVisibility(View.GONE);

        // The save, share, info and before/after buttons appear only after a filter has been
        // applied.
        hide_imagebtns();

        String string_xml = getString(R.string.take_or_select);
        Toast toast =  Toast.makeText( this, string_xml, Toast.LENGTH_LONG );
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        adView = (AdView) findViewById(R.id.adView);

        // Binding callbacks: they set mService and derive license from the owned subscriptions.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks for owned subscriptions using billing API version 3, with no
                    // continuation token.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // A response code of 0 means the query succeeded; on any other code license
                    // keeps its current value.
                    if (response == 0) {
                        ArrayList ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        // Only the first owned subscription is compared with license_item_id; an
                        // empty list leaves license unchanged.
                        if (ownedSkus.size() != 0) {
                            if (ownedSkus.get(0).equals(license_item_id)) {
                                license = 1;
                            } else {
                                license = 0;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // Restricting the intent to the store app's package makes the billing binding explicit.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem license_menu = menu.findItem(R.id.get_license);

        // Kept for on_info_clicked.
        opmenu = menu;

        // Users who own the license no longer see the purchase item.
        if (license == 1) {
            license_menu.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Size and quality open choice dialogs; the license item asks for confirmation before
        // starting a purchase.
        if (id == R.id.size_settings) {
            set_size(item);
        } else if (id == R.id.quality_settings) {
            set_quality(item);
        } else if (id == R.id.get_license) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            String title_string_xml = getString(R.string.license_title);
            alertDialog.setTitle(title_string_xml);
            String exp_string_xml = getString(R.string.license_exp);
            alertDialog.setMessage(exp_string_xml);
            String yes_string_xml = getString(R.string.yes);
            String no_string_xml = getString(R.string.no);

            alertDialog.setPositiveButton(yes_string_xml,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                 // Requests a purchase intent for the subscription, with an empty
                                 // developer payload.
                                 Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                        license_item_id, "subs", "");

                                PendingIntent pendingIntent =
                                        buyIntentBundle.getParcelable("BUY_INTENT");

                                // Opens the store's purchase screen; its result returns to
                                // onActivityResult with request code 10001.
                                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        10001, new Intent(), 0, 0, 0);
                            } catch (RemoteException e) {
                            } catch (IntentSender.SendIntentException e) {
                            }

                            Log.d("AlertDialog", "Positive which :" + which);
                        }
                    });
            alertDialog.setNegativeButton(no_string_xml,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Negative which :" + which);
                        }
                    });
            alertDialog.show();
        };

        // Every item, handled or not, also goes through the superclass.
        return super.onOptionsItemSelected(item);
    }
 
    public void progress() {
    }

    public void on_select_clicked(View v) {
 
        // If the slider panel is open, its toggle button is clicked first so the panel state stays
        // in step before the picker opens.
        if (params.getVisibility() == View.VISIBLE) {
            ImageButton param_btn = (ImageButton) findViewById(R.id.param_view);
            param_btn.performClick();
        }

        ((ImageView)v).setColorFilter(Color.TRANSPARENT);

        // Before KitKat a generic content picker is used (request code 0); later versions pick
        // from media store images (request code 1). onActivityResult reads each code in its own
        // way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent,0);

        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, 1);
        }

    }

    public void on_share_clicked(View v) {  //on_share_clicked

        // Without a license, an interstitial ad is requested and shown as soon as it loads;
        // sharing goes ahead either way.
        if (license == 0) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_SHARE_INTERSTITIAL_AD_UNIT_ID");

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    show_interstitial();
                }
            });
        }

        // The displayed result is first written to a JPEG file; a null Uri means the write failed
        // and nothing is shared.
        Uri bmpUri = getLocalBitmapUri(effected_image);
        if (bmpUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/*");

            String string_xml = getString(R.string.share_photo);
            startActivity(Intent.createChooser(shareIntent, string_xml));

        }
    } //on_share_clicked
    /**
     * Compresses the view's bitmap into a new JPEG in the public Downloads folder, named after the
     * current time in milliseconds, and returns its file Uri, or null if writing throws. Quality
     * is 65 + 15 × image_quality_val, giving 65, 80 or 95, so each share leaves another file
     * behind.
     */
    public Uri getLocalBitmapUri(ZoomImageView imageView) {
        Bitmap bmp = imageView.getPhotoBitmap();
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "real_image_" +
                    System.currentTimeMillis() + ".jpg");
            // Creates Downloads if missing; if that fails, opening the stream throws an
            // IOException, which lands in the catch below.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 65 + 15 * image_quality_val, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    
    /**
     * Closes the slider panel if it is open, then starts the camera with a fresh media store entry
     * as its output.
     */
    public void on_camera_clicked(View v) {
        if (params.getVisibility() == View.VISIBLE) {
            ImageButton param_btn = (ImageButton) findViewById(R.id.param_view);
            param_btn.performClick();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserting an empty row yields a content Uri for the camera to write into; it is kept
            // in mImageUri for onActivityResult.
            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            startActivityForResult(intent,2);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // On KitKat and later the new row also gets a title and a description.
            values.put(MediaStore.Images.Media.TITLE, "New Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
            mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            mCurrentPhotoPath = mImageUri.getPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, 2);
        }
    }
    
    /**
     * Shows the unfiltered photo in place of the result. The original view takes the result view's
     * matrix first, so the switch keeps the current transform; without a license each switch also
     * requests a fresh banner ad.
     */
    public void on_before_view_clicked(View v) {
        if (license == 0) {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        image.matrix = effected_image.matrix;
        image.invalidate();
        image.setVisibility(View.VISIBLE);
        effected_image.setVisibility(View.INVISIBLE);

    }
    /**
     * Mirror of on_before_view_clicked: the result view takes the original view's matrix and
     * becomes the visible one.
     */
    public void on_after_view_clicked(View v) {
        if (license == 0) {
            adView = (AdView) findViewById(R.id.adView);
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        effected_image.matrix = image.matrix;
        effected_image.invalidate();
        image.setVisibility(View.INVISIBLE);
        effected_image.setVisibility(View.VISIBLE);

    }
    
    public void apply_clicked(View v) {
        // Cancels the endless pulse from params_clicked and starts a zero-length, non-repeating
        // animation in its place, so the button stops pulsing.
        if (apply_anim != null) {
            apply_anim.cancel();
            apply_anim = new AlphaAnimation(0.7f, 1.0f);
            apply_anim.setDuration(0);
            apply_anim.setRepeatCount(0);
            apply_anim.setRepeatMode(0);
            ImageButton apply_btn = (ImageButton) findViewById(R.id.apply_btn);
            apply_btn.startAnimation(apply_anim);
        }

        // The processing message must be on screen before the filter occupies the UI thread, so
        // the work is tied to the toast's lifetime.
        String string_xml = getString(R.string.processing);
        final Toast toast=  Toast.makeText(this, string_xml, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // The image is processed once the toast's view leaves the window.
        new FrameLayout(this){
            {
                // Moves the toast's own view into this layout and makes the layout the toast's
                // view, so the detach callback below fires when the toast goes away.
                addView(toast.getView());
                toast.setView(this);
            }

            @Override
            public void onDetachedFromWindow(){
                super.onDetachedFromWindow();
                processing();

            } //onDetached
        }; // new FrameLayout
        toast.show();

        // Gives the apply button back its 0.7 weight, used while the panel is closed, then hides
        // the panel.
        ImageButton imagebtn = (ImageButton) findViewById(R.id.apply_btn);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        p.weight = 0.7f;
        imagebtn.setLayoutParams(p);

        params.setVisibility(View.GONE);


        // Runs change_view1's click handler right away; processing() itself runs later, once the
        // toast detaches.
        ImageButton before_btn = (ImageButton) findViewById(R.id.change_view1);
        before_btn.performClick();
    }
    
    /**
     * Runs the native filter over the full working image and shows the result. The pixel array
     * holds width × height ints, so a 1600 × 1200 image needs 1,920,000 entries, about 7.7 MB. It
     * needs img and effected_image from onActivityResult.
     */
    public void processing() {
        int width = img.getWidth();
        int height = img.getHeight();

        int [] pixels = new int[width * height];
        img.getPixels(pixels,0,width,0,0,width,height);

        // Slider progress is read here, so the filter uses the values the panel shows when
        // processing starts.
        SeekBar seekbar = (SeekBar) findViewById(R.id.ctrl0);
        params_array[0] = seekbar.getProgress();

        SeekBar seekbar1 = (SeekBar) findViewById(R.id.ctrl1);
        params_array[1] = seekbar1.getProgress();

        SeekBar seekbar2 = (SeekBar) findViewById(R.id.ctrl2);
        params_array[2] = seekbar2.getProgress();

        SeekBar seekbar3 = (SeekBar) findViewById(R.id.ctrl3);
        params_array[3] = seekbar3.getProgress();

        SeekBar seekbar4 = (SeekBar) findViewById(R.id.ctrl4);
        params_array[4] = seekbar4.getProgress();

        // The filtered pixels are read back from the same array to build the result bitmap.
        filter(pixels, width, height, params_array);

        realimage = Bitmap.createBitmap(pixels, 0, width, width, height,
                Bitmap.Config.ARGB_8888);

        effected_image.setImageBitmap(realimage);

        // Unlicensed output gets the logo drawn into its bottom-right corner, on a new bitmap of
        // the same size.
        if (license == 0) {
            Bitmap logo_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.photo_real_logo);
            Bitmap newbmp = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newbmp);

            // The logo width is 20% of the longer side. For 1600 × 1200, target_width is 320,
            // scale is 320 divided by the logo's width, and the logo sits 320 / 20 = 16 px in from
            // the right and bottom edges.
            float target_width = width * 0.2f;
            if (height > width) {
                target_width = height * 0.2f;
            }
            float scale = target_width / logo_bmp.getWidth();

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(width - logo_bmp.getWidth() * scale - target_width / 20.f,
                    height - logo_bmp.getHeight() * scale - target_width / 20.f);

            canvas.drawBitmap(realimage, 0, 0, null);
            canvas.drawBitmap(logo_bmp, matrix, null);

            realimage = newbmp;
            effected_image.setImageBitmap(realimage);
        }

        effected_image.setVisibility(View.VISIBLE);

        // Fades the result in over one second, then hides the original.
        AlphaAnimation fadein = new AlphaAnimation(0, 1);
        fadein.setDuration(1000);

        effected_image.startAnimation(fadein);

        image.setVisibility(View.INVISIBLE);

        show_imagebtns();

        // Stores the slider values that were just used.
        save_params();

    }

    /**
     * Filters the unfiltered preview with the current slider values and shows it. It runs when any
     * slider is released and once for each loaded photo. Because it starts from preview_org_bmp,
     * each call begins from the clean preview. It needs a loaded photo, since preview_org_bmp is
     * null before that.
     */
    public void preview_processing() {

        int width = preview_org_bmp.getWidth();
        int height = preview_org_bmp.getHeight();

        int [] pixels = new int[width * height];
        preview_org_bmp.getPixels(pixels,0,width,0,0,width,height);

        SeekBar seekbar = (SeekBar) findViewById(R.id.ctrl0);
        params_array[0] = seekbar.getProgress();

        SeekBar seekbar1 = (SeekBar) findViewById(R.id.ctrl1);
        params_array[1] = seekbar1.getProgress();

        SeekBar seekbar2 = (SeekBar) findViewById(R.id.ctrl2);
        params_array[2] = seekbar2.getProgress();

        SeekBar seekbar3 = (SeekBar) findViewById(R.id.ctrl3);
        params_array[3] = seekbar3.getProgress();

        SeekBar seekbar4 = (SeekBar) findViewById(R.id.ctrl4);
        params_array[4] = seekbar4.getProgress();

        filter(pixels, width, height, params_array);

        preview_bmp = Bitmap.createBitmap(pixels, 0, width, width, height,
                Bitmap.Config.ARGB_8888);

        ImageView preview = (ImageView) findViewById(R.id.preview);
        preview.setImageBitmap(preview_bmp);

        // Values are saved on every preview, so they persist even if apply is never tapped.
        save_params();

    }
    public void show_imagebtns() {
        ImageButton imagebtn = (ImageButton) findViewById(R.id.save_view);
        imagebtn.setVisibility(View.VISIBLE);

        ImageButton imagebtn1 = (ImageButton) findViewById(R.id.share_btn);
        imagebtn1.setVisibility(View.VISIBLE);

        // The info button is shown only without a license.
        if (license == 0) {
            ImageButton imagebtn2 = (ImageButton) findViewById(R.id.info_btn);
            imagebtn2.setVisibility(View.VISIBLE);
        }

        ImageButton imagebtn2 = (ImageButton) findViewById(R.id.change_view1);
        imagebtn2.setVisibility(View.VISIBLE);

        ImageButton imagebtn3 = (ImageButton) findViewById(R.id.change_view2);
        imagebtn3.setVisibility(View.VISIBLE);



    }

    /**
     * Hides the result actions again, as when a new photo replaces the old one.
     */
    public void hide_imagebtns() {
        ImageButton imagebtn = (ImageButton) findViewById(R.id.save_view);
        imagebtn.setVisibility(View.GONE);

        ImageButton imagebtn1 = (ImageButton) findViewById(R.id.share_btn);
        imagebtn1.setVisibility(View.GONE);

        ImageButton imagebtn2 = (ImageButton) findViewById(R.id.info_btn);
        imagebtn2.setVisibility(View.GONE);

        ImageButton imagebtn3 = (ImageButton) findViewById(R.id.change_view1);
        imagebtn3.setVisibility(View.GONE);

        ImageButton imagebtn4 = (ImageButton) findViewById(R.id.change_view2);
        imagebtn4.setVisibility(View.GONE);

    }

    /**
     * Toggles the slider panel. While it is open the apply button's weight drops to 0.2 to make
     * room; closing the panel restores 0.7.
     */
    public void params_clicked(View v) {

        if (params.getVisibility() == View.VISIBLE) {
            ImageButton imagebtn = (ImageButton) findViewById(R.id.apply_btn);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            p.weight = 0.7f;
            imagebtn.setLayoutParams(p);

            params.setVisibility(View.GONE);
        } else {
            // Slides the panel up from one tenth of its own height below over 200 ms while fading
            // it in over 100 ms; the set is built with false, so each animation keeps its own
            // interpolator.
            TranslateAnimation slide_in_btm_anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0.1f,
                    Animation.RELATIVE_TO_SELF, 0);
            slide_in_btm_anim.setDuration(200);

            AlphaAnimation alphain_anim = new AlphaAnimation(0, 1);
            alphain_anim.setDuration(100);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(slide_in_btm_anim);
            animationSet.addAnimation(alphain_anim);

            params.setVisibility(View.VISIBLE);
            params.setAnimation(animationSet);


            // First opening only: pulses the apply button between 80% and full alpha, reversing
            // every 500 ms, until apply_clicked stops it.
            if (param_clicked_flag == 0) {
                apply_anim = new AlphaAnimation(0.8f, 1.0f);
                apply_anim.setDuration(500);
                apply_anim.setRepeatCount(Animation.INFINITE);
                apply_anim.setRepeatMode(Animation.REVERSE);

                ImageButton apply_btn = (ImageButton) findViewById(R.id.apply_btn);
                apply_btn.startAnimation(apply_anim);

                param_clicked_flag = 1;

            }


            ImageButton imagebtn = (ImageButton) findViewById(R.id.apply_btn);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            p.weight = 0.2f;
            imagebtn.setLayoutParams(p);

        }
    }
 
    /**
     * Restores the five slider positions and the size and quality indexes from the default shared
     * preferences, falling back to 300, 200, 100, 120, 170, 1 and 1. It copies them into
     * params_array and the static indexes. The preview is redrawn only when a slider is released,
     * not while dragging, because onProgressChanged does nothing.
     */
    public void load_params() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final int ctrl0_val = sharedPreferences.getInt("ctrl0", 300);
        final int ctrl1_val = sharedPreferences.getInt("ctrl1", 200);
        final int ctrl2_val = sharedPreferences.getInt("ctrl2", 100);
        final int ctrl3_val = sharedPreferences.getInt("ctrl3", 120);
        final int ctrl4_val = sharedPreferences.getInt("ctrl4", 170);
        final int size_val = sharedPreferences.getInt("size", 1);
        final int quality_val = sharedPreferences.getInt("quality", 1);

        SeekBar seekbar = (SeekBar) findViewById(R.id.ctrl0);
        seekbar.setProgress(ctrl0_val);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                preview_processing();
            }
        });

        SeekBar seekbar1 = (SeekBar) findViewById(R.id.ctrl1);
        seekbar1.setProgress(ctrl1_val);
        seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                preview_processing();
            }
        });

        SeekBar seekbar2 = (SeekBar) findViewById(R.id.ctrl2);
        seekbar2.setProgress(ctrl2_val);
        seekbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                preview_processing();
            }
        });

        SeekBar seekbar3 = (SeekBar) findViewById(R.id.ctrl3);
        seekbar3.setProgress(ctrl3_val);
        seekbar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                preview_processing();
            }
        });

        SeekBar seekbar4 = (SeekBar) findViewById(R.id.ctrl4);
        seekbar4.setProgress(ctrl4_val);
        seekbar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                preview_processing();
            }
        });

        params_array[0] = ctrl0_val;
        params_array[1] = ctrl1_val;
        params_array[2] = ctrl2_val;
        params_array[3] = ctrl3_val;
        params_array[4] = ctrl4_val;
        // Size and quality are also kept in params_array so save_params can write them back.
        params_array[5] = size_val;
        params_array[6] = quality_val;

        image_size_val = size_val;
        image_quality_val = quality_val;
    }
    /**
     * Writes slots 0 to 6 of params_array under the same keys load_params reads; commit writes
     * synchronously before returning.
     */
    public void save_params() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        editor.putInt("ctrl0", params_array[0]);
        editor.putInt("ctrl1", params_array[1]);
        editor.putInt("ctrl2", params_array[2]);
        editor.putInt("ctrl3", params_array[3]);
        editor.putInt("ctrl4", params_array[4]);
        editor.putInt("size", params_array[5]);
        editor.putInt("quality", params_array[6]);

        editor.commit();

    }

    /**
     * Offers two sizes without a license and three with one. A choice takes effect at once in
     * image_size_val and params_array[5], but is stored only when OK is tapped, and the dialog
     * cannot be cancelled. The index sets the long-side limit for the next loaded photo: 800 + 800
     * × index without a license (800 or 1600), and 1000 + 1000 × index with one (1000, 2000 or
     * 3000).
     */
    public void set_size(MenuItem item) {
        String size_s = getString(R.string.size_s);
        String size_m = getString(R.string.size_m);
        String size_l = getString(R.string.size_l);

        final CharSequence[] selection1 = {size_s,size_m};
        final CharSequence[] selection2 = {size_s,size_m,size_l};
        CharSequence[] selection;
        
        if (license == 0) {
            selection = selection1;
        } else {
            selection = selection2;
        }
                
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        String string_xml = getString(R.string.size_settings);
        dlg.setTitle(string_xml);
        // The current index is checked when the dialog opens.
        dlg.setSingleChoiceItems(selection,image_size_val,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                image_size_val = which;
                params_array[5] = which;
            }
        });
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                save_params();
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }
    
    /**
     * Same flow as set_size, for JPEG quality. At index 1 a licensed save uses 65 + 15 = 80 and an
     * unlicensed save 60 + 15 = 75; sharing uses the 65 base in both cases.
     */
    public void set_quality(MenuItem item) {
        String quality_l = getString(R.string.quality_l);
        String quality_m = getString(R.string.quality_m);
        String quality_h = getString(R.string.quality_h);

        final CharSequence[] selection1 = {quality_l,quality_m};
        final CharSequence[] selection2 = {quality_l,quality_m,quality_h};
        CharSequence[] selection;
        
        if (license == 0) {
            selection = selection1;
        } else {
            selection = selection2;
        }
        
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        String string_xml = getString(R.string.quality_settings);
        dlg.setTitle(string_xml);
        dlg.setSingleChoiceItems(selection,image_quality_val,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                image_quality_val = which;
                params_array[6] = which;
            }
        });
        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                save_params();
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }
    
    /**
     * Writes realimage as a JPEG named after the current date and time, then registers the file in
     * the media store.
     */
    public void saveImage(View v) {
        String sdCardState = Environment.getExternalStorageState();

        String string_xml = getString(R.string.saving);
        Toast toast2 =  Toast.makeText(this, string_xml, Toast.LENGTH_SHORT);
        toast2.show();

        File file;

        // With external storage mounted, the file goes to a PHOTO_REAL folder under the public
        // Pictures directory; otherwise it goes under the app's own external Pictures directory.
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {

            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES),"PHOTO_REAL");
            if(!file.mkdir()){
            }
        } else {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "PHOTO_REAL");

            if(!file.mkdirs()){
            }
        }
        
        Date mDate = new Date();
        // Names have one-second resolution, so a second save within the same second reuses the
        // name and overwrites the first file.
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = fileNameDate.format(mDate) + ".jpg";
        String AttachName = file + "/" + fileName;

        // The saved message is shown before the write and cancelled if the write throws.
        string_xml = getString(R.string.saved);
        Toast toast =  Toast.makeText(this, string_xml, Toast.LENGTH_SHORT);
        toast.show();
        
        try {
            FileOutputStream out = new FileOutputStream(AttachName);
            // Licensed saves use a quality base of 65, unlicensed saves 60.
            if (license == 1) {
                realimage.compress(Bitmap.CompressFormat.JPEG, 65 + 15 * image_quality_val, out);

            } else {
                realimage.compress(Bitmap.CompressFormat.JPEG, 60 + 15 * image_quality_val, out);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            toast.cancel();
            return;
        }

        // Adds a media store row that points at the file path through the _data column, so the
        // image is listed with other pictures.
        long dateTaken = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.TITLE, AttachName);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put("_data", AttachName);

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // Remembers the path of the last saved file.
        share_path = AttachName;

        // Without a license, an interstitial ad is requested after saving and shown once loaded.
        if (license == 0) {

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("YOUR_SAVE_INTERSTITIAL_AD_UNIT_ID");

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    show_interstitial();
                }
            });
        }
    }

    /**
     * Shows the current interstitial only if it has finished loading.
     */
    public void show_interstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Stores realimage through MediaStore.insertImage, then inserts a second row whose _data
     * column holds the Uri string that call returned.
     */
    public void saveImage1(View v) {
        String uri =  MediaStore.Images.Media.insertImage(getContentResolver(), realimage,
                "title" , null);

        long currentTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.ImageColumns.TITLE, "image");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "desc");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put("_data", uri);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Handles two kinds of result: the purchase flow (request code 10001) and photo sources (0 for
     * the pre-KitKat picker, 1 for the media picker, 2 for the camera). Results that are not
     * RESULT_OK are ignored for both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 10001) {

            // A missing RESPONSE_CODE extra reads as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (responseCode == 0) {
                try {
                    // The purchase data must parse as JSON with a productId; if it does not, no
                    // dialog appears and license is unchanged.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    String title_string_xml = getString(R.string.license_title);
                    alertDialog.setTitle(title_string_xml);

                    String exp_string_xml = getString(R.string.purchase_ok);
                    alertDialog.setMessage(exp_string_xml);

                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The license is granted and the banner hidden only when the
                                    // user confirms this dialog.
                                    license = 1;
                                    adView.setVisibility(View.GONE);
                                }
                            });

                    alertDialog.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                String title_string_xml = getString(R.string.license_title);
                alertDialog.setTitle( title_string_xml);

                String exp_string_xml = getString(R.string.purchase_ng);
                alertDialog.setMessage(exp_string_xml);

                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                license = 0;
                            }
                        });

                alertDialog.show();


            }

        }

        if (resultCode == RESULT_OK && requestCode != 10001) {
            System.gc();
            Bitmap img_org = null;
            File file = null;

            // From the second photo on, the previous working and result bitmaps are recycled and
            // the frame cleared before decoding.
            if (opened > 0) {
                if (img != null) {
                    img.recycle();
                }
                img = null;
                if (realimage != null) {
                    realimage.recycle();
                }
                realimage = null;
                // The recycled photo leaves the screen until the next one is loaded.
                ((FrameLayout) findViewById(R.id.frame)).removeAllViews();
                findViewById(R.id.apply_btn).setVisibility(View.GONE);
                hide_imagebtns();
            }

                try {
                    // Counted before decoding, so a failed load still counts.
                    opened++;
                    if (requestCode == 0) {
                        // Request code 0 resolves the content Uri to a file path through the DATA
                        // column and decodes the image from that file.
                        String[] columns = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
                        if (cursor.moveToFirst()) {
                            file = new File(cursor.getString(0));
                        }
                        cursor.close();
                        InputStream input = new FileInputStream(file);
                        img_org = BitmapFactory.decodeStream(input);
                        input.close();

                    } else if (requestCode == 1) {
                        Uri selectedImgFileUri = data.getData();

                        try {
                            InputStream input = getContentResolver().openInputStream(selectedImgFileUri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Mutable decode for the picker and camera sources; a failure here
                            // leaves img_org null.
                            options.inMutable = true;
                            img_org = BitmapFactory.decodeStream(input, null, options);
                            input.close();

                        } catch (Throwable e) {

                        }
                    } else if (requestCode == 2) {
                        try {
                            InputStream input = getContentResolver().openInputStream(mImageUri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            img_org = BitmapFactory.decodeStream(input, null, options);
                            input.close();

                        } catch (Throwable e) {

                        }
                    }

                    ContentResolver cr = getContentResolver();

                    // The camera writes to mImageUri and may return no data.
                    Uri exifUri = (requestCode == 2) ? mImageUri : data.getData();

                    String[] columns = {MediaStore.Images.Media.DATA};
                    // EXIF data is read from the file path behind the Uri; if ExifInterface cannot
                    // open it, the method returns before any view is built.
                    Cursor c = cr.query(exifUri, columns, null, null, null);
                    c.moveToFirst();

                    ExifInterface ei;

                    try {
                        ei = new ExifInterface(c.getString(0));

                    } catch (IOException e) {
                        return;
                    } finally {
                        c.close();
                    }

                    // getExifString yields text such as "Orientation: 6". Values 6, 3 and 8 map to
                    // 90°, 180° and 270°; any other value, including a missing tag, keeps 0.
                    String exifStringR = getExifString(ei, ExifInterface.TAG_ORIENTATION);
                    float rot = 0f;

                    if (exifStringR.equalsIgnoreCase("Orientation: 6")) {
                        rot = 90.f;

                    } else if (exifStringR.equalsIgnoreCase("Orientation: 1")) {
                        rot = 0.f;

                    } else if (exifStringR.equalsIgnoreCase("Orientation: 8")) {
                        rot = 270.f;

                    } else if (exifStringR.equalsIgnoreCase("Orientation: 3")) {
                        rot = 180.f;

                    }

                    Matrix rot_matrix = new Matrix();
                    rot_matrix.postRotate(rot);

                    // Rotates the decoded photo upright, with filtering.
                    Bitmap img_pre = Bitmap.createBitmap(img_org,0,0,img_org.getWidth(),
                            img_org.getHeight(),rot_matrix, true);

                    save_width = img_pre.getWidth();
                    save_height = img_pre.getHeight();

                    Matrix matrix = new Matrix();
                    float max;
                    float scale = 1.0f;

                    // Long-side limit. For example, a 4000 × 3000 photo with size index 1 and no
                    // license gets max 1600, so scale = 1600 / 4000 = 0.4 and img becomes 1600 ×
                    // 1200; photos within the limit keep scale 1.
                    if (license == 0) {
                        max = 800 + image_size_val * 800;
                    } else {
                        max = 1000 + image_size_val * 1000;
                    }
                    if (save_width > max && save_width > save_height) {
                        scale = max / save_width;
                    }
                    if (save_height > max && save_height > save_width) {
                        scale = max / save_height;
                    }

                    matrix.setScale(scale, scale);

                    img = Bitmap.createBitmap(img_pre, 0, 0, img_pre.getWidth(), img_pre.getHeight(),
                            matrix, true);

                    // A new pair of views is created for each loaded photo.
                    image = new ZoomImageView(this);
                    int width = img.getWidth();
                    int height = img.getHeight();

                    int [] pixels = new int[width * height];
                    img.getPixels(pixels, 0, width, 0, 0, width, height);

                    // realimage starts as an unfiltered ARGB_8888 copy of img, so the result view
                    // has content before apply is tapped.
                    realimage = Bitmap.createBitmap(pixels, 0, width, width, height,
                            Bitmap.Config.ARGB_8888);
                    image.setImageBitmap(img);

                    effected_image = new ZoomImageView(this);

                    FrameLayout layout = (FrameLayout) findViewById(R.id.frame);

                    // The result view is sized to the frame's current size, but both views are
                    // then added with wrap-content params.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            layout.getWidth(),
                            layout.getHeight());

                    effected_image.setLayoutParams(layoutParams);
                    effected_image.setImageBitmap(realimage);
                    effected_image.setVisibility(View.INVISIBLE);

                    // Replaces whatever the frame showed, with the original view below the result
                    // view.
                    layout.removeAllViews();
                    layout.addView(image, createParam(WC, WC));
                    layout.addView(effected_image, createParam(WC, WC));

                    // The preview is scaled from the rotated full-size photo, not from img.
                    width = img_pre.getWidth();
                    height = img_pre.getHeight();

                    Display display = getWindowManager().getDefaultDisplay();
                    Point p = new Point();
                    display.getSize(p);

                    // The preview's long side is a share of the screen width: 25% without a
                    // license, 41.5% with one. On a 1080 px wide screen, a 4000 × 3000 photo
                    // without a license gets hscale 270 / 4000 = 0.0675, so the preview is 270 px
                    // wide.
                    double size;
                    if (license == 0) {
                        size = p.x * 0.25;
                    } else {
                        size = p.x * 0.415;
                    }

                    float hscale;

                    if (height > width) {
                        hscale = (float)size / height;
                    } else {
                        hscale = (float)size / width;
                    }

                    Matrix preview_matrix = new Matrix();
                    preview_matrix.setScale(hscale, hscale);

                    preview_bmp = Bitmap.createBitmap(img_pre, 0, 0, width, height,
                            preview_matrix, true);
                    // Both fields point at the same bitmap until preview_processing swaps in a
                    // filtered copy for preview_bmp.
                    preview_org_bmp = preview_bmp;

                    ImageView preview = (ImageView) findViewById(R.id.preview);
                    preview.setImageBitmap(preview_bmp);
                    
                    // img_pre is no longer needed once img and the preview exist.
                    img_pre.recycle();

                    // Applies the current slider settings to the new preview straight away.
                    preview_processing();


                    // Only the first photo opens the slider panel by itself.
                    if (photo_select_time == 0) {
                        ImageButton param_btn = (ImageButton) findViewById(R.id.param_view);
                        param_btn.performClick();
                        photo_select_time = 1;
                    }

                    ImageButton imagebtn = (ImageButton) findViewById(R.id.apply_btn);
                    imagebtn.setVisibility(View.VISIBLE);

                    ImageButton imagebtn1 = (ImageButton) findViewById(R.id.param_view);
                    imagebtn1.setVisibility(View.VISIBLE);

                    hide_imagebtns();

                    // Without a license the banner ad is reloaded; with one, the banner and info
                    // button are hidden. The expand_preview button is hidden in both cases.
                    if (license == 0) {
                        adView = (AdView) findViewById(R.id.adView);
                        adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                        ImageButton previewbtn = (ImageButton) findViewById(R.id.expand_preview);
                        previewbtn.setVisibility(View.GONE);
                    } else if (license == 1) {
                        adView.setVisibility(View.GONE);

                        ImageButton infobtn = (ImageButton) findViewById(R.id.info_btn);
                        infobtn.setVisibility(View.GONE);

                        ImageButton previewbtn = (ImageButton) findViewById(R.id.expand_preview);
                        previewbtn.setVisibility(View.GONE);

                    }

                    if (tap_here == 0) {
                        String string_xml = getString(R.string.tap_here);
                        Toast toast =  Toast.makeText(this, string_xml, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 65);
                        toast.show();
                        tap_here++;
                    }

                } catch (Exception e) {

                }
        } //resultCode

    }
 
    /**
     * Returns the tag, a colon and the tag's value; a missing attribute becomes the text null
     * after the colon.
     */
    private String getExifString(ExifInterface ei, String tag) {
        return tag + ": " + ei.getAttribute(tag);
    }

    private LinearLayout.LayoutParams createParam(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    /**
     * Opens the same license dialog as the menu item; opmenu must already have been set by
     * onPrepareOptionsMenu.
     */
    public void on_info_clicked(View v) {
        MenuItem license_menu = opmenu.findItem(R.id.get_license);
        onOptionsItemSelected(license_menu);
    }

    /**
     * Native filter from the library loaded in the static block. It receives packed ARGB pixels
     * from getPixels, the image size and params_array, and callers read the filtered result back
     * from pixels.
     */
    protected native void filter(int[] pixels, int width, int height, int[] params);
 
}
