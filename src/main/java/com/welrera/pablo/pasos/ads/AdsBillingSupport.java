/*
 * Manages the in-app purchase that removes ads. It connects to Google Play Billing at construction
 * and, once connected, looks up existing purchases and fetches the product details. Results arrive
 * on callbacks that set removeAdsPurchased and call the activity's showAds. A confirmation dialog
 * launches the purchase flow, and new purchases come back through onPurchasesUpdated, where they
 * are acknowledged before the flag is set.
 */
package com.welrera.pablo.pasos.ads;

import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.login.LogableActivity;

import java.util.ArrayList;
import java.util.List;

public class AdsBillingSupport implements PurchasesUpdatedListener  {
    private BillingClient billingClient;
    private SkuDetails skuDetails;
    private final LogableActivity mActivity;

    /**
     * Starts true, so isShowAds reports no ads until the purchase query answers or finds billing
     * not ready.
     */
    private boolean removeAdsPurchased = true;

    public AdsBillingSupport(LogableActivity activity) {
        mActivity = activity;
        // Connecting here means the purchase check starts as soon as the object is created.
        initialize();
    }

    public void initialize() {
        // Establish a connection to Google Play.
        billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("AdsBillingSupport", "Connected to billing service");
                // The purchase query runs before the product lookup. Until that lookup answers,
                // buyRemoveAds does nothing because skuDetails is still null.
                queryPurchases();
                getSkuDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("AdsBillingSupport", "Billing service is disconnected");
            }
        });
    }

    private void queryPurchases() {
        // If the client is not connected, the user is treated as not having purchased, but showAds
        // is not called on this path.
        if (billingClient == null || !billingClient.isReady()) {
            Log.e("AdsBillingSupport", "queryPurchases: BillingClient is not ready");
            removeAdsPurchased = false;
            return;
        } else {
            QueryPurchasesParams params= QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (list.size() > 0) {
                        for (Purchase purchase : list) {
                            // Only a completed purchase counts. A pending purchase of the same
                            // product falls through to the not-purchased branch.
                            if (purchase.getSkus().contains("remove_add") &&
                            purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.d("AdsBillingSupport", "Already purchased");
                                removeAdsPurchased = true;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.showAds();
                                    }
                                });
                                // Returning here skips the not-purchased branch below, so showAds
                                // runs exactly once per query.
                                return;
                            }
                        }
                    }
                    // No completed purchase of the remove ads product
                    Log.d("AdsBillingSupport", "No purchase found");
                    // The flag is set before showAds is posted to the UI thread, so the activity
                    // sees the updated value when it runs.
                    removeAdsPurchased = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.showAds();
                        }
                    });
                }
            });

        }
    }

    /**
     * Looks up the single product id. The first matching entry is kept for launching the billing
     * flow.
     */
    private void getSkuDetails() {
        // Query for SKU details.
       List<String> productIds = new ArrayList<>();
       productIds.add("remove_add");

        // Query the SKU details async
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailList) {
                        Log.d("AdsBillingSupport", "Received information about skus");
                        // Process the result.
                        if (skuDetailList != null) {
                            for (SkuDetails skuDetail : skuDetailList) {
                                if (skuDetail.getSku().equals("remove_add")) {
                                    skuDetails = skuDetail;
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result carries purchases to process. Cancellations and other codes are only
        // logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i("AdsBillingSupport", "User cancelled purchase flow.");
        } else {
            Log.i("AdsBillingSupport", "onPurchaseUpdated error:" + billingResult.getResponseCode());
        }
    }

    private void handlePurchase(Purchase purchase) {

        // Purchases that are pending or for other products are ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                purchase.getSkus().contains("remove_add")) {
            // Already acknowledged purchases do nothing here. Their entitlement is picked up by
            // queryPurchases instead.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Log.d("AdsBillingSupport", "Acknoledge purchase ok");
                                // The flag changes only after a successful acknowledgement. A
                                // failed one leaves ads on until a later purchase query finds the
                                // purchase.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Grant entitlement to the user.
                                    removeAdsPurchased = true;
                                    // Unlike queryPurchases, this call is not posted through
                                    // runOnUiThread.
                                    mActivity.showAds();
                                }
                            }
                        });
            }
        }
    }

    private void buyRemoveAds() {
        // Does nothing if the product lookup has not answered yet or did not find the product.
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The result only reports whether the flow started. The outcome of the purchase
            // arrives later in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
            Log.d("AdsBillingSupport", "launchPurchaseFlow result " + billingResult);
        }
    }

    public void startPurchaseNoAdsFlow() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // With no break here, the positive button both starts the purchase and
                    // dismisses the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        buyRemoveAds();
                        // falls through to dismiss the dialog
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.remove_ads_message).setPositiveButton(R.string.remove_ads_continue_yes, dialogClickListener)
                .setNegativeButton(R.string.remove_ads_continue_no, dialogClickListener).show();
    }

    /**
     * Inverse of the purchase flag. It returns false until the first purchase query has answered.
     */
    public boolean isShowAds() {
        return !removeAdsPurchased;
    }
}
