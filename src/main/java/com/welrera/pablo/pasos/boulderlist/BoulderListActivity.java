/*
 * Shows the boulders and climbers of one climbing room on a two-page pager, with the room picked
 * from an autocomplete box. The first room comes from a numeric last path segment of the launching
 * link, or else from the logged-in climber's default room. Without a logged-in climber the
 * activity asks LoginManager to log in, and loginComplete then loads the room list. Filter and
 * sort choices live in activity fields, which the pager adapter reads each time it builds or
 * refreshes the boulder list. A null web-service result counts as a connection failure: an error
 * is shown and the activity finishes.
 */
package com.welrera.pablo.pasos.boulderlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.adapters.BoulderListAdapter;
import com.welrera.pablo.pasos.adapters.BoulderRoomsAutoCompleteAdapter;
import com.welrera.pablo.pasos.adapters.ClimberListAdapter;
import com.welrera.pablo.pasos.adapters.GradeSpinnerAdapter;
import com.welrera.pablo.pasos.adapters.GradeSpinnerAdapterFiltered;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.BoulderRoom;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.logica.ShareHelper;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.logica.callbacks.PostCallBack;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.GradeUtils;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ObjectSearch;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the picker and pager, it handles the share, home and ads-related menu items and a
 * first-run dialog that offers notifications.
 */
public class BoulderListActivity extends LogableActivity {

	private PasosWSConnector pasosWSConnector;
	private BoulderRoom currentRoomSelection;
	private ViewPager viewPager;
	/**
	 * Grade filter bounds, stored as positions in the full grade list; 0 on either side means no
	 * bound, and both 0 means every grade.
	 */
	private int lowValuePosition=0;
	private int highValuePosition=0;
	/**
	 * Filtered on the device through the adapter's filter, unlike outdated, which is sent to the
	 * server when boulders are fetched.
	 */
	private boolean onlyNotClimbed=false;
	private boolean outdated=false;
	private SharedPreferences prefs;
	private BoulderListAdapter.SORT sort_column = BoulderListAdapter.SORT.DATE;
	/**
	 * Room id parsed from the launching link; when set, it takes priority over the climber's
	 * default room.
	 */
	private Integer fromLinkBoulderRoomId=null;
	private BoulderListAdapter boulderListAdapter;

	private String TAG = "BoulderListActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boulder_list);

