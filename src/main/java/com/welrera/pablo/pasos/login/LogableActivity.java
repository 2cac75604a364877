/*
 * Base activity for screens that need a logged-in climber. It provides the shared options menu,
 * the about dialog and the login round trips. On each resume it asks LoginManager to refresh the
 * Google sign-in silently. Results arrive through onActivityResult: request 1 carries the account
 * picked in LoginActivity, and request 2 reports the Settings screen opened after a new climber
 * registers. Both lead LoginManager to call the subclass's loginComplete, and a subclass may also
 * register a receiver that closes it when a logout broadcast arrives.
 */
package com.welrera.pablo.pasos.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.SettingsActivity;
import com.welrera.pablo.pasos.ads.AdsBillingSupport;

public abstract class LogableActivity extends AppCompatActivity implements LoginResult {

    /**
     * Never assigned here, yet the remove-ads menu item dereferences it, so a subclass must set it
     * before the menu is used.
     */
    protected AdsBillingSupport adsBillingSupport;
    /**
     * Kept in a field so the subclass can later unregister the same receiver it registered.
     */
    protected BroadcastReceiver reloginReceiver;
    protected String cameraImagePath = "";

    public abstract void showAds();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.about:
                showAboutDialog();
                return true;
            case R.id.removeads:
                adsBillingSupport.startPurchaseNoAdsFlow();
                return true;
            case R.id.settings:
                dispathShowSettingsIntent();
                return true;
            // Camera and gallery both reopen MainActivity and tell it which one was chosen through
            // the "request" extra.
            case R.id.camera:
                Intent cameraIntent = new Intent(getBaseContext(), MainActivity.class);
                cameraIntent.putExtra("request", 1888);
                startActivity(cameraIntent);
                return true;
            case R.id.gallery:
                Intent galleryIntent = new Intent(getBaseContext(), MainActivity.class);
                galleryIntent.putExtra("request", 2323);
                startActivity(galleryIntent);
                return true;
            default:
                return false;
        }
    }

    protected void registerReloginReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrera.pablo.pasos.ACTION_LOGOUT");
        reloginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips activities that are already finishing, so finish is not requested twice.
                if(!isFinishing()) {
                    finish();
                }
            }
        };
        registerReceiver(reloginReceiver, filter);
    }

    protected void dispathShowSettingsIntent() {
        startActivityForResult(new Intent(getBaseContext(), SettingsActivity.class), 4);
    }

    private void showAboutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(getString(R.string.app_name) + " (v111)");
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialogInterface, which) -> dialogInterface.dismiss());

        TextView about = new TextView(this);
        // LinkMovementMethod makes the links in about_message clickable.
        about.setMovementMethod(LinkMovementMethod.getInstance());
        about.setText(R.string.about_message);
        about.setPadding(30, 30, 30, 30);

        dialog.setView(about);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so that the stored Google account, and the id token getTokenId
        // returns, stay current.
        LoginManager.getInstance().refreshLogin(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Without data there is no account to pass on, so a null intent is ignored rather than
            // reported as a failed login.
            if (data != null) {
                LoginManager.getInstance().onGoogleLoginResult(this, resultCode, data.getParcelableExtra("account"));
            }
        } else if (requestCode == 2) {
            // LoginManager starts request 2 after registering a new climber, and only RESULT_OK
            // completes the login.
            LoginManager.getInstance().onSettingsReturn(resultCode, this);
        }
    }
}
