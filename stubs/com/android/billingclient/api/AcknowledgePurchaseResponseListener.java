// Plain stand-in for Google Play Billing listener AcknowledgePurchaseResponseListener, for running the app under Robolectric.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
