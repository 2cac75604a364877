/*
 * ArrayAdapter that shows each climb as one line of text. The line has the climber's username in
 * bold, then the number of tries, then how long ago the climb happened. Rows reuse recycled views
 * through a ViewHolder stored in the view's tag.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.dto.ws.Climb;
import com.welrera.pablo.pasos.utils.Utils;

import java.util.List;

public class ClimbListAdapter extends ArrayAdapter<Climb> {
    private Context context;
    private List<Climb> listClimbs;

    public ClimbListAdapter(Context ctx, List<Climb> listArray) {

        super(ctx, R.layout.climb_item, listArray);

        context = ctx;
        this.listClimbs = listArray;
    }

    static private class ViewHolder {

        TextView tv;
    }

    /**
     * Counts the same list that was handed to the superclass, so changes made through add() or
     * clear() show up here.
     */
    @Override
    public int getCount() {

        return listClimbs.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters of climb_item are not
            // applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.climb_item, null);

            holder = new ViewHolder();

            holder.tv = convertView.findViewById(R.id.triestext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Climb climb = listClimbs.get(position);

        // The result looks like "name, <tries text> (<time since climb>)", with the tries wording
        // taken from the numtries string resource.
        String tries = climb.getClimber().getUsername() + ", " + context.getString(R.string.numtries, climb.getTries()) +
                " (" + Utils.getTimeDiff(climb.getClimbdate(), context) + ")";

        SpannableString spannableTries = new SpannableString(tries);
        // The string starts with the username, so bolding from 0 to its length bolds exactly the
        // name.
        spannableTries.setSpan(new StyleSpan(Typeface.BOLD), 0, climb.getClimber().getUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tv.setText(spannableTries);

        convertView.setTag(holder);
        return convertView;
    }

}
