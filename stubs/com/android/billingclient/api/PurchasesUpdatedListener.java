// Plain stand-in for Google Play Billing listener PurchasesUpdatedListener, for running the app under Robolectric.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
