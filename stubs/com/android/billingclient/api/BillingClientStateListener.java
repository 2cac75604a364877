// Plain stand-in for Google Play Billing listener BillingClientStateListener, for running the app under Robolectric.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
