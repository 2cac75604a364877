/*
 * Holds the process-wide login state: the web-service climber, the Google account and the action
 * to run after login. getLoggedUser answers from the cached climber, or else signs in through a
 * remembered Google account or through LoginActivity. The account is then looked up on the web
 * service by its Google id, and an unknown id is registered and sent to Settings before
 * loginComplete fires. signOut clears the state and broadcasts a logout so that listening
 * activities close, and refreshLogin keeps the account, and with it the id token, current.
 */
package com.welrera.pablo.pasos.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;
import com.welrera.pablo.pasos.SettingsActivity;
import com.welrera.pablo.pasos.dto.ws.Climber;
import com.welrera.pablo.pasos.logica.PasosWSConnector;
import com.welrera.pablo.pasos.utils.InfoErrorMessage;
import com.welrera.pablo.pasos.utils.ProgressDialogUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class LoginManager {

    /**
     * Created lazily by getInstance; every caller shares this one instance and its fields.
     */
    private static LoginManager INSTANCE;
    private Climber currentClimber;
    private GoogleSignInAccount account;
    /**
     * Set only by getLoggedUser when no climber is cached, then read by the asynchronous
     * completion paths.
     */
    private AfterLoginActions afterAction;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginManager();
        }
        return INSTANCE;
    }

    void onGoogleLoginResult(LogableActivity activity, int resultCode, GoogleSignInAccount account) {
        if (resultCode == Activity.RESULT_OK && account != null) {
            // An account whose display name ends in this suffix is signed out again and handled as
            // a failed login, so it never reaches the web service.
            if (account.getDisplayName()!=null && account.getDisplayName().endsWith("cloudtestlabaccounts.com")) {

                GoogleSignInClient client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
                client.signOut().addOnCompleteListener(activity, task -> loginFailed(activity));

            } else {
                this.account = account;
                performWSLogin(account, activity);
            }
        } else {
            loginFailed(activity);
        }

    }

    private void loginFailed(LogableActivity activity) {
        InfoErrorMessage.showError(activity, R.string.login_message);
        // After a failed login MainActivity stays open, while any other screen is closed.
        if (!(activity instanceof MainActivity)) {
            activity.finish();
        }
    }

    private void performWSLogin(GoogleSignInAccount account, LogableActivity activity) {
        // The dialog stays up across both web service calls and is closed in each of the three
        // outcomes below.
        ProgressDialogUtils.showLoadingDialog(activity);
        PasosWSConnector pasosWSConnector = new PasosWSConnector(activity);
        pasosWSConnector.getClimber(account.getId(), climber -> {
            // A climber without an id counts as not found, so the account is then registered as a
            // new climber.
            if (climber != null && climber.getId() != null) {
                InfoErrorMessage.showInfo(activity, activity.getResources().getString(R.string.welcome_back) + " " + climber.getUsername());
                currentClimber = climber;
                ProgressDialogUtils.closeLoadingDialog();

                activity.loginComplete(currentClimber, afterAction);
            } else {
                // The new climber takes the Google account id as its own id, and its username
                // falls back to the email when the display name is null.
                Climber newClimber = new Climber();
                newClimber.setId(account.getId());
                if (account.getDisplayName() != null) {
                    newClimber.setUsername(account.getDisplayName());
                } else {
                    newClimber.setUsername(account.getEmail());
                }
                pasosWSConnector.addClimber(newClimber, (added, url) -> {
                    if (added) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.welcome_login, newClimber.getUsername()), Toast.LENGTH_SHORT).show();
                        currentClimber = newClimber;
                        ProgressDialogUtils.closeLoadingDialog();
                        Intent settingsIntent = new Intent(activity.getBaseContext(), SettingsActivity.class);
                        // loginComplete is not called here; it waits for onSettingsReturn, once
                        // the Settings screen ends with RESULT_OK.
                        activity.startActivityForResult(settingsIntent, 2);
                    } else {
                        InfoErrorMessage.showError(activity, R.string.error_nointernet);
                        ProgressDialogUtils.closeLoadingDialog();
                        // A failed registration closes the calling screen, MainActivity included.
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Any result other than RESULT_OK leaves the login unfinished, but currentClimber is already
     * set, so the next getLoggedUser returns it at once.
     */
    void onSettingsReturn(int resultCode, LogableActivity activity) {
        if (resultCode == Activity.RESULT_OK) {
            activity.loginComplete(currentClimber, afterAction);
        }
    }

    /**
     * afterAction is stored so the asynchronous paths can pass it on. A cached climber answers at
     * once and leaves it alone (the Settings screen opened by a registration must not replace the
     * caller's action). A remembered account with an id token goes to the web service. Otherwise
     * LoginActivity starts with request code 1.
     */
    public void getLoggedUser(LogableActivity activity, AfterLoginActions afterAction) {
        if (currentClimber != null) {
            activity.loginComplete(currentClimber, afterAction);
        } else {
            this.afterAction = afterAction;
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null && account.getIdToken() != null) {
                this.account = account;
                performWSLogin(account, activity);
            } else {
                activity.startActivityForResult(new Intent(activity.getBaseContext(), LoginActivity.class), 1);
            }
        }
    }

    public void signOut(LogableActivity activity) {
        GoogleSignInClient client = GoogleSignIn.getClient(activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        // State is cleared only once the Google sign-out completes; the broadcast then makes every
        // LogableActivity that registered its receiver finish.
        client.signOut().addOnCompleteListener(activity, task -> {
            currentClimber = null;
            account = null;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.welrera.pablo.pasos.ACTION_LOGOUT");
            activity.sendBroadcast(broadcastIntent);

            InfoErrorMessage.showInfo(activity, R.string.bye_text);
            Intent logoutIntent = new Intent(activity.getBaseContext(), MainActivity.class);
            // MainActivity is started fresh in place of the current screen.
            activity.finish();
            activity.startActivity(logoutIntent);
        });
    }

    public Climber getCurrentClimber() {
        return currentClimber;
    }

    /**
     * Returns null when no account is stored, whether before login or after signOut.
     */
    public String getTokenId() {
        String idToken = null;
        if (account != null) {
            idToken = account.getIdToken();
        }
        return idToken;
    }

    /**
     * Called on every LogableActivity resume; it updates only the account and never the climber.
     */
    public void refreshLogin(LogableActivity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build();
        GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
        Task<GoogleSignInAccount> task = client.silentSignIn();
        // silentSignIn may complete at once from a cached sign-in; otherwise a loading dialog
        // covers the wait and is closed in the listener before getResult, even when getResult
        // throws.
        if (task.isSuccessful()) {
            account = task.getResult();
            Log.d("LoginManager", "Got cached sign-in");
        } else {
            ProgressDialogUtils.showLoadingDialog(activity);
            Log.d("LoginManager", "Getting new login information");
            task.addOnCompleteListener(finishedTask -> {
                try {
                    Log.d("LoginManager", "Got it!!");
                    ProgressDialogUtils.closeLoadingDialog();
                    account = finishedTask.getResult(ApiException.class);
                } catch (ApiException apiException) {
                    // Silent sign-in failed; the stored account is left unchanged
                }
            });
        }
    }

    public enum AfterLoginActions {
        PUBLISH_BOULDER_ACTION,
        OPEN_SETTINGS_ACTION,
        BOULDER_LIST_ACTION,
        BOULDER_DETAIL_ACTION,
        USER_DETAIL_ACTION;
    }
}
