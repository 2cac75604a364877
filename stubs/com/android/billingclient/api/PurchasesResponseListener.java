// Plain stand-in for Google Play Billing listener PurchasesResponseListener, for running the app under Robolectric.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
