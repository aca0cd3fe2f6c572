/*
 * Tests the settings dialogs and buying a licence. choose opens a settings dialog from a menu
 * item, counts its choices, picks one and confirms it. buy confirms the licence dialog, sends the
 * store's intent sender, feeds the started intent back to onActivityResult and returns the result
 * dialog. The store's answer depends on whether Host's billing service was set paying before the
 * activity started.
 */
package com.eldezo.photo_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsLicenseTest {
    // Picks choice in the settings dialog of the menu item and confirms it; gives the choices.
    static int choose(MainActivity activity, int item, int choice) {
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Counted before the click, while the list shows every offered choice.
        int choices = dialog.getListView().getCount();
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm posted before the caller checks the outcome.
        ShadowLooper.idleMainLooper();
        return choices;
    }

    // The licence dialog's yes, then the store's screen hands back what the buy intent says.
    static AlertDialog buy(MainActivity activity, Runnable ask) {
        ask.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.license_exp), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Sending the intent sender starts the store's screen. Its intent is handed back as the
        // result data, just as the store would return it.
        request.send();
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK,
                shadowOf(activity).getNextStartedActivity());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void size_is_offered_kept_and_used_by_the_next_photo() throws Exception {
        // Two sizes are offered. Choice 0 is stored, so a later activity scales a 2000x1000 photo
        // to 800 px wide.
        assertEquals(2, choose(Host.start(), R.id.size_settings, 0));
        MainActivity next = Host.start();
        Host.pick(next, 2000, 1000, 0);
        assertEquals(800, next.img.getWidth());
    }

    @Test
    public void quality_offers_high_with_a_licence_and_is_kept() {
        assertEquals(2, choose(Host.start(), R.id.quality_settings, 0));
        // Without a licence two qualities are offered, and with one there are three. Choice 2 is
        // stored, and the next start reads it back into the static image_quality_val.
        assertEquals(3, choose(Host.start_licensed(), R.id.quality_settings, 2));
        Host.start();
        assertEquals(2, MainActivity.image_quality_val);
    }

    @Test
    public void the_unpaid_store_leaves_the_licence_off() throws Exception {
        MainActivity activity = Host.start();
        AlertDialog result = buy(activity,
                () -> activity.findViewById(R.id.info_btn).performClick());
        assertEquals(activity.getString(R.string.purchase_ng), shadowOf(result).getMessage());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the failure message is dismissed, license stays 0 and the ad view stays visible.
        assertEquals(0, activity.license);
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void a_paid_licence_hides_ads_and_the_menu_item_and_is_owned_at_start() {
        Host.billing().setPaying(true);
        MainActivity activity = Host.start();
        AlertDialog result = buy(activity,
                () -> shadowOf(activity).clickMenuItem(R.id.get_license));
        assertEquals(activity.getString(R.string.purchase_ok), shadowOf(result).getMessage());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.license);
        assertEquals(View.GONE, activity.adView.getVisibility());
        // invalidateOptionsMenu rebuilds opmenu, where get_license must now be hidden.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.opmenu.findItem(R.id.get_license).isVisible());

        // A later start finds the owned licence through the billing service.
        assertEquals(1, Host.start().license);
    }
}
