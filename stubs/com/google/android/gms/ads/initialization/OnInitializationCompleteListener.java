// Plain stand-in for the Google Mobile Ads initialization listener, for running the app under Robolectric.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
