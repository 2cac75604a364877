/*
 * Turns horizontal swipes on a PhotoView into leftToRight or rightToLeft callbacks and passes
 * other touches to the view's attacher, so zoom and pan keep working. The down event stores the
 * start x, and the up event measures how far the finger moved from it.
 */
package com.welrera.pablo.pasos.boulderlist;

import android.view.MotionEvent;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

public abstract class OnSwipeTouchListener implements View.OnTouchListener
{
    /**
     * Start x of the gesture, set on ACTION_DOWN and read on the following ACTION_UP.
     */
    private float x1;

    private PhotoView photoView;

    public OnSwipeTouchListener(PhotoView photoView)
    {
        this.photoView = photoView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                x1 = event.getX();
                return photoView.getAttacher().onTouch(v, event);
            }
            case MotionEvent.ACTION_UP: {
                float x2 = event.getX();
                float deltaX = x2 - x1;

                float swipeThreshold = 150;
                // A swipe counts only at scale 1.0, so dragging a zoomed image goes to the
                // attacher as a pan. Example: down at x=100, up at x=300 gives deltaX 200 > 150,
                // so leftToRight fires and the up event is not passed to the attacher.
                if (deltaX > swipeThreshold && photoView.getScale() == 1.0f) {
                    this.leftToRight();
                    return true;
                } else if(deltaX < -swipeThreshold && photoView.getScale() == 1.0f) {
                    this.rightToLeft();
                    return true;
                }
                else
                {
                    return photoView.getAttacher().onTouch(v, event);
                }
            }
            // Move and cancel events go straight to the attacher, so dragging and pinching stay
            // with PhotoView.
            default: return photoView.getAttacher().onTouch(v, event);
        }
    }

    public abstract void leftToRight();

    public abstract void rightToLeft();
}
