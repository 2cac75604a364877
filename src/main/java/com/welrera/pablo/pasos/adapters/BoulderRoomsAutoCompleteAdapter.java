/*
 * ArrayAdapter that backs an autocomplete field for boulder rooms, matching on room name. `items`
 * is the list also handed to the ArrayAdapter superclass, so clear() and add() in publishResults
 * change it, and getView reads from it. `itemsAll` is a separate full copy, which every filter
 * pass searches, so earlier narrowing never loses rooms.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.dto.ws.BoulderRoom;

import java.util.ArrayList;
import java.util.List;

public class BoulderRoomsAutoCompleteAdapter extends ArrayAdapter<BoulderRoom> {

    private ArrayList<BoulderRoom> items;
    private List<BoulderRoom> itemsAll;
    private ArrayList<BoulderRoom> suggestions;
    private int viewResourceId;

    public BoulderRoomsAutoCompleteAdapter(Context context, int viewResourceId, ArrayList<BoulderRoom> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // Copied so that it survives the clear() calls made on `items` when results are published.
        this.itemsAll = new ArrayList<>(items);
        suggestions = new ArrayList<>();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // When there is no view to reuse, a row is inflated from the resource id given to the
            // constructor.
            v = vi.inflate(viewResourceId, null);
        }
        BoulderRoom gym = items.get(position);
        if (gym != null) {
            TextView roomNameText = v.findViewById(R.id.boulderRoomAutoCompleteText);
            if (roomNameText != null) {
                roomNameText.setText(gym.getRoomname());
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When the user picks a suggestion, this returns the room name that goes into the text
            // field.
            return ((BoulderRoom) resultValue).getRoomname();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // A new list each pass: the previous one may still be read on the main thread.
                suggestions = new ArrayList<>();
                for (BoulderRoom gym : itemsAll) {
                    // A case-insensitive substring match, so typing "ARK" matches a room named
                    // "Parkside".
                    if (gym.getRoomname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(gym);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                FilterResults filterResults = new FilterResults();
                filterResults.values = itemsAll;
                filterResults.count = itemsAll.size();
                return filterResults;
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results != null && results.values != null) {
                // Each pass fills a list of its own; the adapter gets a copy of it.
                ArrayList<BoulderRoom> filteredList = (ArrayList<BoulderRoom>) ((ArrayList) results.values).clone();
                // When nothing matches, the adapter keeps its previous suggestions rather than
                // becoming empty.
                if (results.count > 0) {
                    clear();
                    for (BoulderRoom c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };
}
