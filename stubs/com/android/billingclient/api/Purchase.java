// Plain stand-in for Google Play Billing's purchase, for running the app under Robolectric.
package com.android.billingclient.api;

import java.util.ArrayList;

/** Made by the store stand-in only: a purchased, acknowledged product. */
public final class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return true;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
