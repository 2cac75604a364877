package com.welrera.pablo.pasos.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Pantalla sin vista propia que lanza el login de Google. LoginManager.getLoggedUser la abre con
 * request code 1; termina con RESULT_OK y la GoogleSignInAccount en el extra "account", o con
 * RESULT_CANCELED sin cuenta si el login falla (sin datos si el escalador vuelve atras).
 */
public class LoginActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 9001;

    /**
     * Same server client id as LoginManager.refreshLogin, so the account carries an id token the
     * web service accepts.
     */
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the sign-in screen is already open and answers this activity.
        if (savedInstanceState == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(SERVER_CLIENT_ID)
                    .requestEmail()
                    .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
            startActivityForResult(client.getSignInIntent(), RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                Intent result = new Intent();
                result.putExtra("account", account);
                setResult(RESULT_OK, result);
            } catch (ApiException e) {
                // Cancelled in the picker or failed: data without account, so LoginManager reports
                // the failed login. Backing out of this screen gives no data at all.
                Log.w("LoginActivity", "Google sign-in failed, code " + e.getStatusCode());
                setResult(RESULT_CANCELED, new Intent());
            }
            finish();
        }
    }
}
