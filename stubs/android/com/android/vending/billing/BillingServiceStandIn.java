// Stand-in for the Play Store's billing service; plain, answers unpaid: no purchases, and the buy
// intent opens PurchaseActivity, which cancels.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Unlike the Play billing service, this class ignores every argument. getPurchases always lists no
 * owned items, and getBuyIntent opens PurchaseActivity, never Play's purchase flow.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private final Context context;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        PendingIntent buyIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseActivity.class), PendingIntent.FLAG_IMMUTABLE);
        bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }
}
