// Stands in for Play's billing service behind IInAppBillingService, a device service that can't be had here.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A billing service that answers unpaid: no product details, no purchases, and a buy request is
 * refused with BILLING_UNAVAILABLE. Only a test's own call to {@link #setPaidForTest(String)} makes
 * a buy of that item go on: its buy request then gets a BUY_INTENT for the purchase screen, whose
 * result the test delivers.
 */
public final class BillingStandIn {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Set<String> sPaid = Collections.synchronizedSet(new HashSet<String>());

    private BillingStandIn() {
    }

    /**
     * The binder a bind to "com.android.vending.billing.InAppBillingService.BIND" is answered with.
     */
    public static IBinder binder(final Context context) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                // Always an empty list here; Play lists the requested items that are on sale.
                final Bundle answer = answer(RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                // Play gives a buy intent for any item on sale; this stub refuses each item not
                // marked paid.
                if (!sPaid.contains(sku)) {
                    return answer(RESULT_BILLING_UNAVAILABLE);
                }
                final Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                        .setPackage("com.android.vending").putExtra("ITEM_ID", sku);
                final Bundle answer = answer(RESULT_OK);
                answer.putParcelable("BUY_INTENT",
                        PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                final Bundle answer = answer(RESULT_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }
        };
    }

    /**
     * For tests only: from now on a buy of sku is paid.
     */
    public static void setPaidForTest(String sku) {
        sPaid.add(sku);
    }

    /**
     * For tests only: every item is unpaid again.
     */
    public static void clearPaidForTest() {
        sPaid.clear();
    }

    private static Bundle answer(int responseCode) {
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
