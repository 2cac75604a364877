/*
 * RecyclerView adapter that shows a list of boulder problems and, when ads are enabled, puts a
 * banner ad row at every fifth adapter position. The constructor copies the given list, hands a
 * second copy to BoulderProblemFilter and runs an empty filter pass. That pass later replaces the
 * contents of `boulders` and sorts them. Any later filter pass narrows `boulders` by grade range
 * and climbed status, re-sorts it by the current sort column and refreshes the rows. Binding turns
 * an adapter position into an index into `boulders` by skipping ad slots. A tap sends every shown
 * boulder id, plus the tapped boulder's index, to the detail screen and records that index in
 * `position`.
 */
package com.welrera.pablo.pasos.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.ads.AdRequestBuilder;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;
import com.welrera.pablo.pasos.boulderlist.BoulderDetailActivity;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.utils.GradeUtils;
import com.welrera.pablo.pasos.utils.ImageLoaderWrapper;
import com.welrera.pablo.pasos.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BoulderListAdapter extends RecyclerView.Adapter<BoulderListAdapter.ViewHolder>
        implements Filterable {
    private List<Boulder> boulders;
    private AdsBillingSupport adsBillingSupport;
    /**
     * Index in `boulders` of the most recently tapped row, set by the click listener; it stays 0
     * until a row is tapped.
     */
    private int position = 0;
    public enum SORT {
        DATE,
        FAVS,
        NAME
    }
    private BoulderProblemFilter filter;
    private BoulderListAdapter.SORT sort_column;

    private final Context mParentActivity;
    /**
     * Only stores the column. The new order is applied the next time the filter publishes results,
     * because sort() is called only from publishResults.
     */
    public void setSortColumn(BoulderListAdapter.SORT sort_column) {
        this.sort_column = sort_column;
    }
    /**
     * Sorts `boulders` in place by the current column. FAVS and DATE put the highest favourite
     * count and the newest date first. NAME is ascending and case-sensitive, so "Zed" sorts before
     * "arch".
     */
    private void sort() {
        if (sort_column == SORT.FAVS) {
            Collections.sort(boulders, new Comparator<Boulder>() {
                @Override
                public int compare(Boulder o1, Boulder o2) {
                    // o2 is compared against o1, which reverses the natural order, so 12
                    // favourites sort ahead of 3.
                    return o2.getNumfavs().compareTo(o1.getNumfavs());
                }
            });
        }
        else if (sort_column == SORT.NAME) {
            Collections.sort(boulders, new Comparator<Boulder>() {
                @Override
                public int compare(Boulder o1, Boulder o2) {
                    return o1.getProblemname().compareTo(o2.getProblemname());
                }
            });
        }
        else {//DATE
            Collections.sort(boulders, new Comparator<Boulder>() {
                @Override
                public int compare(Boulder o1, Boulder o2) {
                    // Also reversed, so the most recently created problem comes first.
                    return o2.getCreateddate().compareTo(o1.getCreateddate());
                }
            });
        }
    }


    /**
     * Returns the index recorded by the last tap, so a caller can find where the user was in the
     * list.
     */
    public int getPosition() {
        return position;
    }
    public BoulderListAdapter(Context context,
                              List<Boulder> boulders, AdsBillingSupport adsBillingSupport) {
        // The adapter owns its own list, so filtering, which clears and refills `boulders`, never
        // changes the caller's list.
        this.boulders = new ArrayList<>(boulders);
        this.sort_column = SORT.DATE;
        this.adsBillingSupport = adsBillingSupport;
        this.mParentActivity = context;
        gradeUtils = GradeUtils.getInstance(context);
        // gradeUtils must be set before this line, because the filter's constructor reads it.
        filter = new BoulderProblemFilter(this.boulders );
        //Force filtering
        filter.filter("");
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View type 1 comes from getItemViewType and marks an ad slot. This branch builds a banner
        // AdView in code instead of inflating a layout.
        if(viewType==1){
            AdView mAdView = new AdView(mParentActivity);
            view = mAdView;
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mAdView.setAdSize(AdSize.BANNER);
            // The banner height is in dp and is converted to pixels with the screen density, for
            // example 50 dp at density 2.0 gives 100 px.
            float scale = mParentActivity.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    Math.round(AdSize.BANNER.getHeight() * scale)));
            com.google.android.gms.ads.AdRequest adRequest = AdRequestBuilder.getAdRequest();

            mAdView.loadAd(adRequest);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.boulder_list_content, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // With ads on, positions 0, 5, 10 and so on are ads. With ads off, every position is a
        // boulder row.
        if(position%5==0 && adsBillingSupport.isShowAds()){
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only boulder rows are filled; ad holders are returned unchanged.
        if(holder.getItemViewType()==2) {
            if(adsBillingSupport.isShowAds()) {
                // Subtracts the ad slots before this position. For example, position 1 maps to
                // index 0, position 4 to 3, and position 6 to 4, since positions 0 and 5 are ads.
                position = position - position / 5 - 1;
            }
            Boulder boulder = boulders.get(position);
            // Both branches set alpha explicitly, because a recycled holder may still carry the
            // alpha of a previous boulder.
            if (boulder.getInvalid()) {
                holder.view.setAlpha(0.5f);
            } else {
                holder.view.setAlpha(1.0f);
            }
            if (boulder.getFavourite()) {
                holder.favouriteImageIv.setBackgroundResource
                        (android.R.drawable.btn_star_big_on);
            } else {
                holder.favouriteImageIv.setBackgroundResource
                        (android.R.drawable.btn_star_big_off);
            }
            holder.favouriteImageIv.setText(String.format(Locale.getDefault(), "%d", boulder.getNumfavs()));
            holder.boulderNameTv.setText(boulder.getProblemname());
            // The grade index from getPosition is turned into a label for the device's configured
            // locale.
            holder.boulderDifficultyTv.setText(gradeUtils.getGradeString(mParentActivity.getResources().getConfiguration().locale, gradeUtils.getPosition(boulder.getDifficulty())));
            holder.boulderDateTv.setText(Utils.sdf.format(boulder.getCreateddate()));
            holder.boulderCreatorTv.setText(boulder.getCreator().getUsername());
            holder.boulderClimbedTv.setText(
                    boulder.getClimbed() ? mParentActivity.getString(R.string.climbed) : mParentActivity.getString(R.string.not_climbed));
            // The progress bar is shown when loading starts and hidden again when it ends, whether
            // it succeeds or fails.
            ImageLoaderWrapper.getInstance(mParentActivity).displayImage(
                    boulder.getImage(),
                    holder.boulderImageIv,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            holder.loadingPv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            holder.loadingPv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            holder.loadingPv.setVisibility(View.GONE);
                        }
                    });

            // The tag carries the boulder so the single shared click listener can tell which row
            // was tapped.
            holder.itemView.setTag(boulders.get(position));
            holder.itemView.setOnClickListener(mOnClickListener);
        }
    }


    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped boulder is matched against `boulders` by identity (==). pos stays -1 if
            // the list was refiltered and no longer holds that object.
            Boulder item = (Boulder) view.getTag();
            Context context = view.getContext();
            Intent intent = new Intent(context, BoulderDetailActivity.class);
            // The ids are sent in the current filtered and sorted order, so the detail screen can
            // step through the same sequence, starting at boulder_pos.
            String[] bouldersIdsArr = new String[boulders.size()];
            int pos = -1;
            for(int i = 0; i < boulders.size(); ++i) {
                bouldersIdsArr[i] = boulders.get(i).getId().toString();
                if(item == boulders.get(i)) {
                    pos = i;
                }

            }
            intent.putExtra("boulder_ids", bouldersIdsArr);
            intent.putExtra("boulder_pos", pos);
            position = pos;
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        if(boulders == null){return 0;}
        // Adds room for the ad rows. For example, 8 boulders give 8 + 3 = 11 rows, with ads at 0,
        // 5 and 10. 3 boulders give 4 rows, with the ad at 0.
        return adsBillingSupport.isShowAds()
                ?boulders.size()+(boulders.size()/4+1):
                boulders.size();
    }
    //Used to know if there isn't any data
    public int getRealCount() {
        if(boulders == null){return 0;}
        else {
            return boulders.size();
        }
    }
    @Override
    public Filter getFilter() {
        return this.filter;
    }

    private GradeUtils gradeUtils;
    private class BoulderProblemFilter extends Filter {
        /**
         * A private snapshot, taken once in the constructor. Every pass filters this full list,
         * not the already narrowed `boulders`.
         */
        private final List<Boulder> originalList;
        private List<Boulder> filteredList;

        private GradeUtils gradeUtils;
        private BoulderProblemFilter(List<Boulder> originalList) {
            super();
            // It must be a copy, because publishResults clears the adapter's `boulders`; sharing
            // that list would lose the source data.
            this.originalList = new LinkedList<>(originalList);
            filteredList = new ArrayList<>();
            gradeUtils = GradeUtils.getInstance(mParentActivity);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list each pass: the previous one may still be read on the main thread.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty constraint passes every boulder through. Otherwise the constraint must be
            // "start,end,hideClimbed", for example "3,7,true".
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                String[] tokens = constraint.toString().split(",");
                int startingGrade = Integer.parseInt(tokens[0]);
                int endingGrade = Integer.parseInt(tokens[1]);
                boolean climbVisibility = Boolean.parseBoolean(tokens[2]);
                Log.d("BoulderListAdapter", "Filtering by : " + startingGrade + " " + endingGrade);

                //esto podría petar y hacer algo mal si cambia el orden en que las grades dentro del
                // del array (el orden debe de ir aumentando)
                if(startingGrade == 0
                        && endingGrade != 0
                        && endingGrade > gradeUtils.getSizeNumGrades()){
                    startingGrade = gradeUtils.getSizeNumGrades() + 1;
                }
                if(endingGrade == 0
                        && startingGrade != 0
                        && startingGrade < gradeUtils.getSizeNumGrades()){
                    endingGrade = gradeUtils.getSizeNumGrades();
                }

                for(Boulder b : originalList){
                    int bouldergradeposition =
                            GradeUtils.getInstance(mParentActivity).getPosition(b.getDifficulty());
                    // Keeps boulders whose grade index lies inside the bounds. When the third
                    // token is true, it also drops boulders already climbed.
                    if((startingGrade == 0 ||
                            bouldergradeposition >= startingGrade) &&
                        (endingGrade == 0 ||
                            bouldergradeposition <= endingGrade)
                        &&
                            (!climbVisibility || !b.getClimbed())
                            ) {
                        filteredList.add(b);
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results != null && results.values != null) {
                // Each pass fills a list of its own; the rows get a copy of it.
                ArrayList<Boulder> filteredBoulders = (ArrayList<Boulder>) ((ArrayList) results.values).clone();

                // Refills the same list object, so onBindViewHolder and the click listener keep
                // reading the list they already hold.
                boulders.clear();
                boulders.addAll(filteredBoulders);
                sort();
                BoulderListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the subviews of one boulder_list_content row, so binding does not search for them
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final TextView favouriteImageIv;
        private final ImageView boulderImageIv;
        private final TextView boulderNameTv;
        private final TextView boulderDifficultyTv;
        private final TextView boulderCreatorTv;
        private final TextView boulderDateTv;
        private final TextView boulderClimbedTv;
        private final ProgressBar loadingPv;
        ViewHolder(View view) {
            super(view);
            this.view = view;
            favouriteImageIv = view.findViewById(R.id.list_favourite);
            boulderImageIv = view.findViewById(R.id.boulderimage);
            boulderNameTv = view.findViewById(R.id.bouldername);
            boulderDifficultyTv = view.findViewById(R.id.boulderdifficulty);
            boulderCreatorTv = view.findViewById(R.id.bouldercreator);
            boulderDateTv = view.findViewById(R.id.boulderdate);
            boulderClimbedTv = view.findViewById(R.id.boulderclimbed);
            loadingPv = view.findViewById(R.id.loading);
        }

    }
}
