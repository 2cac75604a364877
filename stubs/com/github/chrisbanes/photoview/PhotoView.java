/*
 * Stand-in replacing the PhotoView library (com.github.chrisbanes.photoview), which no registry
 * here serves. Written for this app from its callers; only what the app uses.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred and lets the user pinch-zoom and pan it.
 * The positioning lives in {@link PhotoViewAttacher}, which is also the view's default touch
 * listener; the view always draws with ScaleType.MATRIX.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
        setOnTouchListener(attacher);
        attacher.update();
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /** The attacher places the image itself, so the scale type stays MATRIX whatever is asked. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    // A new image is fitted again and its zoom reset (setImageBitmap goes through here too).
    // The ImageView constructor may set an android:src before the attacher exists.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (attacher != null) {
            attacher.onViewSizeChanged();
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /** The displayed image's rectangle in view coordinates, or null when there is no image. */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    /** Copies the matrix the image is drawn with (fit-centre, then the user's zoom and pan). */
    public void getDisplayMatrix(Matrix matrix) {
        attacher.getDisplayMatrix(matrix);
    }

    /** The user's zoom: 1 when the image is just fitted. */
    public float getScale() {
        return attacher.getScale();
    }

    /** Zooms about the view centre; {@code animate} is accepted but the change is immediate. */
    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, animate);
    }
}
