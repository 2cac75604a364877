/*
 * Shows one boulder problem fetched from the web service and lets the signed-in climber log a
 * climb with its number of tries, flag the problem as invalid, favourite it, comment on it, share
 * it and, as its creator, edit or delete it. The boulder id comes from the launching intent; when
 * an id array and position are passed, horizontal swipes on the photo step through that array.
 * Each load goes through fillBoulderInformation, which detaches the widget listeners, blocks
 * touches, asks the connector for the boulder and, in its callback, fills every view before
 * addListeners re-attaches the listeners. Detaching them first keeps the programmatic setChecked
 * and setSelection calls of a load from being sent back to the server as user edits. If no climber
 * is signed in yet, loading waits for the login manager to call loginComplete.
 */
package com.welrera.pablo.pasos.boulderlist;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.adapters.ClimbListAdapter;
import com.welrera.pablo.pasos.adapters.CommentListAdapter;
import com.welrera.pablo.pasos.ads.AdUtils;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.BoulderFav;
import com.welrera.pablo.pasos.dto.ws.Climb;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.logica.ShareHelper;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.logica.callbacks.PostCallBack;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.GradeUtils;
import com.welrera.pablo.pasos.utils.ImageLoaderWrapper;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;
import com.welrera.pablo.pasos.utils.Utils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited reloginReceiver and adsBillingSupport fields and on
 * registerReloginReceiver, which are declared in LogableActivity.
 */
public class BoulderDetailActivity extends LogableActivity {

    private PasosWSConnector pasosWSConnector;

    /**
     * Last boulder returned by the server; stays null until the first successful load, and the
     * long-click handler and the menu check for that.
     */
    private Boulder currentBoulder;

    private Spinner spinnerTries;
    private CheckBox buttonClimbed, buttonInvalid;

    /**
     * Id of the boulder on screen; reassigned by the swipe handlers before each reload.
     */
    private String boulderId;
    /**
     * Ids handed over by the caller, together with position, the index of boulderId in it.
     * position is -1 when no list was given, and that value disables swiping and the arrows.
     */
    private String[] boulderIds;
    private int position;

    private ListView listViewClimbs,listViewComments;
    private TextView numcomments, numclimbs, addcomment;

    private ProgressBar loadingPv;
    private ImageView arrowLeft;
    private ImageView arrowRight;