		pasosWSConnector = new PasosWSConnector(this);
        prefs = getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE);


		Toolbar myToolbar = findViewById(R.id.my_toolbar_boulders);
		setSupportActionBar(myToolbar);

		
		// The title is removed, and the up arrow is handled as home in onOptionsItemSelected,
		// which finishes the activity.
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Registered here and unregistered in onDestroy, so the activity stays registered while
		// other screens cover it.
		registerReloginReceiver();
		
		
		Intent linkIntent = getIntent();
		Uri data = linkIntent.getData();
		fromLinkBoulderRoomId=null;
		if (data!=null){
			try{
				if (null!=data.getLastPathSegment()){
					// A last segment of "42" selects room 42 once the room list arrives; a
					// non-numeric segment throws and leaves the id null, so the default room is
					// used.
					fromLinkBoulderRoomId = Integer.parseInt(data.getLastPathSegment());
				}
			}catch(NumberFormatException n){
				fromLinkBoulderRoomId = null;
			}
		}
		// With no climber yet, room loading waits for loginComplete; otherwise it starts at once.
		if (null== LoginManager.getInstance().getCurrentClimber()) {
			LoginManager.getInstance().getLoggedUser(this, LoginManager.AfterLoginActions.BOULDER_LIST_ACTION);
		} else {
			refreshSpinnerBoulderRooms(LoginManager.getInstance().getCurrentClimber());
			showMessageFirstTime();
		}


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		viewPager = findViewById(R.id.vpPager);
		// Set before any room is known, the pages load nothing; the adapter is replaced once a
		// room is selected.
		viewPager.setAdapter(new CustomPagerAdapter(this));

		adsBillingSupport = new AdsBillingSupport(this);
		showAds();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Refetches boulders on each return to the screen, so changes made elsewhere show up, but
		// only once a room is selected, because refreshListBoulders needs its id.
		PagerAdapter pagerAdapter = viewPager.getAdapter();
		if (pagerAdapter!=null)
		    if (currentRoomSelection!=null)
			    ((CustomPagerAdapter)pagerAdapter).refreshListBoulders();
	}

	/**
	 * Shows a loading dialog, fetches all rooms asynchronously and fills the autocomplete, then
	 * picks the initial room and rebuilds the pager. Called from onCreate, loginComplete and
	 * onActivityResult.
	 */
	private void refreshSpinnerBoulderRooms(final Climber currentClimber){
		
		//Avisamos del cargando...
		ProgressDialogUtils.showLoadingDialog(BoulderListActivity.this);
		
		//Buscamos croquetas
		final AutoCompleteTextView autoCompleteRooms = findViewById(R.id.autoCompleteRooms);
		
		autoCompleteRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				if (autoCompleteRooms.getAdapter().getItem(position) instanceof BoulderRoom){
					// Only a BoulderRoom entry changes the room; the grade bounds and not-climbed
					// flag reset, while outdated and the sort order are kept.
					currentRoomSelection = (BoulderRoom)autoCompleteRooms.getAdapter().getItem(position);		
					lowValuePosition =0;
					highValuePosition=0;
					onlyNotClimbed = false;
					
					// A new adapter rebuilds both pages, so boulders and climbers load for the new
					// room.
					viewPager.setAdapter(new CustomPagerAdapter(BoulderListActivity.this));
				}
			}
		});
		
		pasosWSConnector.getListBoulderRooms(new GetCallBack<List<BoulderRoom>>() {
			public void execute(final List<BoulderRoom> result) {
				if (null!=result){
					
					// The adapter gets its own copy of the result list.
					autoCompleteRooms.setAdapter(new BoulderRoomsAutoCompleteAdapter(BoulderListActivity.this, R.layout.boulderroom_autocomplete, new ArrayList<BoulderRoom>(result)));
					if (fromLinkBoulderRoomId!=null){
						int idx = ObjectSearch.searchBoulderRoom(result, fromLinkBoulderRoomId);
						// A positive idx is used as one past the list index, so idx 3 selects
						// result.get(2); zero or less leaves the selection as it was.
						if (idx>0)
							currentRoomSelection = result.get(idx-1);
					}
					else{
						// May be null; then nothing is selected and the pager is not rebuilt.
						currentRoomSelection = currentClimber.getDefaultroom();

					}
					if (currentRoomSelection!=null){
						autoCompleteRooms.setText(currentRoomSelection.getRoomname());
						
						viewPager.setAdapter(new CustomPagerAdapter(BoulderListActivity.this));
					}
				}else{
					InfoErrorMessage.showError(BoulderListActivity.this, R.string.error_nointernet);
					finish();
				}
				// Reached on success and on failure, so the dialog shown at the start of
				// refreshSpinnerBoulderRooms is always closed.
				ProgressDialogUtils.closeLoadingDialog();
			}
		});
		autoCompleteRooms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 // Opens the list on a tap, so every room can be browsed without typing.
			 autoCompleteRooms.showDropDown();
			}
		});
		
	}
	
	@Override
	public void loginComplete(Climber loggedClimber, LoginManager.AfterLoginActions afterLoginActions) {
		refreshSpinnerBoulderRooms(loggedClimber);
		showMessageFirstTime();
	}
	
	/**
	 * Offers notifications once: firsttime is cleared before the dialog is shown, so even
	 * dismissing it without a choice prevents it from appearing again. A climber who already chose
	 * wants_not never sees it.
	 */
	private void showMessageFirstTime(){
		
		// Not shown while the activity is finishing.
		if (null!= LoginManager.getInstance().getCurrentClimber() && !isFinishing()){
			boolean firstimetime = prefs.getBoolean("com.welrera.pablo.pasos.firsttime", true);
			boolean wantnots = prefs.getBoolean("com.welrera.pablo.pasos.wants_not", false);
			if (firstimetime && !wantnots){
				prefs.edit().putBoolean("com.welrera.pablo.pasos.firsttime", false).apply();
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
									// The choice is stored first; the push token is sent only if
									// one was saved and a climber is still logged in.
									prefs.edit().putBoolean("com.welrera.pablo.pasos.wants_not", true).apply();
									String tokenfb = prefs.getString("com.welrera.pablo.pasos.token_fb", null);
									if (tokenfb != null
											&& null != LoginManager.getInstance().getCurrentClimber()){
										pasosWSConnector.updatepushid(tokenfb, new PostCallBack() {								
											@Override
											public void execute(boolean result, String errorMessage) {
												// Shown when the callback runs, whatever result it
												// reports.
												InfoErrorMessage.showInfo(BoulderListActivity.this, R.string.activate_nots_mgs);
											}
										});
									}
					            break;
					
					        case DialogInterface.BUTTON_NEGATIVE:
									prefs.edit().putBoolean("com.welrera.pablo.pasos.wants_not", false).apply();
					            break;
					        }
					    }
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(R.string.activatenots_diag_t))
					.setMessage(getResources().getString(R.string.activatenots_diag_te)).setPositiveButton("OK", dialogClickListener)
					    .setNegativeButton(getResources().getString(R.string.confirm_cancel), dialogClickListener).show();
				}
			}
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_activity_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu,true);

		// The remove-ads item follows adsBillingSupport; showAds invalidates the menu so this is
		// evaluated again.
		menu.findItem(R.id.removeads).setVisible(adsBillingSupport.isShowAds());
        menu.findItem(R.id.undo).setVisible(false);
        menu.findItem(R.id.mShare).setVisible(true);
        menu.findItem(R.id.save).setVisible(false);
        menu.findItem(R.id.publish).setVisible(false);
        menu.findItem(R.id.bouldercollection).setVisible(false);

		// Keeps settings in the overflow menu rather than as a toolbar action.
		menu.findItem(R.id.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy(){
		// Closes any loading dialog still open, for example when a failed load called finish()
		// before the dialog was closed.
		ProgressDialogUtils.closeLoadingDialog();
		super.onDestroy();
        // Kept while other screens cover this one (sign-out is done from Settings, on top), so the
        // logout broadcast still closes it. Unregistering a receiver that is not registered throws.
        if (reloginReceiver!=null)
			try{
	        unregisterReceiver(reloginReceiver);
			}catch(Throwable t){
				//Ignoramos los errores al desregistrar
			}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		// Items the superclass handles stop here; only share is handled after it.
		if (super.onOptionsItemSelected(item)) {
			return true;
		} 
		
		if (item.getItemId() == R.id.mShare){
			// Without a selected room nothing is shared, but the item still counts as handled.
			if (currentRoomSelection!=null)
				ShareHelper.shareBoulderRoom(this, currentRoomSelection.getId(), currentRoomSelection.getRoomname());
			
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 4 that carries a currentclimber extra reloads the rooms for
		// that climber; other results are ignored.
		if (requestCode==4 ){
			if (data != null && data.hasExtra("currentclimber")){
				Climber currentclimber = (Climber)data.getSerializableExtra("currentclimber");
				refreshSpinnerBoulderRooms(currentclimber);
			}
		}
	}
	
	
	/**
	 * Two pages: position 1 holds the room's climbers and every other position holds the boulders.
	 * The fields below keep the views of the last boulder page built, which refreshListBoulders
	 * and updateBoulderCounter write to, so they need createPageBoulders to have run.
	 */
	public class CustomPagerAdapter extends PagerAdapter {

		private Context mContext;
		private TextView counter;
		private LinearLayout filterView;

		public CustomPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			ViewGroup layout;
			if (position!=1){
				layout = createPageBoulders(inflater, collection);
			}else{
				layout = createPageClimbers(inflater, collection);
			}
			return layout;
		}
		
		
		private RecyclerView recyclerView;
		private TextView emptyView;
		/**
		 * Inflates the boulder page and stores its views in the adapter fields. When a room is
		 * selected, it shows a loading dialog, loads the list or triggers login, and wires the
		 * filter button.
		 */
		private ViewGroup createPageBoulders(LayoutInflater inflater,ViewGroup collection){
			ViewGroup layout;
			layout = (ViewGroup) inflater
					.inflate(R.layout.fragment_boulder_list, collection, false);
			recyclerView = layout.findViewById(R.id.boulder_list);
			
			emptyView=layout.findViewById(R.id.empty_view);
			filterView=layout.findViewById(R.id.filter_view);
			counter = layout.findViewById(R.id.boulder_problem_counter);
			
			if (currentRoomSelection!=null){
					
				ProgressDialogUtils.showLoadingDialog(BoulderListActivity.this);
				// With no climber the list is not fetched here; loginComplete reloads the rooms
				// and rebuilds the pager, and that builds this page again.
				if (null== LoginManager.getInstance().getCurrentClimber()) {
					LoginManager.getInstance().getLoggedUser(BoulderListActivity.this, LoginManager.AfterLoginActions.BOULDER_LIST_ACTION);
				} else {
					refreshListBoulders();
				}
				ImageButton filterBtn = layout.findViewById(R.id.filter_button);
				filterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(BoulderListActivity.this);
						// Compared when the dialog closes: only a change to outdated needs a
						// refetch, because that flag is a server parameter while the other filters
						// apply locally.
						final boolean oldOutdated = outdated;
						View inflated = getLayoutInflater().inflate(R.layout.filter_layout,null);
						builder.setView(inflated);
						final Spinner spinnerGradeMin = inflated.findViewById(R.id.spinner_grade1);
						final Spinner spinnerGradeMax = inflated.findViewById(R.id.spinner_grade2);
						final Spinner spinnerSort = inflated.findViewById(R.id.spinner_sort);
						final CheckBox chknotclimbed=inflated.findViewById(R.id.check_not_climbed);
						final CheckBox chkoutdated=inflated.findViewById(R.id.check_outdated);
						GradeSpinnerAdapter gd = new GradeSpinnerAdapter(BoulderListActivity.this);
						final GradeSpinnerAdapterFiltered gdfiltered = new GradeSpinnerAdapterFiltered(BoulderListActivity.this);
						spinnerGradeMin.setAdapter(gd);
						// The max spinner's adapter lists grades relative to the min choice, so
						// its positions differ from the real grade positions.
						spinnerGradeMax.setAdapter(gdfiltered);
						spinnerGradeMin.setSelection(lowValuePosition);
						chknotclimbed.setChecked(onlyNotClimbed);
						chkoutdated.setChecked(outdated);
						spinnerSort.setSelection(sort_column.ordinal());
						spinnerGradeMin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								((GradeSpinnerAdapterFiltered)spinnerGradeMax.getAdapter()).setPositionFirstSpinner(position);
								// positionToSelection converts the stored real high position into
								// the filtered spinner's position; selectionRealPosition converts
								// it back when OK is pressed.
								spinnerGradeMax.setSelection(gdfiltered.positionToSelection(highValuePosition));
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}							
						});
						
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								lowValuePosition = spinnerGradeMin.getSelectedItemPosition();
								highValuePosition = ((GradeSpinnerAdapterFiltered) spinnerGradeMax.getAdapter()).selectionRealPosition(spinnerGradeMax.getSelectedItemPosition());

								Log.d("BoulderListActivity","Grades selected filter "+ lowValuePosition +" and "+highValuePosition);

								onlyNotClimbed = chknotclimbed.isChecked();
								outdated = chkoutdated.isChecked();
								if (oldOutdated!=outdated)
									refreshListBoulders();
								// The sort spinner position indexes SORT.values(), so its entries
								// must follow the enum's order.
								sort_column = BoulderListAdapter.SORT.values()[spinnerSort.getSelectedItemPosition()];
								if (boulderListAdapter!=null)
									boulderListAdapter.setSortColumn(sort_column);

								if (boulderListAdapter!=null && boulderListAdapter.getFilter()!=null){
									// Filter query format is "low,high,onlyNotClimbed"; for
									// example, bounds 3 and 7 with only not climbed checked give
									// "3,7,true".
									boulderListAdapter.getFilter().filter(lowValuePosition+","+highValuePosition+","+onlyNotClimbed);
								}
							}
						});
						builder.setNeutralButton(R.string.clearfilter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Restores the defaults and reapplies them; a refetch happens only
								// if outdated was on when the dialog opened.
								lowValuePosition	=0;
								highValuePosition	=0;
								onlyNotClimbed=false;
								outdated=false;
								if (oldOutdated!=outdated) refreshListBoulders();
								sort_column = BoulderListAdapter.SORT.DATE;
								boulderListAdapter.setSortColumn(sort_column);

								boulderListAdapter.getFilter().filter(lowValuePosition + "," + highValuePosition + "," + onlyNotClimbed);
								dialog.cancel();
							}
						});
						builder.setNegativeButton(R.string.confirm_cancel , null);

					    AlertDialog dialog =builder.create();

						dialog.setTitle(R.string.filtertitle);
					    dialog.show();

					} 
				});
			}
			
			// Views returned from instantiateItem must be added to the pager here; destroyItem
			// removes them.
			collection.addView(layout);
			return layout;
		}
		
		/**
		 * Fetches boulders for the selected room and logged-in climber, passing outdated, and
		 * rebuilds the boulder adapter. Requires currentRoomSelection to be non-null. Returns
		 * without fetching when no climber is logged in.
		 */
		public void refreshListBoulders(){
			Log.d(TAG, "Refreshing the list of boulders");

			if (LoginManager.getInstance().getCurrentClimber() == null) return;
			pasosWSConnector.getListBoulders(currentRoomSelection.getId(), LoginManager.getInstance().getCurrentClimber().getId(), outdated, new GetCallBack<List<Boulder>>() {
					public void execute(List<Boulder> result) {
						if (result!=null){
							// An empty room hides both the list and the filter bar, leaving only
							// the empty view.
							if (result.isEmpty()) {
								recyclerView.setVisibility(View.GONE);
								filterView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								recyclerView.setVisibility(View.VISIBLE);
								filterView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							}
							//Queremos recuperar la posición en la lista para mantenerla al recargar los datos
							int posicion=0;
							if (null!=boulderListAdapter){
								// The old adapter's position is read before the adapter is
								// replaced, and is restored by scrollToPosition below.
								posicion=boulderListAdapter.getPosition();

							}

							boulderListAdapter = new BoulderListAdapter(BoulderListActivity.this, result,adsBillingSupport );
                            // Any data change, including the result of filtering, updates the
                            // counter text.
                            boulderListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                @Override
                                public void onChanged() {
                                    updateBoulderCounter ();
                                }
                            });
							// Sort and filter are applied before the adapter is attached, so the
							// current choices carry over to the new list.
							boulderListAdapter.setSortColumn(sort_column);
							boulderListAdapter.getFilter().filter(lowValuePosition+","+highValuePosition+","+onlyNotClimbed);
							recyclerView.setAdapter(boulderListAdapter);
							recyclerView.scrollToPosition(posicion);
							// Closed only on success; after finish() in the failure branch,
							// onDestroy closes it.
							ProgressDialogUtils.closeLoadingDialog();
						}else{
							InfoErrorMessage.showError(BoulderListActivity.this, R.string.error_nointernet);
							finish();
						}
					}
			});
		}

		/**
		 * Builds the climber page and fills it asynchronously with the climbers of the selected
		 * room; views are looked up from this page's own layout when the result arrives.
		 */
		private ViewGroup createPageClimbers(LayoutInflater inflater,ViewGroup collection){
			final ViewGroup layout;
			layout = (ViewGroup) inflater
					.inflate(R.layout.fragment_climber_list, collection, false);

			if (currentRoomSelection!=null){
				ProgressDialogUtils.showLoadingDialog(BoulderListActivity.this);
				pasosWSConnector.getListClimbersRoom(currentRoomSelection.getId(), new GetCallBack<List<Climber>>() {
					public void execute(List<Climber> result) {
						if (null!=result){
							RecyclerView recyclerViewClimbers = layout.findViewById(R.id.climber_list);
							TextView climber_emptyView = layout.findViewById(R.id.climber_empty_view);

							if (result.isEmpty()) {
								recyclerViewClimbers.setVisibility(View.GONE);
								climber_emptyView.setVisibility(View.VISIBLE);
							} else {
								recyclerViewClimbers.setVisibility(View.VISIBLE);
								climber_emptyView.setVisibility(View.GONE);
							}
							// Unlike the boulder list, climbers are shown unfiltered and unsorted
							// by this activity.
							ClimberListAdapter climberListAdapter = new ClimberListAdapter(result) ;
							recyclerViewClimbers.setAdapter(climberListAdapter);
							ProgressDialogUtils.closeLoadingDialog();
						}
						else{
							InfoErrorMessage.showError(BoulderListActivity.this, R.string.error_nointernet);
							finish();
						}
					}
				});
			}

			collection.addView(layout);
			return layout;
		}


		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The page object is the view itself, as instantiateItem returns the layout, so it can
			// be removed directly.
			collection.removeView((View) view);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position==0)
				return getResources().getString(R.string.boulders);
			else if (position==1)
				return getResources().getString(R.string.climbers);
			else return "";
		}
		
		
		@Override
		public int getCount() {
			// Fixed at two pages, matching the titles given in getPageTitle.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Holds because instantiateItem returns the page view as its key.
			return view == object;
		}



        /**
         * Sets the counter text from the adapter's getRealCount and a filter label. Both bounds 0
         * show the all text; otherwise an unset bound is blank, so low 0 and high 5 give " - "
         * followed by grade 5's text. Not climbed is appended when that filter is on.
         */
        private void updateBoulderCounter (){

			if (counter!=null){
				String total="";
				GradeUtils gradeUtils = GradeUtils.getInstance(BoulderListActivity.this);
				if (lowValuePosition==0 && highValuePosition==0)
					total = getResources().getString(R.string.boulder_counter_all);
				else{
					String low = lowValuePosition==0?"":gradeUtils.getGradeString(getResources().getConfiguration().locale,lowValuePosition);
					String high = (highValuePosition==0)?"":gradeUtils.getGradeString(getResources().getConfiguration().locale,highValuePosition);
					total=(low +" - "+high);
				}
				if (onlyNotClimbed)
					total+=", "+getResources().getString(R.string.not_climbed);
				counter.setText(getResources().getString(R.string.boulder_counter,boulderListAdapter.getRealCount(),total));
			}
		}
	}


	@Override
	public void showAds() {

		// Rebuilding the menu runs onCreateOptionsMenu again, so remove-ads visibility follows the
		// current ads state.
		invalidateOptionsMenu();
	}
}
