/*
 * Shows a climber's profile in a three-page pager: basic info, climbs and creations. Each page is
 * inflated and filled by a web-service callback. The climber shown comes from the "CLIMBER_ID"
 * intent extra. The climbs and creations pages also need the logged-in climber from LoginManager.
 * onResume, which runs after onCreate too, replaces the adapter so the pages are rebuilt and their
 * data fetched again. The banner and the remove-ads menu item follow adsBillingSupport, and
 * showAds invalidates the menu so the two stay in step.
 */
package com.welrera.pablo.pasos.boulderlist.climber;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.adapters.BoulderListAdapter;
import com.welrera.pablo.pasos.ads.AdUtils;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ClimberDetailActivity extends LogableActivity {

    private ViewPager viewPager;

    /**
     * One connector shared by all three page builders.
     */
    private PasosWSConnector pasosWSConnector;

    /**
     * Set from the intent in onCreate and passed as-is to every page request. It is null if the
     * extra is missing.
     */
    private String climberId;

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter starts the pager at page 0, so the current tab is saved and restored.
        // Without this, returning to the screen would jump back to basic info.
        int currentIndex = viewPager.getCurrentItem();
        viewPager.setAdapter(new CustomPagerAdapter(this));
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail);

        pasosWSConnector = new PasosWSConnector(this);
        Toolbar myToolbar = findViewById(R.id.my_toolbar_userdetail);
        setSupportActionBar(myToolbar);
        // With no title the toolbar shows only the up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        climberId = getIntent().getStringExtra("CLIMBER_ID");

        // Without a current climber, login is started here. The climbs and creations pages read
        // the current climber's id when the pager builds them.
        if(LoginManager.getInstance().getCurrentClimber() == null)
            LoginManager.getInstance().getLoggedUser(this, LoginManager.AfterLoginActions.USER_DETAIL_ACTION);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        viewPager = findViewById(R.id.vpPager);
        viewPager.setAdapter(new CustomPagerAdapter(this));

        // Assigned before showAds and before the options menu is built, because both read it.
        adsBillingSupport = new AdsBillingSupport(this);
        showAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes this activity and returns to whatever screen started it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showAds() {
        AdView mAdView = findViewById(R.id.adView);
        if(adsBillingSupport.isShowAds())
            AdUtils.showBannerAds(this, mAdView);
        else
            mAdView.setVisibility(View.GONE);

        // Rebuilds the menu so the remove-ads item's visibility matches the ad state just applied.
        invalidateOptionsMenu();
    }

    /**
     * Reuses the main activity's menu. Undo, share, save, publish and the collections item are
     * hidden, remove-ads shows only while ads are on, and settings is kept in the overflow.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuItem removeAds = menu.findItem(R.id.removeads);
        removeAds.setVisible(adsBillingSupport.isShowAds());

        MenuItem undo = menu.findItem(R.id.undo);
        undo.setVisible(false);

        MenuItem share = menu.findItem(R.id.mShare);
        share.setVisible(false);

        MenuItem save = menu.findItem(R.id.save);
        save.setVisible(false);

        MenuItem publish = menu.findItem(R.id.publish);
        publish.setVisible(false);

        MenuItem bouldercollections = menu.findItem(R.id.bouldercollection);
        bouldercollections.setVisible(false);

        MenuItem settings = menu.findItem(R.id.settings);
        settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Builds page views directly from layouts instead of fragments. Each instantiateItem call
     * inflates a fresh layout, adds it to the container and starts a request. destroyItem removes
     * it again, so a page that is destroyed and recreated fetches its data again.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout;

            // Positions 0 to 2 map to the three pages; any other position falls back to basic
            // info.
            switch(position)
            {
                case 0:
                    layout = createPageClimberBasic(inflater, collection);
                    break;
                case 1:
                    layout = createPageClimberClimbs(inflater, collection);
                    break;
                case 2:
                    layout = createPageClimberCreations(inflater, collection);
                    break;
                default:
                    layout = createPageClimberBasic(inflater, collection);
                    break;
            }

            return layout;
        }

        private ViewGroup createPageClimberBasic(LayoutInflater inflater, final ViewGroup collection)
        {
            // Inflated without attaching (false) because the view is added to the pager explicitly
            // after the request is started.
            final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_user_basicinfo, collection, false);

            ProgressDialogUtils.showLoadingDialog(ClimberDetailActivity.this);

            // The page is added and returned without waiting; the callback fills the final layout
            // whenever it runs. The loading dialog is closed in the callback even when the climber
            // is null, in which case the fields keep their layout defaults.
            pasosWSConnector.getClimber(climberId, new GetCallBack<Climber>() {
                @Override
                public void execute(Climber climber) {
                    if(climber != null) {
                        TextView username = layout.findViewById(R.id.basicinfo_username);
                        username.setText(climber.getUsername());
                        TextView defaultroom = layout.findViewById(R.id.basicinfo_defaultroom);
                        // The room name is inserted into a formatted string resource rather than
                        // shown alone.
                        defaultroom.setText(getResources().getString(R.string.basic_info_defaultroom, climber.getDefaultroom().getRoomname()));
                    }

                    ProgressDialogUtils.closeLoadingDialog();
                }
            });

            collection.addView(layout);

            return layout;
        }

        private ViewGroup createPageClimberClimbs(LayoutInflater inflater, ViewGroup collection)
        {
            final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_user_climbs, collection, false);

            // The current climber's id is sent along with the viewed climber's id. Without a
            // logged-in climber no climbs request is made, and the page is added empty.
            Climber current = LoginManager.getInstance().getCurrentClimber();
            if(current != null) {
                ProgressDialogUtils.showLoadingDialog(ClimberDetailActivity.this);
                pasosWSConnector.getClimbsClimber(climberId, current.getId(), new GetCallBack<List<Boulder>>() {
                    @Override
                    public void execute(List<Boulder> climbs) {
                        // A null result leaves the list and empty view as the layout defines them.
                        // An empty list hides the list and shows the empty view. Either way the
                        // dialog is closed below.
                        if(climbs != null) {
                            RecyclerView userClimbsList = layout.findViewById(R.id.user_climb_list);
                            TextView emptyView = layout.findViewById(R.id.empty_view_userclimbs);

                            if(!climbs.isEmpty()) {
                                userClimbsList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            else
                            {
                                userClimbsList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            // The adapter is set even for an empty list, and it receives
                            // adsBillingSupport as well.
                            BoulderListAdapter boulderListAdapter = new BoulderListAdapter(ClimberDetailActivity.this, climbs, adsBillingSupport);
                            userClimbsList.setAdapter(boulderListAdapter);
                        }

                        ProgressDialogUtils.closeLoadingDialog();
                    }
                });
            }

            collection.addView(layout);

            return layout;
        }

        private ViewGroup createPageClimberCreations(LayoutInflater inflater, ViewGroup collection)
        {
            final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_user_creations, collection, false);

            Climber current = LoginManager.getInstance().getCurrentClimber();
            // No creations request (and no loading dialog) without a logged-in climber, and the
            // page is added empty.
            if(current != null) {
                ProgressDialogUtils.showLoadingDialog(ClimberDetailActivity.this);
                pasosWSConnector.getCreationsClimber(climberId, current.getId(), new GetCallBack<List<Boulder>>() {
                    @Override
                    public void execute(List<Boulder> creations) {
                        // Same handling as the climbs page: null leaves the layout untouched, and
                        // an empty list switches to the empty view.
                        if (creations != null) {

                            RecyclerView userCreationsList = layout.findViewById(R.id.user_creations_list);
                            TextView emptyView = layout.findViewById(R.id.empty_view_usercreations);

                            if(!creations.isEmpty()) {
                                userCreationsList.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            else
                            {
                                userCreationsList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                            BoulderListAdapter boulderListAdapter = new BoulderListAdapter(ClimberDetailActivity.this, creations, adsBillingSupport);
                            userCreationsList.setAdapter(boulderListAdapter);
                        }

                        ProgressDialogUtils.closeLoadingDialog();
                    }
                });
            }

            collection.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The object returned by instantiateItem is the layout itself, so it can be removed
            // directly as a View.
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, which works because instantiateItem returns the page's own view as
            // its key object.
            return view == object;
        }


        @Override
        public int getCount() {
            // Must match the three cases handled in instantiateItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            if(position == 0)
                return ClimberDetailActivity.this.getResources().getString(R.string.basic_info_title);
            else if(position == 1)
                return ClimberDetailActivity.this.getResources().getString(R.string.climbs_title);
            else if(position == 2)
                return ClimberDetailActivity.this.getResources().getString(R.string.creations_title);
            else
                return "";
        }
    }

    /**
     * Nothing is rebuilt here. Pages built before login stay empty until the adapter is replaced
     * in onResume or the page is recreated.
     */
    @Override
    public void loginComplete(Climber climber, LoginManager.AfterLoginActions afterLoginActions) {
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open from a request whose callback has not yet run, so it does
        // not outlive the activity.
        ProgressDialogUtils.closeLoadingDialog();
        super.onDestroy();
    }
}
