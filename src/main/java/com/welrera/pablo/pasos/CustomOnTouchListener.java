/*
 * Lets the user drag the circles drawn over a zoomable PhotoView with one or more fingers, while
 * touches away from any circle keep panning and zooming the image. onTouch hands the event to the
 * PhotoView attacher while a pinch is in progress or when no circle lies under the first pointer.
 * Otherwise it maps pointer ids to touched circles, rewrites each tracked circle's position as a
 * fraction of the displayed image rectangle and asks the activity's circle manager to repaint.
 * onLongClick reuses the coordinates and dragging flag that onTouch leaves behind.
 */
package com.welrera.pablo.pasos;

import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welrera.pablo.pasos.dto.Circulo;
import com.github.chrisbanes.photoview.PhotoView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomOnTouchListener implements View.OnTouchListener, View.OnLongClickListener {

    private PhotoView photoView;
    private MainActivity mainActivity;
    private ConstraintLayout constraintLayout;
    /**
     * Reached by reflection into the attacher's private mScaleDragDetector field; if the field or
     * its isScaling method is not found, the exception is printed and these stay null.
     */
    private Object gestureDectector;
    private Method methodIsScaling;

    /**
     * Pointer id to the circle that pointer is dragging; emptied on ACTION_DOWN, on ACTION_UP and
     * by a consumed long click.
     */
    private SparseArray<Circulo> mCirclePointer = new SparseArray<>();
    /**
     * Last touch coordinates in view pixels written by onTouch, read again by onLongClick.
     */
    private int x, y;

    public CustomOnTouchListener(PhotoView photoView, MainActivity mainActivity) {

        this.photoView=photoView;
        this.mainActivity=mainActivity;
        this.constraintLayout=mainActivity.findViewById(R.id.rootlayout);

        //gestureDectector

        Field f = null;
        try {
            f = photoView.getAttacher().getClass().getDeclaredField("mScaleDragDetector");
            f.setAccessible(true);

            gestureDectector = f.get(photoView.getAttacher());
            methodIsScaling = gestureDectector.getClass().getDeclaredMethod("isScaling");

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    private RectF displayRect;

    private boolean isDragging = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Reset on every event, so the flag is true only right after an event was handled as a
        // move.
        isDragging = false;

        if(isScaling()) {
            return photoView.getAttacher().onTouch(v, event);
        }

        this.x=(int) event.getX(0);
        this.y=(int) event.getY(0);

        displayRect = this.photoView.getDisplayRect();

        //si no es un pointer en un circulo, desplazamos
        Circulo c = getTouchedCircle(x,y);

        // This check runs for every action, so a move whose first pointer is off all circles goes
        // to the attacher instead of moving the tracked circles.
        if(c==null) {
            return photoView.getAttacher().onTouch(v, event);
        }

        final int pointerIndex = event.getActionIndex();
        int pointerId;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                //limpiamos
                mCirclePointer.clear();
                x=(int) event.getX(0);
                y=(int) event.getY(0);

                c = getTouchedCircle(x,y);

                if(c!=null && displayRect!=null) {
                    // Stores the position relative to the image: with displayRect left 100 and
                    // width 400, a touch at x 300 gives (300 - 100) / 400 = 0.5.
                    c.setX( (x-displayRect.left) / displayRect.width() );
                    c.setY( (y-displayRect.top) / displayRect.height() );
                    mCirclePointer.put(event.getPointerId(0), c);
                }

                this.mainActivity.getPhotoViewcirculosManager().pintar();

                return photoView.getAttacher().onTouch(v, event);
            }

            case MotionEvent.ACTION_POINTER_DOWN: {

                pointerId = event.getPointerId(pointerIndex);

                x= (int)event.getX(pointerIndex);
                y= (int)event.getY(pointerIndex);

                c = getTouchedCircle(x,y);
                if(c!=null) {
                    mCirclePointer.put(pointerId, c);

                    c.setX( (x-displayRect.left) / displayRect.width() );
                    c.setY( (y-displayRect.top) / displayRect.height() );

                    this.mainActivity.getPhotoViewcirculosManager().pintar();

                    return photoView.getAttacher().onTouch(v, event);
                }

                // no circle under the new pointer: handled like a move of the tracked ones
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointCount = event.getPointerCount();
                for (int i = 0; i < pointCount; i++) {
                    pointerId = event.getPointerId(i);
                    x= (int)event.getX(i);
                    y= (int)event.getY(i);
                    c = mCirclePointer.get(pointerId);

                    if (c!=null && displayRect!=null) {
                        c.setX( (x-displayRect.left) / displayRect.width() );
                        c.setY( (y-displayRect.top) / displayRect.height() );
                    }
                }

                isDragging = true;

                this.mainActivity.getPhotoViewcirculosManager().pintar();

                // Consuming the move without forwarding it keeps the image from panning while a
                // circle is dragged.
                return true; //dragueando dibuja

            }

            case MotionEvent.ACTION_POINTER_UP: {
                pointerId = event.getPointerId(pointerIndex);
                mCirclePointer.remove(pointerId);
                this.mainActivity.getPhotoViewcirculosManager().pintar();
                return photoView.getAttacher().onTouch(v, event);
            }

            case MotionEvent.ACTION_UP: {
                mCirclePointer.clear();
                return photoView.getAttacher().onTouch(v, event);
            }

            case MotionEvent.ACTION_CANCEL: {
                return photoView.getAttacher().onTouch(v, event);
            }

        }

        // Any other action with a circle under the first pointer is consumed.
        return true;

    }

    private boolean isScaling() {

        try {
            return (Boolean) methodIsScaling.invoke(gestureDectector);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Also the result when invoke throws IllegalAccessException or InvocationTargetException,
        // so such a failure counts as not scaling.
        return false;

    }

    private Circulo getTouchedCircle(int xTouch, int yTouch) {

        displayRect = this.photoView.getDisplayRect();
        for(Circulo c : this.mainActivity.getPhotoViewcirculosManager().getListaCirculos()) {
            int x = convertXCoordinate(c.getX());
            int y = convertYCoordinate(c.getY());

            int dx = (x - xTouch);
            int dy = (y - yTouch);

            // Squared distances avoid a square root. A circle centred at (300, 200) with radius 50
            // is hit by a touch at (330, 240), since 30*30 + 40*40 = 2500 is not above 2500. When
            // circles overlap, the first hit in list order wins.
            if (((dx * dx) + (dy * dy)) <= (c.getRadio() * c.getRadio())) {
                return c;
            }

        }

        return null;
    }

    // relative image coordinate to view pixels
    private int convertXCoordinate(float x) {
        // Inverse of the mapping in onTouch: 0.5 with left 100 and width 400 gives 0.5 * 400 + 100
        // = 300.
        return (int) (x * displayRect.width() + displayRect.left);
    }

    // relative image coordinate to view pixels
    private int convertYCoordinate(float y) {
        return (int) (y * displayRect.height() + displayRect.top);
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press that turned into a drag is not treated as a long click.
        if(isDragging){
            return(false);
        }

        //si no es un pointer en un circulo, desplazamos
        Circulo c = getTouchedCircle(x,y);

        // Returning true over a circle consumes the long click; false lets it pass on.
        if(c==null) {
            return false;
        } else {
            //limpiamos

            mCirclePointer.clear();
            return true;
        }

    }

}
