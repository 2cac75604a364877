// Plain stand-in for the Google Mobile Ads ad size, for running the app under Robolectric.
package com.google.android.gms.ads;

/** Sizes in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
