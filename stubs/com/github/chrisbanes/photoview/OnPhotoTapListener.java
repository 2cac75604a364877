/*
 * Stand-in replacing the PhotoView library (com.github.chrisbanes.photoview), which no registry
 * here serves. Written for this app from its callers; only what the app uses.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Told about a tap that lands on the displayed image. */
public interface OnPhotoTapListener {

    /**
     * @param view the PhotoView that was tapped
     * @param x    tap position across the displayed image, 0 (left edge) to 1 (right edge)
     * @param y    tap position down the displayed image, 0 (top edge) to 1 (bottom edge)
     */
    void onPhotoTap(ImageView view, float x, float y);
}
