/*
 * Spinner adapter for choosing a difficulty, with entries from three resource arrays. Position 0
 * is a grey placeholder. The numeric grade labels follow, then the named grades, each shown in its
 * own colour. getItem and getView use the same position mapping; for example, with 3 numbers and 4
 * grades there are 8 entries, position 2 is gradesNumbers[1] and position 5 is grades[1].
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrera.pablo.pasos.R;

public class GradeSpinnerAdapter extends BaseAdapter {
    String []grades;
    /**
     * Indexed in step with `grades`: colours[i] is the text colour for grades[i].
     */
    int[] colours;

    String[] gradesNumbers;

    private Context context;

    //Default text to show when no grade is chosen
    private String defaultText;
    public GradeSpinnerAdapter(Context context) {
        this.context = context;

        grades =  context.getResources().getStringArray(R.array.grades);
        colours = context.getResources().getIntArray(R.array.gradecolours);
        gradesNumbers = context.getResources().getStringArray(R.array.gradesNumbers);

        this.defaultText = context.getResources().getString(R.string.text_dificultad);
    }

    @Override
    public int getCount() {

        // The extra 1 is the placeholder entry at position 0.
        return grades.length + gradesNumbers.length + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position == 0){
            return defaultText;
        }
        //grades start at 1
        if(position <= gradesNumbers.length) {
            return gradesNumbers[position - 1];
        }
        // After the numeric labels, positions continue into `grades`; for example, with 3 numbers,
        // position 4 maps to grades[0].
        return grades[position - gradesNumbers.length - 1];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, because the entries come from fixed arrays.
        return position;
    }

    //Used when selected
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the recycled view when there is one; otherwise it inflates the platform's simple
        // spinner item.
        final View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

        TextView txtView = view.findViewById(android.R.id.text1);

        txtView.setTextSize(18);

        if(position == 0){
            // The placeholder is greyed out to set it apart from real choices.
            txtView.setTextColor(context.getResources().getColor(R.color.grayedout));
            txtView.setText(defaultText);
        }else if(position <= gradesNumbers.length) {
            txtView.setTextColor(Color.BLACK);
            txtView.setText(gradesNumbers[position - 1]);
        }else{
            // Named grades get their matching colour; numeric labels above stay black.
            txtView.setTextColor(colours[position - gradesNumbers.length - 1]);
            txtView.setText(grades[position  - gradesNumbers.length - 1]);
        }

        return view;
    }
}
