/*
 * Runs the main screen of the app: a welcome screen with camera, gallery and collection buttons,
 * and an image mode where holds are marked as circles on a photo, then named, graded, saved,
 * shared, published or updated. A picture arrives through onActivityResult or, when a serialized
 * Boulder comes in the intent, through an asynchronous image load that replays its holds. Camera
 * results use request code 1888 and a file path; gallery results use 2323 and a URI. Each path
 * ends in enterImageMode. Name and grade edits redraw the watermark held by
 * PhotoViewCirculosManager, which also supplies the retouched bitmap and circle list to saving and
 * publishing. Publishing first goes through LoginManager, and loginComplete builds and sends the
 * boulder.
 */
package com.welrera.pablo.pasos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;

import com.welrera.pablo.pasos.adapters.GradeSpinnerAdapter;
import com.welrera.pablo.pasos.ads.AdUtils;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;
import com.welrera.pablo.pasos.boulderlist.BoulderListActivity;
import com.welrera.pablo.pasos.dto.ws.Boulder;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.dto.ws.Hold;
import com.welrera.pablo.pasos.logica.AppRater;
import com.welrera.pablo.pasos.logica.BoulderProblemSaver;
import com.welrera.pablo.pasos.logica.BoulderPublisher;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.logica.ShareHelper;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.GradeUtils;
import com.welrera.pablo.pasos.utils.ImageLoaderWrapper;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends LogableActivity {

    /**
     * Set from the application context in onCreate, so it stays null until a MainActivity has been
     * created.
     */
    public static String PACKAGE_NAME;


    private PhotoViewCirculosManager photoViewcirculosManager;
    private ButtonHoldManager buttonHoldManager;
    private BoulderPublisher boulderPublisher;
    private PasosWSConnector pasosWSConnector;
    private Spinner spinnerGrade;
    private EditText editBoulderName;
    private LinearLayout barraInfo;
    private Toolbar toolBar;
    /**
     * Read by both onCreateOptionsMenu and onPrepareOptionsMenu to decide whether the undo item is
     * enabled.
     */
    private boolean undoButtonEnabled = true;
    /**
     * True while the welcome buttons are showing and false in image mode. onBackPressed reads it
     * to decide whether Back returns to the welcome screen or leaves the activity.
     */
    private boolean welcomescreen = true;
    private SeekBar slider;
    private ToggleButton traverseButton;

    private AdView mAdView;
    /**
     * Non-null only when the screen was opened to edit an existing Boulder passed as
     * "boulder_ser". It swaps the publish item for the update item and makes Back leave the
     * activity directly.
     */
    private Boulder boulderEdit = null;




    public PhotoViewCirculosManager getPhotoViewcirculosManager() {
        return photoViewcirculosManager;
    }

    public int getSliderSelectedSize() {
        return slider.getProgress();
    }

    /**
     * Returns the adapter's row id for the selection, not its position. This is the same value the
     * item listener passes to updateWaterMark.
     */
    public int getSelectedGradeId() {
        return (int) spinnerGrade.getSelectedItemId();
    }

    public String getBoulderName() {
        return editBoulderName.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        boulderEdit = null;
        Intent intent = getIntent();
        // The default -10 matches neither request code. The code must equal the one checked in
        // onActivityResult for the picture to be loaded. A screen recreated by the system (saved
        // state present) has already asked once.
        if(savedInstanceState == null && intent!= null && intent.getIntExtra("request", -10) == 1888) {
            dispatchTakePictureIntent();
        }

        // Same check for the gallery request code 2323, so a caller can open the picture picker
        // directly on launch.
        if(savedInstanceState == null && intent!= null && intent.getIntExtra("request", -10) == 2323) {
            dispatchShowGalleryIntent();
        }

        // A serialized Boulder means edit mode. Its image and holds are loaded further down, once
        // the views and the circle manager exist.
        if(intent!= null && intent.getSerializableExtra("boulder_ser") != null) {
            boulderEdit = (Boulder) intent.getSerializableExtra("boulder_ser");
        }

        pasosWSConnector = new PasosWSConnector(this);
        Context context = getApplicationContext();
        MainActivity.PACKAGE_NAME = context.getPackageName();
        setContentView(R.layout.activity_main);

        PhotoView photoView = findViewById(R.id.photo_view);

        // The billing support must exist before showAds, which reads its flag and rewires the
        // photo view's top constraint.
        this.adsBillingSupport = new AdsBillingSupport(this);
        this.showAds();


        photoViewcirculosManager = new PhotoViewCirculosManager(this, photoView);


        toolBar = findViewById(R.id.my_toolbar);
        barraInfo = findViewById(R.id.barra_info);
        // The screen always starts in welcome mode, with the toolbar and info bar hidden until a
        // picture is loaded.
        barraInfo.setVisibility(View.INVISIBLE);
        toolBar.setVisibility(View.INVISIBLE);
        welcomescreen = true;

        setSupportActionBar(toolBar);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A single listener object handles both touch and long click on the photo.
        CustomOnTouchListener touchListener = new CustomOnTouchListener(photoView, this);
        photoView.setOnTouchListener(touchListener);
        photoView.setOnLongClickListener(touchListener);
        AppRater.app_launched(this);


        ImageButton cameraCentral = findViewById(R.id.camera_central);
        cameraCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });
        ImageButton galleryCentral = findViewById(R.id.gallery_central);
        galleryCentral.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchShowGalleryIntent();
            }
        });

        ImageButton bouldersCentral = findViewById(R.id.boulders_central);
        bouldersCentral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispathShowBoulderCollectionIntent();
            }
        });



        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        slider = findViewById(R.id.slider);
        buttonHoldManager = new ButtonHoldManager(this, photoViewcirculosManager);
        spinnerGrade = findViewById(R.id.spinner_grade);
        GradeSpinnerAdapter gradeSpinnerAdapter = new GradeSpinnerAdapter(this);
        spinnerGrade.setAdapter(gradeSpinnerAdapter);
        editBoulderName = findViewById(R.id.edit_name);

        // Every text change redraws the watermark from the current grade id and name, so the mark
        // on the photo follows the fields as the user types.
        editBoulderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                photoViewcirculosManager.updateWaterMark((int) spinnerGrade.getSelectedItemId() ,editBoulderName.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                photoViewcirculosManager.updateWaterMark((int) spinnerGrade.getSelectedItemId() ,editBoulderName.getText().toString());
            }
        });

        spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Here l is the row id, the same value getSelectedGradeId returns, so both
                // watermark paths pass the same kind of grade value.
                photoViewcirculosManager.updateWaterMark((int) l ,editBoulderName.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        if(boulderEdit != null) {
            // Loads the stored raw image asynchronously. Holds are replayed and the fields filled
            // only when loading completes. Failure, completion and cancellation each close the
            // loading dialog.
            ImageLoaderWrapper.getInstance(this).loadImage(boulderEdit.getRawImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ProgressDialogUtils.closeLoadingDialog();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    photoViewcirculosManager.cargaImagenInicial(loadedImage);
                    // Each stored hold becomes a circle with its saved position, type and radius,
                    // after cargaImagenInicial has set the base picture.
                    for(Hold hold : boulderEdit.getHolds()) {
                        photoViewcirculosManager.addCircle(hold.getX(), hold.getY(), hold.getType(), hold.getRadius());
                    }
                    editBoulderName.setText(boulderEdit.getProblemname());
                    GradeUtils gradeUtils = GradeUtils.getInstance(MainActivity.this);
                    // The stored difficulty is mapped back to a spinner position through
                    // GradeUtils. Setting the name and the selection fires the watcher and item
                    // listener above, which redraw the watermark.
                    spinnerGrade.setSelection(gradeUtils.getPosition(boulderEdit.getDifficulty()));
                    enterImageMode();
                    ProgressDialogUtils.closeLoadingDialog();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    ProgressDialogUtils.closeLoadingDialog();
                }
            });
        }

        traverseButton = findViewById(R.id.traversebutton);
        traverseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean active) {
                // The toggle state is passed straight to the circle manager. The help message
                // appears only when traverse mode is switched on.
                photoViewcirculosManager.setTraverseMode(active);
                if (active) {
                    InfoErrorMessage.showInfo(MainActivity.this, R.string.traversehelp);
                }
            }
        });

        TextView webText = findViewById(R.id.boulderproblemsweb);
        // LinkMovementMethod makes the links in this text respond to taps.
        webText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onBackPressed() {
        // For a new picture in image mode, Back returns to the welcome screen. In edit mode, or
        // when already on the welcome screen, Back finishes the activity as usual. For example,
        // while editing a boulder, Back closes the screen even though the image is showing.
        if(!welcomescreen && boulderEdit == null) {
            enterWelcomeMode();
        }
        else {
            super.onBackPressed();
        }
    }


    /**
     * Shows the toolbar, info bar and photo and hides the welcome widgets. enterWelcomeMode sets
     * each of these views to the opposite state.
     */
    private void enterImageMode() {
        toolBar.setVisibility(View.VISIBLE);
        barraInfo.setVisibility(View.VISIBLE);
        View layout = findViewById(R.id.botonera_central);
        layout.setVisibility(View.INVISIBLE);
        layout = findViewById(R.id.welcome_message);
        layout.setVisibility(View.INVISIBLE);
        layout = findViewById(R.id.boulderproblemsweb);
        layout.setVisibility(View.INVISIBLE);
        layout = findViewById(R.id.photo_view);
        layout.setVisibility(View.VISIBLE);
        welcomescreen= false;
    }

    private void enterWelcomeMode() {
        toolBar.setVisibility(View.INVISIBLE);
        barraInfo.setVisibility(View.INVISIBLE);
        View layout = findViewById(R.id.botonera_central);
        layout.setVisibility(View.VISIBLE);
        layout = findViewById(R.id.welcome_message);
        layout.setVisibility(View.VISIBLE);
        layout = findViewById(R.id.boulderproblemsweb);
        layout.setVisibility(View.VISIBLE);
        layout = findViewById(R.id.photo_view);
        layout.setVisibility(View.INVISIBLE);
        welcomescreen = true;
    }

    /**
     * Pins the photo view's top to the bottom of the banner when ads show, or to the parent's top
     * when the banner is gone, so the photo starts below the banner in the first case.
     * invalidateOptionsMenu then rebuilds the menu so the remove-ads item follows the same flag.
     */
    @Override
    public void showAds() {
        PhotoView layout = findViewById(R.id.photo_view);
        if(adsBillingSupport.isShowAds()){
            mAdView = findViewById(R.id.adView);
            AdUtils.showBannerAds(this, mAdView);

            ConstraintLayout rootLayout =  findViewById(R.id.rootlayout);
            ConstraintSet set = new ConstraintSet();
            // Cloning copies the current constraints of the root layout, so only the photo's top
            // link changes when the set is applied.
            set.clone(rootLayout);
            set.connect(layout.getId(), ConstraintSet.TOP, mAdView.getId(), ConstraintSet.BOTTOM,0);
            set.applyTo(rootLayout);

        }
        else {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);

            ConstraintLayout rootLayout =  findViewById(R.id.rootlayout);
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);
            set.connect(layout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);
            set.applyTo(rootLayout);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater= getMenuInflater();
        menuInflater.inflate(R.menu.main_activity_menu, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        // The remove-ads entry is visible only while ads are being shown.
        MenuItem removeads = menu.findItem(R.id.removeads);
        removeads.setVisible(adsBillingSupport.isShowAds());

        MenuItem undobutton = menu.findItem(R.id.undo);
        undobutton.setEnabled(this.undoButtonEnabled);

        // In edit mode the publish item is hidden and the update item is shown, so an existing
        // boulder goes through updateBoulder rather than a fresh publish.
        if(boulderEdit != null) {
            MenuItem saveBoulderButton = menu.findItem(R.id.publish);
            saveBoulderButton.setVisible(false);
            MenuItem updateBoulderButton = menu.findItem(R.id.updateboulder);
            updateBoulderButton.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-applied each time the menu is prepared, so a change to undoButtonEnabled shows
        // without inflating the menu again.
        menu.findItem(R.id.undo).setEnabled(undoButtonEnabled);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent class gets the first chance at each item. If it handles one, nothing below
        // runs.
        if (super.onOptionsItemSelected(item)) return true;
        switch (item.getItemId()) {
            case R.id.mShare:
                ShareHelper.shareBoulderAsImage(this);
                return true;
            case R.id.save:
                String nombre=editBoulderName.getText().toString();
                // An empty name is rejected here.
                if (nombre.isEmpty()) {
                    editBoulderName.setError(getString(R.string.salvar_error));
                } else {
                    String grado ="";
                    // Spinner position 0 counts as no grade, so an empty string is saved in that
                    // case.
                    if(spinnerGrade.getSelectedItemPosition() != 0) {
                        grado = spinnerGrade.getSelectedItem().toString();
                    }

                    // Saves the retouched bitmap from the circle manager together with the name
                    // and grade text.
                    BoulderProblemSaver.saveToInternalStorage(this, photoViewcirculosManager.getFotoRetocada(), editBoulderName.getText().toString(), grado);
                }
                return true;
            case R.id.publish:
                // checkErrors marks the faulty fields and returns true on any problem. Publishing
                // starts only when it returns false.
                if(!this.checkErrors()) {
                    publishBoulder();
                }
                return true;
            case R.id.bouldercollection:
                dispathShowBoulderCollectionIntent();
                return true;

            case R.id.updateboulder:
                if(!this.checkErrors()) {
                    updateBoulder();
                }
                break;


            case R.id.undo:
                photoViewcirculosManager.undo();
                return true;

        }

        return false;
    }

    /**
     * Checks the name and the grade together, so both fields are marked in one pass instead of
     * stopping at the first error.
     */
    private boolean checkErrors() {
        boolean error=false;
        if (editBoulderName.getText().toString().isEmpty())	{
            editBoulderName.setError(this.getString(R.string.salvar_error));
            error = true;
        }
        String grado ="";
        if(spinnerGrade.getSelectedItemPosition() != 0) {
            grado = spinnerGrade.getSelectedItem().toString();
        }
        // String.matches treats grado as the pattern and the empty string as the input. When grado
        // is empty (position 0), the empty pattern matches and the grade is flagged.
        if ("".matches(grado))	{
            // The spinner's selected row view shows the error: it gets an error icon, red text and
            // the word Select.
            TextView errorText = (TextView)spinnerGrade.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText("Select");
            error=true;
        }
        return error;
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission request for saving. As in the menu, position 0 saves an empty grade.
        if (requestCode == BoulderProblemSaver.REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BoulderProblemSaver.saveToInternalStorage(this, photoViewcirculosManager.getFotoRetocada(), editBoulderName.getText().toString(),  spinnerGrade.getSelectedItemPosition() != 0 ? spinnerGrade.getSelectedItem().toString() : "");
            }
        }
    }


    /**
     * Publishing depends on login. LoginManager is told which action follows, and loginComplete
     * handles PUBLISH_BOULDER_ACTION.
     */
    private void publishBoulder() {
        LoginManager.AfterLoginActions action = LoginManager.AfterLoginActions.PUBLISH_BOULDER_ACTION;
        LoginManager.getInstance().getLoggedUser(this, action);
    }


    /**
     * Passes boulderEdit along with the current image, name, grade and circle list to
     * updateBoulderObject. The result is published under the boulder's own creator with true as
     * the last argument, where a new publish passes false.
     */
    private void updateBoulder() {
        boulderPublisher = new BoulderPublisher(this, pasosWSConnector);
        Bitmap image = getPhotoViewcirculosManager().getFotoRetocada();
        String grade = "";
        if(spinnerGrade.getSelectedItemPosition() != 0) {
            grade = spinnerGrade.getSelectedItem().toString();
        }
        String name = editBoulderName.getText().toString();
        Boulder boulder = boulderPublisher.updateBoulderObject(boulderEdit, image, name, grade, getPhotoViewcirculosManager().getListaCirculos() );

        boulderPublisher.startPublishingBoulder(boulder, boulder.getCreator(), true);
    }


    private void dispathShowBoulderCollectionIntent() {
        Intent intent = new Intent(getBaseContext(), BoulderListActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only when the autogennames preference is on (default true), a climber is logged in with
     * a default room, and the connector exists. The name returned by generateProblemName then
     * replaces the name field.
     */
    private void generateBoulderName() {
        SharedPreferences prefs = this.getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE);
        if(prefs.getBoolean("com.welrera.pablo.pasos.autogennames", true)) {
            Climber currentClimber = LoginManager.getInstance().getCurrentClimber();
            if (currentClimber != null && currentClimber.getDefaultroom() != null && pasosWSConnector != null) {
                Integer roomid = currentClimber.getDefaultroom().getId();
                pasosWSConnector.generateProblemName(roomid.toString(), new GetCallBack<String>() {
                    @Override
                    public void execute(String generatedName) {
                        // The callback runs after the request returns, so the view reference is
                        // checked before use.
                        if (editBoulderName != null) {
                            editBoulderName.setText(generatedName);
                            InfoErrorMessage.showInfo(MainActivity.this, R.string.name_help);
                        }
                    }
                });
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: the camera app wrote the photo to cameraImagePath through EXTRA_OUTPUT,
        // so that path is loaded rather than the result intent.
        if (requestCode == 1888 && resultCode == RESULT_OK) {

            photoViewcirculosManager.cargaImagenInicial(cameraImagePath);
            spinnerGrade.setSelection(0);
            enterImageMode();
            generateBoulderName();

        } else if (requestCode == 2323 && resultCode == RESULT_OK) {

            // The gallery result carries the chosen image as a URI in data. Without data no
            // picture is loaded, but the name and grade are still reset and a name is requested.
            if (data != null) {
                Uri selectedImage = data.getData();
                photoViewcirculosManager.cargaImagenInicial(selectedImage);
                enterImageMode();
            }
            editBoulderName.setText("");
            spinnerGrade.setSelection(0);
            generateBoulderName();
        } else if( requestCode == 4) {
            Log.i("MainActivity", "Settings changed for user");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginComplete(Climber climberResult, LoginManager.AfterLoginActions afterLoginAction) {

        if (afterLoginAction == LoginManager.AfterLoginActions.PUBLISH_BOULDER_ACTION) {
            // Publishing requires a default room on the climber. Without one, an error is shown
            // and nothing is sent.
            if (climberResult.getDefaultroom() == null) {
                InfoErrorMessage.showError(MainActivity.this, R.string.must_select_room_publish);
            } else {
                boulderPublisher = new BoulderPublisher(this, pasosWSConnector);
                Bitmap image = getPhotoViewcirculosManager().getFotoRetocada();
                String grade ="";
                if(spinnerGrade.getSelectedItemPosition() != 0) {
                    grade = spinnerGrade.getSelectedItem().toString();
                }
                String name = editBoulderName.getText().toString();
                // A new boulder carries both the retouched and the original image plus the circle
                // list. It is published under the logged-in climber with false as the last
                // argument.
                Boulder boulder = boulderPublisher.buildBoulderObject(name, grade, image, climberResult, getPhotoViewcirculosManager().getFotoOriginal(), getPhotoViewcirculosManager().getListaCirculos() );
                this.boulderPublisher.startPublishingBoulder(boulder, climberResult, false);
            }
        }
    }



    /**
     * Builds a file named yyyyMMdd_HHmmss.jpg in the cache directory, exposes it through the app's
     * ".fileprovider" authority, and asks the camera app to write there. The path is kept in
     * cameraImagePath because onActivityResult loads the photo from that same path.
     */
    private void dispatchTakePictureIntent() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileNameJpg = timeStamp + ".jpg";

        this.cameraImagePath = getCacheDir().getAbsolutePath() + "/" + fileNameJpg;
        File imagePath = new File(this.cameraImagePath);
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imagePath);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(takePictureIntent, 1888);
    }
    /**
     * Opens a chooser for any image type. The result comes back to onActivityResult with request
     * code 2323.
     */
    private void dispatchShowGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 2323);
    }

    public boolean isShowAds() {
        return adsBillingSupport.isShowAds();
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still open so it is not left attached to the activity being
        // destroyed.
        ProgressDialogUtils.closeLoadingDialog();
        super.onDestroy();
    }
}
