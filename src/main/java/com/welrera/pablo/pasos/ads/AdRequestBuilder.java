/*
 * Builds the ad request used by the ad helpers. Each call first installs a global request
 * configuration that lists the test device id, then returns a plain request with no extra
 * settings.
 */
package com.welrera.pablo.pasos.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public class AdRequestBuilder {
    public static AdRequest getAdRequest() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID"); // Add your device id here

        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds).build();
        // This is a process-wide setting, so every call overwrites the previous configuration
        // before the request is built.
        MobileAds.setRequestConfiguration(configuration);
        return new AdRequest.Builder().build();
    }
}
