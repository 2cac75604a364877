/*
 * Draws a hold-type icon on top of a toggle button. The icon is a ring sized to the view's width,
 * plus strokes that tell the hold types apart. It is drawn in red or blue according to the
 * HoldButton value, and in a grayed shade while the button is unchecked. setHoldButton must be
 * called before the first draw, because onDraw switches on that value.
 */
package com.welrera.pablo.pasos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class MyToggleButton extends ToggleButton {

    private ButtonHoldManager.HoldButton holdButton;
    /**
     * One Paint is reused across draws. Its style, width and color are set again on every onDraw.
     */
    private Paint paint = new Paint();
    /**
     * The grayed colors are read once from resources when the button is constructed.
     */
    private int redGrayedOut = getResources().getColor(R.color.redgrayedout);
    private int blueGrayedOut = getResources().getColor(R.color.bluegrayedout);

    public MyToggleButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHoldButton(ButtonHoldManager.HoldButton holdButton) {
        this.holdButton = holdButton;
    }

    public ButtonHoldManager.HoldButton getHoldButton() {
        return holdButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        // Integer division sets the stroke to a tenth of the width: a view 95 px wide gets 9, not
        // 9.5.
        float strokeWidth = getWidth() / 10;
        paint.setStrokeWidth(strokeWidth);

        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        // The radius is pulled in by half the stroke so the whole ring fits inside the view. For
        // width 100, the stroke is 10 and the radius 45, so the outer edge reaches exactly 50.
        float radio = getWidth() / 2 - strokeWidth / 2;

        switch(holdButton) {

            case NORMAL_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                break;
            // LEFT and RIGHT add one radius from the center to the left or right side of the ring.
            case LEFT_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx - radio, cy, cx, cy, paint);
                break;
            case RIGHT_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx + radio, cy, cx, cy, paint);
                break;
            case START_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                // At 235 degrees, cos is about -0.574 and sin about -0.819. With radius 45, mov is
                // about -25.8 and cat about -36.9. cy - cat lies below the center, so the two
                // strokes form a V rising from the lower left and lower right to the center.
                float mov = radio * (float)Math.cos(Math.toRadians(235));
                float cat = radio * (float)Math.sin(Math.toRadians(235));
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx + mov, cy - cat, cx, cy, paint);
                canvas.drawLine(cx - mov, cy - cat, cx, cy, paint);
                break;
            case TOP_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                mov = radio * (float)Math.cos(Math.toRadians(235));
                cat = radio * (float)Math.sin(Math.toRadians(235));
                canvas.drawCircle(cx, cy, radio, paint);
                // cy + cat lies above the center, so TOP draws the same V flipped, reaching up
                // from the center.
                canvas.drawLine(cx + mov, cy + cat, cx, cy, paint);
                canvas.drawLine(cx - mov, cy + cat, cx, cy, paint);
                break;

            case FOOT_RED:
                paint.setColor(isChecked() ? Color.RED : redGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                // FOOT adds one stroke from the center straight down to the bottom of the ring.
                canvas.drawLine(cx, cy + radio, cx, cy, paint);
                break;

            // The blue cases repeat the red shapes using blue and its grayed shade.
            case NORMAL_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                break;
            case LEFT_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx - radio, cy, cx, cy, paint);
                break;
            case RIGHT_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx + radio, cy, cx, cy, paint);
                break;
            case START_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                mov = radio * (float)Math.cos(Math.toRadians(235));
                cat = radio * (float)Math.sin(Math.toRadians(235));
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx + mov, cy - cat, cx, cy, paint);
                canvas.drawLine(cx - mov, cy - cat, cx, cy, paint);
                break;
            case TOP_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                mov = radio * (float)Math.cos(Math.toRadians(235));
                cat = radio * (float)Math.sin(Math.toRadians(235));
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx + mov, cy + cat, cx, cy, paint);
                canvas.drawLine(cx - mov, cy + cat, cx, cy, paint);
                break;

            case FOOT_BLUE:
                paint.setColor(isChecked() ? Color.BLUE : blueGrayedOut);
                canvas.drawCircle(cx, cy, radio, paint);
                canvas.drawLine(cx, cy + radio, cx, cy, paint);
                break;

            // Any other value leaves only the base toggle drawing.
            default:
                break;
        }



    }
}
