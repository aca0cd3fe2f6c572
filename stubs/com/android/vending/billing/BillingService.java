// Stand-in for Google Play's billing service: it answers unpaid. Only a test's own call to
// setPaying(true) makes a buy intent come back bought; the items so bought are then owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> owned = new ArrayList<String>();
    private boolean paying;

    public BillingService(Context context) {
        this.context = context;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return bundle;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent result = new Intent();
        if (paying) {
            // Buying an owned item again adds it twice here, while Play answers response code 7,
            // already owned.
            owned.add(sku);
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}");
            result.putExtra("INAPP_DATA_SIGNATURE", "");
        } else {
            result.putExtra("RESPONSE_CODE", 1); // user cancelled: not bought
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }
}
