/*
 * Stand-in replacing the PhotoView library (com.github.chrisbanes.photoview), which no registry
 * here serves. Written for this app from its callers; only what the app uses.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Positions an ImageView's image and turns touches into zoom, pan and photo taps.
 *
 * <p>The image is drawn with base x supp: the base matrix fits the drawable centred in the view,
 * the supplementary matrix holds the user's zoom (between {@link #getMinimumScale()} and
 * {@link #getMaximumScale()}) and pan. After every change the image is kept in bounds: centred
 * along a side where it is smaller than the view, otherwise covering the view on that side.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final int mTouchSlop;

    // The app's CustomOnTouchListener reads this field by reflection (by this exact name, on this
    // class) and calls isScaling() on it.
    private final CustomGestureDetector mScaleDragDetector;
    private final GestureDetector mLongPressDetector;

    private OnPhotoTapListener mPhotoTapListener;

    // Tap tracking: a gesture is a tap if one finger goes up within touch slop of where it went
    // down, with no second finger and no long press in between.
    private float mDownX, mDownY;
    private boolean mMaybeTap;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        Context context = imageView.getContext();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDragDetector = new CustomGestureDetector(context);
        mLongPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                mMaybeTap = false;
                // Our onTouch consumes the events, so the view's own long-click never runs.
                if (mImageView.isLongClickable()) {
                    mImageView.performLongClick();
                }
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    // ---- touch ----

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!hasContent()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getScale() > MIN_SCALE) {
            // A zoomed image pans; keep scrolling parents from taking the gesture.
            disallowParentIntercept();
        }
        mLongPressDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        trackTap(ev);
        return true;
    }

    private void trackTap(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMaybeTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (beyondSlop(ev)) {
                    mMaybeTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMaybeTap && !beyondSlop(ev)) {
                    onPhotoTap(ev.getX(), ev.getY());
                }
                mMaybeTap = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                mMaybeTap = false;
                break;
            default:
                break;
        }
    }

    private boolean beyondSlop(MotionEvent ev) {
        return Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
    }

    /** Reports a tap at view position (x, y) as fractions of the displayed image. */
    private void onPhotoTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (mPhotoTapListener != null && rect != null && rect.contains(x, y)) {
            mPhotoTapListener.onPhotoTap(mImageView,
                    (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
    }

    private void disallowParentIntercept() {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    // ---- zoom and pan ----

    /** Pans the image by (dx, dy) view pixels, as far as the bounds allow. */
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
    }

    /** Multiplies the zoom by {@code factor} (kept within the limits) about view point (fx, fy). */
    private void onScale(float factor, float focusX, float focusY) {
        if (!hasContent() || Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0) {
            return;
        }
        zoomTo(getScale() * factor,
                focusX - mImageView.getPaddingLeft(), focusY - mImageView.getPaddingTop());
    }

    /** The user's zoom, 1 when the image is just fitted. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Zooms about the view centre. There is no animation: the change is immediate. */
    public void setScale(float scale, boolean animate) {
        zoomTo(scale, contentWidth() / 2f, contentHeight() / 2f);
    }

    private void zoomTo(float scale, float pivotX, float pivotY) {
        float current = getScale();
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (target != current) {
            float factor = target / current;
            mSuppMatrix.postScale(factor, factor, pivotX, pivotY);
        }
        checkAndDisplayMatrix();
    }

    // ---- matrices ----

    /** Re-fits the image after a new drawable: the base matrix is rebuilt, zoom and pan reset. */
    public void update() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    /** Re-fits the image to a new view size, keeping the user's zoom. */
    void onViewSizeChanged() {
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    /** Copies the user's zoom and pan. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
    }

    /** Sets the user's zoom and pan (a matrix from {@link #getSuppMatrix}), kept in bounds. */
    public void setDisplayMatrix(Matrix matrix) {
        if (matrix != null) {
            mSuppMatrix.set(matrix);
            checkAndDisplayMatrix();
        }
    }

    /** Copies the matrix the image is drawn with. */
    public void getDisplayMatrix(Matrix matrix) {
        matrix.set(getDrawMatrix());
    }

    /** The displayed image's rectangle in view coordinates, or null when there is no image. */
    public RectF getDisplayRect() {
        RectF rect = contentRect();
        if (rect != null) {
            rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        }
        return rect;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** The image rectangle inside the view's padding, or null when there is no image. */
    private RectF contentRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        if (!hasContent()) {
            return;
        }
        Drawable d = mImageView.getDrawable();
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float vw = contentWidth(), vh = contentHeight();
        float scale = Math.min(vw / dw, vh / dh);
        mBaseMatrix.setScale(scale, scale);
        mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
    }

    private void checkAndDisplayMatrix() {
        if (hasContent()) {
            snapScale();
            RectF rect = contentRect();
            mSuppMatrix.postTranslate(boundsOffset(rect.left, rect.right, contentWidth()),
                    boundsOffset(rect.top, rect.bottom, contentHeight()));
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /** Keeps the zoom within limits; float rounding near the minimum snaps to it exactly. */
    private void snapScale() {
        float scale = getScale();
        float target = scale < MIN_SCALE + 1e-3f ? MIN_SCALE : Math.min(scale, MAX_SCALE);
        if (target != scale) {
            mSuppMatrix.getValues(mValues);
            mValues[Matrix.MSCALE_X] = target;
            mValues[Matrix.MSCALE_Y] = target;
            mSuppMatrix.setValues(mValues);
        }
    }

    /** Shift along one axis that centres an image smaller than the view, or closes a gap. */
    private static float boundsOffset(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private boolean hasContent() {
        Drawable d = mImageView.getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0;
    }

    private int contentWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int contentHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Pinch zoom (through ScaleGestureDetector) and panning: the image follows the average
     * position of the fingers once it has moved past the touch slop.
     */
    public class CustomGestureDetector {

        private final ScaleGestureDetector mDetector;
        private float mLastX, mLastY;
        private boolean mDragging;

        CustomGestureDetector(Context context) {
            mDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            disallowParentIntercept();
                            return true;
                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            PhotoViewAttacher.this.onScale(detector.getScaleFactor(),
                                    detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                    });
            // Double-tap-and-drag zoom would turn quick successive taps into a zoom.
            mDetector.setQuickScaleEnabled(false);
        }

        /** Whether a pinch is in progress (asked by the app through reflection). */
        public boolean isScaling() {
            return mDetector.isInProgress();
        }

        void onTouchEvent(MotionEvent ev) {
            mDetector.onTouchEvent(ev);

            // Average position of the fingers that stay down after this event.
            int action = ev.getActionMasked();
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i != lifted) {
                    sumX += ev.getX(i);
                    sumY += ev.getY(i);
                    count++;
                }
            }
            if (count == 0) {
                return;
            }
            float x = sumX / count, y = sumY / count;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastX, dy = y - mLastY;
                    if (!mDragging) {
                        mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                        if (!mDragging) {
                            return; // measure the slop from where the finger went down
                        }
                    }
                    onDrag(dx, dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    break;
                default: // a finger added or lifted: continue from the new average, no jump
                    break;
            }
            mLastX = x;
            mLastY = y;
        }
    }
}
