// Plain stand-in for Google Play Billing listener SkuDetailsResponseListener, for running the app under Robolectric.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
