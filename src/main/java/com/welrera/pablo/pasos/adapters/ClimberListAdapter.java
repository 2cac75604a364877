/*
 * RecyclerView adapter that lists climbers by username. Tapping a row opens ClimberDetailActivity
 * with that climber's id. The list is held by reference, not copied, so the caller's later changes
 * show up after a refresh. A null list gives no rows.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.boulderlist.climber.ClimberDetailActivity;
import com.welrera.pablo.pasos.dto.ws.Climber;

import java.util.List;

public class ClimberListAdapter extends RecyclerView.Adapter<ClimberListAdapter.ViewHolder> {
    private List<Climber> climbers;

    public ClimberListAdapter(List<Climber> climbers) {
        this.climbers = climbers;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.climber_list_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Climber climber = climbers.get(position);

        holder.climberName.setText(climber.getUsername());
        // The tag carries the climber, so the one listener below can tell which row was tapped.
        holder.itemView.setTag(climbers.get(position));
        holder.itemView.setOnClickListener(mOnClickListener);
    }
    /**
     * One listener shared by every row; it reads the climber from the tapped view's tag.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Climber item = (Climber) view.getTag();
            Context context = view.getContext();
            Intent intent = new Intent(context, ClimberDetailActivity.class);
            // The detail screen receives only the id, under the "CLIMBER_ID" key.
            intent.putExtra("CLIMBER_ID", item.getId());
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        if(climbers != null){
            return climbers.size();
        }
        else{
            return 0;
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView climberName;
        ViewHolder(View view) {
            super(view);
            this.view = view;
            climberName = view.findViewById(R.id.climbername);
        }
    }

}
