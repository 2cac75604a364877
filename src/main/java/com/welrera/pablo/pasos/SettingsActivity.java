/*
 * Settings screen where a logged-in climber picks a default boulder room, adds rooms, switches
 * notifications and name generation, or signs out. On creation it asks the LoginManager for the
 * user; loginComplete then stores the climber, shows the username and loads the rooms from the web
 * service. Picking a room from the list, or adding a new one, opens a confirmation, and on a yes
 * the climber is sent to the server with the new room and handed back to the caller. The two
 * checkboxes persist their state in shared preferences, and the notification box also registers or
 * removes the push id on the server. currentClimber stays null until login completes, and each
 * room-change path checks it first.
 */
package com.welrera.pablo.pasos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.welrera.pablo.pasos.adapters.BoulderRoomsAutoCompleteAdapter;
import com.welrera.pablo.pasos.dto.ws.BoulderRoom;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.logica.callbacks.GetCallBack;
import com.welrera.pablo.pasos.logica.callbacks.PostCallBack;
import com.welrera.pablo.pasos.login.LogableActivity;
import com.welrera.pablo.pasos.login.LoginManager;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ObjectSearch;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends LogableActivity {

    private PasosWSConnector pasosWSConnector;
    private Climber currentClimber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Created before any listener is attached, since every server call below goes through it.
        pasosWSConnector=new PasosWSConnector(SettingsActivity.this);

        // One preferences file shared by all the listeners below; the keys must match the ones
        // other screens read.
        final SharedPreferences prefs = getSharedPreferences(
                "com.welrera.pablo.pasos", Context.MODE_PRIVATE);

        // The answer comes back through loginComplete; until then currentClimber is null and no
        // rooms are shown.
        LoginManager.getInstance().getLoggedUser(this, LoginManager.AfterLoginActions.OPEN_SETTINGS_ACTION);

        Button nbr= findViewById(R.id.createnewboulderroom);
        nbr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogInputBoulderRoom();
            }
        });


        // Sign-out turns notifications off and marks the next run as the first one, then signs out
        // without waiting for the push id removal, whose result is ignored.
        findViewById(R.id.signout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Remove sub
                prefs.edit().putBoolean("com.welrera.pablo.pasos.wants_not", false).apply();
                prefs.edit().putBoolean("com.welrera.pablo.pasos.firsttime", true).apply();
                // The push id is removed only when a climber is logged in, since the server call
                // needs one.
                if (LoginManager.getInstance().getCurrentClimber()!=null) {
                    pasosWSConnector.removepushid(new PostCallBack() {
                        @Override
                        public void execute(boolean result, String error) {

                        }
                    });
                }
                LoginManager.getInstance().signOut(SettingsActivity.this);
            }
        });
        Toolbar myToolbar =
                findViewById(R.id.my_toolbar_settings);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final AutoCompleteTextView autoCompleteRooms=findViewById(R.id.autoCompleteRooms);
        autoCompleteRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items come back from the adapter untyped, so only a BoulderRoom starts the
                // change.
                if (autoCompleteRooms.getAdapter().getItem(position) instanceof  BoulderRoom) {
                    BoulderRoom boulderRoom=(BoulderRoom) autoCompleteRooms.getAdapter().getItem(position);
                    newBoulderRoomSelected(boulderRoom);
                }
            }
        });

        // A click opens the full list without the user having to type.
        autoCompleteRooms.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteRooms.showDropDown();
            }
        });

        CheckBox checkboxnotifications = findViewById(R.id.checkboxnotification);

        // Notifications start off unless the user turned them on before.
        checkboxnotifications.setChecked(prefs.getBoolean("com.welrera.pablo.pasos.wants_not", false));

        checkboxnotifications.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            // The preference is saved as on even when no token or climber is
                            // present; the server is called, and feedback shown, only when both
                            // exist.
                            prefs.edit().putBoolean("com.welrera.pablo.pasos.wants_not", true).apply();
                            String token=prefs.getString("com.welrera.pablo.pasos.token_fb",null);
                            if (token!=null && LoginManager.getInstance().getCurrentClimber()!=null) {
                                pasosWSConnector.updatepushid(token, new PostCallBack() {
                                    @Override
                                    public void execute(boolean result, String error) {
                                        if (result) {
                                            InfoErrorMessage.showInfo(SettingsActivity.this,R.string.activate_nots_mgs );
                                        } else {
                                            InfoErrorMessage.showError(SettingsActivity.this, R.string.error_nointernet);
                                        }
                                    }
                                });

                            }
                        } else {
                            // Turning off always saves the preference, and removes the push id
                            // only for a logged-in climber.
                            prefs.edit().putBoolean("com.welrera.pablo.pasos.wants_not", false).apply();
                            if (LoginManager.getInstance().getCurrentClimber()!=null) {
                                pasosWSConnector.removepushid(new PostCallBack() {
                                    @Override
                                    public void execute(boolean result, String error) {
                                        if (result) {
                                            InfoErrorMessage.showInfo(SettingsActivity.this,R.string.deactivate_nots_mgs );
                                        } else {
                                            InfoErrorMessage.showError(SettingsActivity.this, R.string.error_nointernet);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

        CheckBox checkboxautoname = findViewById(R.id.checkboxautoname);

        // Name generation defaults to on when the key was never written.
        checkboxautoname.setChecked(prefs.getBoolean("com.welrera.pablo.pasos.autogennames", true));

        checkboxautoname.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        prefs.edit().putBoolean("com.welrera.pablo.pasos.autogennames", isChecked).apply();
                    }
                }
        );

        refreshLoginInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with no result set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    /**
     * A null argument just reloads the list; a room name also puts it in the field and asks to
     * make it the default.
     */
    private void refreshRooms(final String newBoulderRoom) {
        // The loading dialog is closed inside the callback whether or not the list arrived.
        ProgressDialogUtils.showLoadingDialog(this);
        final AutoCompleteTextView autoCompleteRooms=findViewById(R.id.autoCompleteRooms);
        pasosWSConnector.getListBoulderRooms(new GetCallBack<List<BoulderRoom>>() {
            @Override
            public void execute(List<BoulderRoom> result) {
                // A null result leaves the previous adapter and text in place.
                if (result!=null) {

                    BoulderRoomsAutoCompleteAdapter adapter = new BoulderRoomsAutoCompleteAdapter(SettingsActivity.this,
                            R.layout.boulderroom_autocomplete, new ArrayList<BoulderRoom>(result));

                    autoCompleteRooms.setAdapter(adapter);

                    if (newBoulderRoom!=null) {
                        autoCompleteRooms.setText(newBoulderRoom);
                        // The room is looked up in the fresh list by name so the confirmation
                        // works on the server's object.
                        newBoulderRoomSelected(ObjectSearch.searchBoulderRoom(result,newBoulderRoom));

                    } else {
                        // With no new room, the field shows the climber's current default room, if
                        // any.
                        if (currentClimber!=null && currentClimber.getDefaultroom()!=null) {
                            BoulderRoom br=currentClimber.getDefaultroom();
                            autoCompleteRooms.setText(br.getRoomname());

                        }
                    }

                }
                ProgressDialogUtils.closeLoadingDialog();
            }
        });

    }

    private void newBoulderRoomSelected(final BoulderRoom newBoulderRoom) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The climber arrives with the login; until then there is no one to
                        // change the room for.
                        if (currentClimber == null) {
                            InfoErrorMessage.showError(SettingsActivity.this, R.string.login_message);
                            break;
                        }
                        // The old room is kept so a failed update can put it back on the same
                        // object.
                        final BoulderRoom oldBoulderRoom = currentClimber.getDefaultroom();
                        currentClimber.setDefaultroom(newBoulderRoom);
                        pasosWSConnector.updateClimber(currentClimber, new PostCallBack() {
                            @Override
                            public void execute(boolean result, String error) {
                                if (result) {
                                    InfoErrorMessage.showInfo(SettingsActivity.this,R.string.settins_ok);

                                    // On success, the updated climber goes back to the caller
                                    // under "currentclimber" with RESULT_OK. On failure, the
                                    // climber keeps its old room and the screen stays open.
                                    Intent data = new Intent();
                                    data.putExtra("currentclimber", currentClimber);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    currentClimber.setDefaultroom(oldBoulderRoom);
                                    InfoErrorMessage.showError(SettingsActivity.this, R.string.error_nointernet);
                                }
                                ProgressDialogUtils.closeLoadingDialog();
                            }
                        });
                        break;

                    // Saying no changes nothing; the field keeps the text it already shows.
                    case DialogInterface.BUTTON_NEGATIVE:dialog.dismiss();
                        break;

                    default: dialog.dismiss();
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message names the chosen room, formatted into the confirm_change_room string.
        builder.setMessage(getResources().getString(R.string.confirm_change_room,newBoulderRoom.getRoomname()))
                .setPositiveButton(R.string.confirm_change_room_yes, dialogClickListener)
                .setNegativeButton(R.string.confirm_change_room_no, dialogClickListener).show();
    }



    private void refreshLoginInfo() {
        TextView textView=findViewById(R.id.settings_login);


        // Before login the climber is null and the label keeps its layout text.
        if (textView!=null && currentClimber!=null) {
            textView.setText(getResources().getString(R.string.login_information,currentClimber.getUsername()));
        }

    }

    /**
     * Left empty, so this screen shows no ads.
     */
    @Override
    public void showAds() {

    }

    private void showDialogInputBoulderRoom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Boulder room name");


// Set up the input
        final EditText input = new EditText(this);
// Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final BoulderRoom boulderRoom=new BoulderRoom();
                // Only the exact empty string is rejected; any other text, spaces included, is
                // sent as the room name.
                if (!"".equals(input.getText().toString())) {
                    boulderRoom.setRoomname(input.getText().toString());

                    pasosWSConnector.addBoulderRoom(boulderRoom, new PostCallBack() {
                        @Override
                        public void execute(boolean result, String error) {
                            if (result) {
                                InfoErrorMessage.showInfo(SettingsActivity.this,R.string.room_added);
                                // On success the list is reloaded with the new name, which goes
                                // straight on to the change-room confirmation.
                                refreshRooms(boulderRoom.getRoomname());
                            } else {
                                InfoErrorMessage.showError(SettingsActivity.this,R.string.room_notadded);
                            }
                        }
                    });
                } else {

                    InfoErrorMessage.showError(SettingsActivity.this,R.string.no_boulder_name);

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling sends nothing to the server.
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void loginComplete(Climber climber, LoginManager.AfterLoginActions action) {
        // The climber is stored first, since both refresh calls read it.
        currentClimber=climber;
        refreshLoginInfo();
        refreshRooms(null);
    }

    @Override
    protected void onDestroy() {
        // A request can still be pending when the screen goes, so its loading dialog is closed
        // here rather than left over a destroyed activity.
        ProgressDialogUtils.closeLoadingDialog();
        super.onDestroy();
    }
}
