/*
 * Makes twelve toggle buttons, one per HoldButton constant, act as a single-choice selector. The
 * constructor looks up each button and its label in the activity layout, attaches the constant to
 * the button and selects the first one. Each click then unchecks the other buttons, greys every
 * label except the clicked one's and passes the constant's type code to
 * PhotoViewCirculosManager.setSelectedColor.
 */
package com.welrera.pablo.pasos;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ButtonHoldManager {

    private final MainActivity mainActivity;
    private PhotoViewCirculosManager photoViewCirculosManager;
    /**
     * Filled in the same order as HoldButton.values(), so index i of both lists belongs to the
     * same constant.
     */
    private List<MyToggleButton> listButtons = new ArrayList<>();
    private List<TextView> listLabels = new ArrayList<>();
    private int color_not_selected;
    private int color_selected;

    /**
     * Each constant ties a toggle button id and its label id to an int type code; the codes are
     * Color.RED or Color.BLUE plus an offset of 0 to 5, so all twelve are distinct and each code
     * maps back to one constant.
     */
    public enum HoldButton {

        NORMAL_RED(R.id.botoncolor1,R.id.botoncolor1label, Color.RED),
        START_RED(R.id.botonsalidared,R.id.botonsalidaredlabel, Color.RED + 1),
        TOP_RED(R.id.botontopred, R.id.botontopredlabel, Color.RED + 2),
        LEFT_RED(R.id.botonleftred, R.id.botonleftredlabel, Color.RED + 3),
        RIGHT_RED(R.id.botonrightred, R.id.botonrightredlabel, Color.RED + 4),
        FOOT_RED(R.id.botonfootred, R.id.botonfootredlabel, Color.RED + 5),
        NORMAL_BLUE(R.id.botoncolor2, R.id.botoncolor2label, Color.BLUE),
        START_BLUE(R.id.botonsalidablue, R.id.botonsalidabluelabel, Color.BLUE + 1),
        TOP_BLUE(R.id.botontopblue, R.id.botontopbluelabel, Color.BLUE + 2),
        LEFT_BLUE(R.id.botonleftblue, R.id.botonleftbluelabel, Color.BLUE + 3),
        RIGHT_BLUE(R.id.botonrightblue, R.id.botonrightbluelabel, Color.BLUE + 4),
        FOOT_BLUE(R.id.botonfootblue, R.id.botonfootbluelabel, Color.BLUE + 5);

        private int buttonId;
        private int type;
        private int labelId;

        HoldButton(int buttonId, int labelId, int type) {
            this.buttonId=buttonId;
            this.labelId=labelId;
            this.type=type;
        }

        /**
         * Linear scan over the constants; a code that matches none, such as Color.GREEN, throws
         * IllegalArgumentException instead of returning null.
         */
        public static HoldButton getHoldByType(int type) {

            for(HoldButton hb : HoldButton.values()) {
                if(hb.type==type) return hb;
            }

            throw new IllegalArgumentException("Hold type not found. ERROR?");

        }

    }

    public ButtonHoldManager(MainActivity mainActivity, PhotoViewCirculosManager photoViewCirculosManager) {
        this.photoViewCirculosManager=photoViewCirculosManager;
        this.mainActivity=mainActivity;
        color_not_selected = mainActivity.getResources().getColor(R.color.grayedout);
        color_selected = mainActivity.getResources().getColor(R.color.black);

        for(HoldButton hb : HoldButton.values()) {
            MyToggleButton mtb = mainActivity.findViewById(hb.buttonId);
            TextView tv = mainActivity.findViewById(hb.labelId);
            mtb.setChecked(false);
            mtb.setHoldButton(hb);
            listButtons.add(mtb);
            listLabels.add(tv);
        }

        // values() keeps declaration order, so index 0 is NORMAL_RED, which starts checked with a
        // black label while every other button stays unchecked.
        listButtons.get(0).setChecked(true);
        listLabels.get(0).setTextColor(color_selected);
        setListeners();
    }

    private void resetLabels() {
        for(TextView tv : listLabels) {
            tv.setTextColor(color_not_selected);
        }
    }

    private void setListeners() {

        for(MyToggleButton mtb : listButtons) {
            mtb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v instanceof MyToggleButton) {
                        // All labels are greyed first so that only the clicked button's label is
                        // black afterwards.
                        resetLabels();
                        MyToggleButton mtb = (MyToggleButton) v;
                        mtb.setChecked(true);
                        photoViewCirculosManager.setSelectedColor(mtb.getHoldButton().type);
                        TextView tv = mainActivity.findViewById(mtb.getHoldButton().labelId);
                        tv.setTextColor(color_selected);
                        // Unchecks every other button, giving radio-group behaviour: exactly one
                        // button stays checked after each click.
                        for (MyToggleButton mtb2 : listButtons) {
                            if (!mtb2.equals(mtb)) {
                                mtb2.setChecked(false);
                            }
                        }
                    }

                }
            });
        }

    }

}