    /**
     * These four listeners are built once in onCreate and attached and detached as a group by
     * addListeners and removeListeners around each load.
     */
    private AdapterView.OnItemSelectedListener listenerSpinner;
    private CompoundButton.OnCheckedChangeListener listenerCheckClimbed;
    private CompoundButton.OnCheckedChangeListener listenerCheckInvalid;
    private CompoundButton.OnCheckedChangeListener listenerFav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boulder_detail);

        pasosWSConnector = new PasosWSConnector(this);
        spinnerTries = findViewById(R.id.spinner_tries);
        buttonClimbed = findViewById(R.id.button_climbed);
        buttonInvalid = findViewById(R.id.button_invalid);
        numcomments = findViewById(R.id.numcomments);
        numclimbs = findViewById(R.id.numclimbs);
        listViewClimbs = findViewById(R.id.list_climbs);
        listViewComments = findViewById(R.id.list_comments);
        loadingPv = findViewById(R.id.loading);
        arrowLeft = findViewById(R.id.arrow_left);
        arrowRight = findViewById(R.id.arrow_right);

        registerReloginReceiver();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar myChildToolbar = findViewById(R.id.my_toolbar_boulders);
        setSupportActionBar(myChildToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // if we don't do this, we will still have the main title
        getSupportActionBar().setTitle(null);

        // Where the id comes from, in order: the last path segment of a data URI; else the
        // "boulder_id" extra; else the "boulder_ids" array at "boulder_pos". A URI without a last
        // segment leaves boulderId null, and it does not fall back to the extras.
        Intent intentIni = getIntent();
        Uri intentUri = intentIni.getData();

        if (intentUri != null) {
            if (intentUri.getLastPathSegment() != null) {
                boulderId = intentUri.getLastPathSegment();
            }
        } else {
            if (intentIni.getStringExtra("boulder_id") != null) {
                boulderId = intentIni.getStringExtra("boulder_id");
            } else {
                boulderIds = getIntent().getStringArrayExtra("boulder_ids");
                position = intentIni.getIntExtra("boulder_pos", -1);
                // For example, boulder_ids of length 4 with boulder_pos 2 loads the third id, and
                // position stays 2 for later swipes.
                if (position >= 0 && boulderIds != null) {
                    boulderId = boulderIds[position];
                }
            }
        }

        // With no current climber the load is deferred; the login manager later calls
        // loginComplete, which starts the same load with the climber's id.
        if (LoginManager.getInstance().getCurrentClimber() == null) {
            LoginManager.getInstance().getLoggedUser(BoulderDetailActivity.this, LoginManager.AfterLoginActions.BOULDER_DETAIL_ACTION);
        } else {
            fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
        }

        // Choices for the number of tries. The index of each choice is its value minus one, and
        // fillBoulderInformation relies on that mapping.
        Integer[] numbers = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                16, 17, 18, 19, 20};
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, numbers);
        spinnerTries.setAdapter(adapter);
        spinnerTries.setSelection(0);

        // The toggle's on and off texts are blanked so that the favourites count set by setText is
        // the only caption, and its look comes from the star drawable instead.
        final ToggleButton favButton = findViewById(R.id.favorite_button);

        favButton.setChecked(false);
        favButton.setTextOn("");
        favButton.setTextOff("");
        favButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.btn_star_big_off));
        // Attached by addListeners() once a boulder is loaded, like the other listeners.
        listenerFav = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean on) {
                // The star switches on or off only after a successful answer, and the text becomes
                // the "numfavs" count from the JSON reply. A reply that cannot be parsed only
                // prints the stack trace and still switches the star.
                if (on) {
                    pasosWSConnector.addFav(boulderId, new PostCallBack() {
                        @Override
                        public void execute(boolean successfulResponse, String responseString) {
                            if (successfulResponse) {
                                try {
                                    JSONObject jObject = new JSONObject(responseString);
                                    String numfavs = jObject.get("numfavs").toString();
                                    favButton.setText(numfavs);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                favButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.btn_star_big_on));
                            }
                        }
                    });
                } else {
                    pasosWSConnector.deleteFav(boulderId, new PostCallBack() {
                        @Override
                        public void execute(boolean successfulResponse, String responseString) {
                            if (successfulResponse) {
                                try {
                                    JSONObject jObject = new JSONObject(responseString);
                                    String numfavs = jObject.get("numfavs").toString();
                                    favButton.setText(numfavs);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                favButton.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.btn_star_big_off));
                            }
                        }
                    });
                }
            }
        };

        favButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The usernames are joined with a trailing separator, e.g. "Fav by: a | b | ".
                // currentBoulder is null until the first load finishes: nothing to list yet.
                if (currentBoulder == null) {
                    return true;
                }
                StringBuilder builder = new StringBuilder("Fav by: ");
                for (BoulderFav fav : currentBoulder.getFavs()) {
                    builder.append(fav.getClimber().getUsername()).append(" | ");
                }
                InfoErrorMessage.showInfo(BoulderDetailActivity.this, builder.toString());
                return true;
            }
        });

        // The headers must be added before addcomment is looked up, because that view sits in the
        // comments header and is found through the ListView.
        ViewGroup headerClimbs = (ViewGroup) getLayoutInflater().inflate(R.layout.climbs_list_header, listViewClimbs, false);
        listViewClimbs.addHeaderView(headerClimbs);
        ViewGroup headerComments = (ViewGroup) getLayoutInflater().inflate(R.layout.comments_list_header, listViewComments, false);
        listViewComments.addHeaderView(headerComments);

        addcomment = listViewComments.findViewById(R.id.addcomment);

        numcomments.setPaintFlags(numcomments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        numclimbs.setPaintFlags(numclimbs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addcomment.setPaintFlags(addcomment.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The climbs and comments counters act as tabs: opening one list hides the other, and
        // tapping the open one hides it, so at most one list shows at a time.
        numclimbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listViewClimbs.getVisibility() == View.GONE) {
                    if (listViewComments.getVisibility() == View.VISIBLE) {
                        listViewComments.setVisibility(View.GONE);
                    }
                    listViewClimbs.setVisibility(View.VISIBLE);
                } else {
                    listViewClimbs.setVisibility(View.GONE);
                }
            }
        });

        numcomments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listViewComments.getVisibility() == View.GONE) {
                    if (listViewClimbs.getVisibility() == View.VISIBLE) {
                        listViewClimbs.setVisibility(View.GONE);
                    }
                    listViewComments.setVisibility(View.VISIBLE);
                } else {
                    listViewComments.setVisibility(View.GONE);
                }
            }
        });

        // Changing the tries only updates the server when the climb is already logged; otherwise
        // the choice is kept and sent when the box is ticked. Success or failure, the whole
        // boulder is then reloaded.
        listenerSpinner = new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (buttonClimbed.isChecked()) {
                    Climb climb = new Climb();
                    climb.setClimberid(LoginManager.getInstance().getCurrentClimber().getId());
                    climb.setProblemid(boulderId);
                    climb.setTries((Integer) spinnerTries.getSelectedItem());
                    pasosWSConnector.updateClimb(climb, new PostCallBack() {
                        @Override
                        public void execute(boolean successfulResponse, String responseString) {
                            fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
                        }
                    });
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        listenerCheckClimbed = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // The tries are read from the spinner before the branch, but only the ticking
                // branch sends them with the new climb.
                int tries = (Integer) spinnerTries.getSelectedItem();
                if (isChecked) {
                    Climb climb = new Climb();
                    climb.setClimberid(LoginManager.getInstance().getCurrentClimber().getId());
                    climb.setProblemid(boulderId);
                    climb.setTries(tries);
                    pasosWSConnector.addClimb(climb, new PostCallBack() {
                        @Override
                        public void execute(boolean successfulResponse, String responseString) {
                            fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
                        }
                    });
                } else {
                    // Unticking deletes the climber's climb on this boulder. On success the list
                    // is patched locally instead of reloaded, and the spinner goes back to the
                    // first choice, 1. That reset fires the spinner listener, but the box is
                    // already unticked, so it sends nothing.
                    final Climb climb = new Climb();
                    climb.setClimberid(LoginManager.getInstance().getCurrentClimber().getId());
                    climb.setProblemid(boulderId);
                    pasosWSConnector.deleteClimb(climb, new PostCallBack() {
                        @Override
                        public void execute(boolean successfulResponse, String responseString) {
                            if (successfulResponse) {
                                spinnerTries.setSelection(0);
                                currentBoulder.getClimbs().remove(climb);
                                refreshListClimbs(currentBoulder);
                            }
                        }
                    });
                }
            }
        };

        listenerCheckInvalid = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // The local boulder is changed before the server answers; a failed update puts it
                // and the box back.
                currentBoulder.setInvalid(isChecked);
                // The listener is detached while the box is set back so that the undo does not
                // start a second update.
                pasosWSConnector.updateBoulder(currentBoulder, new PostCallBack() {
                    @Override
                    public void execute(boolean successfulResponse, String responseString) {
                        if (!successfulResponse) {
                            currentBoulder.setInvalid(!isChecked);
                            buttonInvalid.setOnCheckedChangeListener(null);
                            buttonInvalid.setChecked(!isChecked);
                            buttonInvalid.setOnCheckedChangeListener(listenerCheckInvalid);
                            InfoErrorMessage.showError(BoulderDetailActivity.this, R.string.error_nointernet);
                        }
                    }
                });
            }
        };

        // The dialog offers a one-line text field. An empty entry shows an error instead of
        // posting, and after a post the boulder is reloaded, whatever the answer, before the
        // dialog is dismissed.
        addcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vw) {

                AlertDialog.Builder alert = new AlertDialog.Builder(BoulderDetailActivity.this);
                alert.setTitle(R.string.comments_text_dialog);
                // Set an EditText view to get user input
                final EditText input = new EditText(BoulderDetailActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        String txt = input.getText().toString();
                        if (!"".equals(txt)) {
                            pasosWSConnector.addComment(txt, boulderId, LoginManager.getInstance().getCurrentClimber().getId(), new PostCallBack() {
                                @Override
                                public void execute(boolean successfulResponse, String responseString) {
                                    fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
                                    dialog.cancel();
                                }
                            });
                        } else {
                            InfoErrorMessage.showError(BoulderDetailActivity.this, R.string.comment_empty);
                        }
                    }
                });

                alert.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // Get back photoView and add the gesture listener to it
        PhotoView photoView = findViewById(R.id.photo_view_readonly);
        // A left-to-right swipe goes to the previous id in boulderIds and a right-to-left swipe to
        // the next one. Without an id list both calls do nothing.
        photoView.setOnTouchListener(new OnSwipeTouchListener(photoView) {
            @Override
            public void leftToRight() {
                goToPreviousBoulder();
            }

            @Override
            public void rightToLeft() {
                goToNextBoulder();
            }
        });

        // The billing helper must exist before showAds and before the menu is built, since both
        // read isShowAds from it.
        adsBillingSupport = new AdsBillingSupport(this);
        showAds();
    }

    /**
     * The favourite toggle is looked up by id rather than kept in a field.
     */
    private void removeListeners() {
        spinnerTries.setOnItemSelectedListener(null);
        buttonClimbed.setOnCheckedChangeListener(null);
        buttonInvalid.setOnCheckedChangeListener(null);
        ((ToggleButton) findViewById(R.id.favorite_button)).setOnCheckedChangeListener(null);
    }

    /**
     * A full reload of the boulder for the given climber id, whose answer sets the climbed,
     * invalid and favourite flags. The loading dialog and the not-touchable window flag block
     * input until the callback clears them on both paths. Listeners are re-attached only on
     * success; on failure the activity shows an error and finishes.
     */
    private void fillBoulderInformation(String logedUserId) {

        removeListeners();
        ProgressDialogUtils.showLoadingDialog(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        pasosWSConnector.getBoulderProblem(boulderId, logedUserId, new GetCallBack<Boulder>() {
            @Override
            public void execute(Boulder boulder) {
                // An answer counts as valid only when it has an id. A missing boulder or one
                // without an id takes the error path below.
                if (boulder != null && boulder.getId() != null) {
                    currentBoulder = boulder;
                    numcomments.setText(getNumCommentsText(boulder));
                    numclimbs.setText(getNumClimbsText(boulder));

                    Toolbar toolbar = findViewById(R.id.detail_toolbar);

                    GradeUtils gradeUtils = GradeUtils.getInstance(BoulderDetailActivity.this);
                    // The title is the problem name followed by its grade in parentheses; the
                    // grade text comes from the difficulty's position in GradeUtils, in the
                    // current locale. The subtitle is the creator's username and the creation date
                    // formatted with Utils.sdf.
                    toolbar.setTitle(boulder.getProblemname() + " (" +
                            gradeUtils.getGradeString(getResources().getConfiguration().locale, gradeUtils.getPosition(boulder.getDifficulty())) + ")");
                    toolbar.setSubtitle(boulder.getCreator().getUsername() + " (" + Utils.sdf.format(boulder.getCreateddate()) + ")");

                    final ImageView imageView = findViewById(R.id.photo_view_readonly);
                    // The progress bar is shown while the photo loads and hidden again on
                    // completion, failure or cancellation, so it does not stay visible after any
                    // of those outcomes.
                    ImageLoaderWrapper.getInstance(BoulderDetailActivity.this).displayImage(boulder.getImage(), imageView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String url, View view) {
                            super.onLoadingStarted(url, view);
                            loadingPv.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            loadingPv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            loadingPv.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                            loadingPv.setVisibility(View.GONE);
                        }
                    });

                    CheckBox climbedBtn = findViewById(R.id.button_climbed);
                    climbedBtn.setChecked(boulder.getClimbed());
                    CheckBox invalidBtn = findViewById(R.id.button_invalid);
                    invalidBtn.setChecked(boulder.getInvalid());
                    final ToggleButton favButton = findViewById(R.id.favorite_button);
                    // Both branches show the size of the favs list as the count; only the checked
                    // state and the star drawable differ.
                    if (boulder.getFavourite()) {
                        favButton.setChecked(true);
                        favButton.setBackgroundDrawable(ContextCompat.getDrawable(BoulderDetailActivity.this, android.R.drawable.btn_star_big_on));
                        favButton.setText(String.format(Locale.getDefault(), "%d", boulder.getFavs().size()));
                    } else {
                        favButton.setChecked(false);
                        favButton.setBackgroundDrawable(ContextCompat.getDrawable(BoulderDetailActivity.this, android.R.drawable.btn_star_big_off));
                        favButton.setText(String.format(Locale.getDefault(), "%d", boulder.getFavs().size()));
                    }

                    // The spinner is set to the logged tries of the first climb that matches both
                    // this climber and this boulder: 3 tries selects index 2. Passing false skips
                    // the animation, and because the listener is detached, no update is sent.
                    Spinner spinnerTries = findViewById(R.id.spinner_tries);
                    if (boulder.getClimbed()) {
                        for (Climb climb : boulder.getClimbs()) {
                            if (climb.getClimberid().equals(logedUserId) && climb.getProblemid().equals(boulderId)) {
                                spinnerTries.setSelection(climb.getTries() - 1, false);
                                break;
                            }
                        }
                    }

                    // Rebuilds the options menu so delete and edit follow the loaded boulder.
                    invalidateOptionsMenu();

                    // The order matters: the lists are filled and touches re-enabled before the
                    // listeners return, and the dialog closes last.
                    refreshListClimbs(boulder);
                    refreshListComments(boulder);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    addListeners();
                    ProgressDialogUtils.closeLoadingDialog();
                } else {
                    ProgressDialogUtils.closeLoadingDialog();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    InfoErrorMessage.showError(BoulderDetailActivity.this, R.string.error_nointernet);
                    finish();
                }
            }
        });

        // The arrows depend only on position and boulderIds, which the caller has already set, so
        // this call does not wait for the server's answer.
        updateArrowVisibility();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog left open by a load or an edit that is still running when the
        // activity ends.
        ProgressDialogUtils.closeLoadingDialog();
        super.onDestroy();
        // The receiver is registered only in onCreate and kept while other screens cover this one
        // (sign-out is done from Settings, on top), so the logout broadcast still closes it.
        if (this.reloginReceiver != null) {
            try {
                unregisterReceiver(this.reloginReceiver);
            } catch (Throwable e) {
                // Receiver not registered
            }
        }
    }

    /**
     * Finishes the activity only when the server accepts the delete; on failure it shows an error
     * and keeps the activity open.
     */
    private void deleteBoulder(String boulderId) {
        pasosWSConnector.deleteBoulder(boulderId, new PostCallBack() {
            @Override
            public void execute(boolean successfulResponse, String responseString) {
                if (successfulResponse) {
                    InfoErrorMessage.showInfo(BoulderDetailActivity.this, R.string.boulder_deleted_ok);
                    finish();
                } else {
                    InfoErrorMessage.showError(BoulderDetailActivity.this, R.string.boulder_delete_fail);
                }
            }
        });
    }

    /**
     * Sends the loaded boulder to MainActivity as the "boulder_ser" extra for editing; the loading
     * dialog opened here is not closed in this method.
     */
    private void editBoulder() {
        ProgressDialogUtils.showLoadingDialog(this);
        if (currentBoulder != null) {
            Intent editBoulderIntent = new Intent(this, MainActivity.class);
            editBoulderIntent.putExtra("boulder_ser", currentBoulder);
            startActivity(editBoulderIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.deleteboulder:
                // One listener serves both dialog buttons, and only the positive button deletes;
                // cancel just closes the dialog.
                DialogInterface.OnClickListener deleteConfirm = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteBoulder(boulderId);
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(BoulderDetailActivity.this).
                        setMessage(getResources().getString(R.string.confirm_delete_boulder_msg)).
                        setPositiveButton("OK", deleteConfirm)
                        .setNegativeButton(getResources().getString(R.string.confirm_cancel), deleteConfirm)
                        .show();
                return true;
            case R.id.editboulder:
                editBoulder();
                return true;
            case R.id.mShare:
                ShareHelper.shareBoulderProblem(this, boulderId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu of the main activity is reused; items that do not apply here are hidden, and
        // delete and edit follow the loaded boulder on every rebuild.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);

        // The remove-ads item is shown only while ads are shown; showAds rebuilds the menu, so the
        // item follows the billing state.
        MenuItem removeAds = menu.findItem(R.id.removeads);
        removeAds.setVisible(adsBillingSupport.isShowAds());

        MenuItem undo = menu.findItem(R.id.undo);
        undo.setVisible(false);

        MenuItem share = menu.findItem(R.id.mShare);
        share.setVisible(true);

        MenuItem save = menu.findItem(R.id.save);
        save.setVisible(false);
        MenuItem insert_boulder = menu.findItem(R.id.publish);
        insert_boulder.setVisible(false);
        MenuItem misProblemas = menu.findItem(R.id.bouldercollection);
        misProblemas.setVisible(false);
        MenuItem settinsMenuItem = menu.findItem(R.id.settings);
        settinsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        // Until the boulder loads, delete and edit keep their visibility from the menu resource.
        if (currentBoulder != null) {
            MenuItem deleteBoulderItem = menu.findItem(R.id.deleteboulder);
            MenuItem editBoulder = menu.findItem(R.id.editboulder);

            // Only the creator sees delete, and edit is shown only when the boulder's correct flag
            // is also set. This check reads the current climber and assumes one is signed in
            // whenever a boulder is loaded.
            if (currentBoulder.getCreator().getId().equals(LoginManager.getInstance().getCurrentClimber().getId())) {
                deleteBoulderItem.setVisible(true);

                if (currentBoulder.getCorrect()) {
                    editBoulder.setVisible(true);
                } else {
                    editBoulder.setVisible(false);
                }
            } else {
                deleteBoulderItem.setVisible(false);
                editBoulder.setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called by the login manager after a deferred sign-in; starts the first load with the
     * signed-in climber's id.
     */
    @Override
    public void loginComplete(Climber climber, LoginManager.AfterLoginActions action) {
        fillBoulderInformation(climber.getId());
    }

    /**
     * A new adapter is built on each call, so the list always reflects the boulder's current
     * climbs, including a local removal. A null boulder is ignored.
     */
    private void refreshListClimbs(Boulder boulder) {
        if (boulder != null) {
            numclimbs.setText(getNumClimbsText(boulder));
            ClimbListAdapter adapter = new ClimbListAdapter(this, boulder.getClimbs());
            listViewClimbs.setAdapter(adapter);
        }
    }

    private void refreshListComments(Boulder boulder) {
        if (boulder != null) {
            numcomments.setText(getNumCommentsText(boulder));
            CommentListAdapter adapter = new CommentListAdapter(this, boulder.getComments());
            listViewComments.setAdapter(adapter);
        }
    }

    /**
     * The text is the count followed by a localized label, for example "3 " plus the climb_count
     * string.
     */
    private String getNumClimbsText(Boulder boulder) {
        return boulder.getClimbs().size() + " " + getResources().getString(R.string.climb_count);
    }

    private String getNumCommentsText(Boulder boulder) {
        return boulder.getComments().size() + " " + getResources().getString(R.string.comment_count);
    }

    /**
     * Re-attaches the same listener objects that removeListeners detached; it must run only after
     * the views hold the loaded values, or the value changes of the load would reach the server.
     */
    private void addListeners() {
        spinnerTries.setOnItemSelectedListener(listenerSpinner);
        buttonClimbed.setOnCheckedChangeListener(listenerCheckClimbed);
        buttonInvalid.setOnCheckedChangeListener(listenerCheckInvalid);
        ((ToggleButton) findViewById(R.id.favorite_button)).setOnCheckedChangeListener(listenerFav);
    }

    /**
     * Moves only while a next id exists: with 5 ids at position 4, nothing happens. Loading the
     * new boulder also updates the arrows.
     */
    private void goToNextBoulder() {
        if (boulderIds != null && position != -1 && position < boulderIds.length - 1) {
            position++;
            boulderId = boulderIds[position];
            fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
        }
    }

    /**
     * Moves only from position 1 upward, so the first id has no previous boulder.
     */
    private void goToPreviousBoulder() {
        if (boulderIds != null && position != -1 && position > 0) {
            position--;
            boulderId = boulderIds[position];
            fillBoulderInformation(LoginManager.getInstance().getCurrentClimber().getId());
        }
    }

    /**
     * With 3 ids at position 0, only the right arrow shows; at position 2, only the left one.
     * Without an id list both arrows are hidden.
     */
    private void updateArrowVisibility() {
        if (boulderIds != null && position != -1) {
            if (position < boulderIds.length - 1) {
                arrowRight.setVisibility(View.VISIBLE);
            } else {
                arrowRight.setVisibility(View.GONE);
            }
            if (position > 0) {
                arrowLeft.setVisibility(View.VISIBLE);
            } else {
                arrowLeft.setVisibility(View.GONE);
            }
        } else {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the banner or hides the ad view, then rebuilds the menu so the remove-ads item matches
     * the same isShowAds value.
     */
    @Override
    public void showAds() {
        AdView adView = findViewById(R.id.adView);
        if (adsBillingSupport.isShowAds()) {
            AdUtils.showBannerAds(this, adView);
        } else {
            adView.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }
}
