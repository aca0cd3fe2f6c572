package com.eldezo.photo_real;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Plays Android's part for the tests: the billing service bound by MainActivity.
class Host {
    static BillingService billing;

    static BillingService billing() {
        Application app = RuntimeEnvironment.getApplication();
        if (billing == null) {
            billing = new BillingService(app);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        return billing;
    }

    static MainActivity start() {
        billing();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
