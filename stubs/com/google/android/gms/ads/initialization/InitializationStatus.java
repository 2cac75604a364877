// Plain stand-in for the Google Mobile Ads initialization status, for running the app under Robolectric.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
