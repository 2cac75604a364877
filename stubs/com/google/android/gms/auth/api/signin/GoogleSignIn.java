// Plain stand-in for Google Sign-In, for running the app under Robolectric.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * The sign-in intent has action ACCOUNT_PICKER; the picker answers with an Intent carrying a
 * GoogleSignInAccount under the extra EXTRA_ACCOUNT. The account signed in last is kept in the
 * app's shared preferences file PREFS until signOut.
 */
public final class GoogleSignIn {
    static final String ACCOUNT_PICKER = "com.google.android.gms.auth.ACCOUNT_PICKER";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String PREFS = "com.google.android.gms.signin";

    /** The application whose preferences keep the account; known from getClient. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("name", null), prefs.getString("email", null));
    }

    /** The picker's account, or ApiException SIGN_IN_CANCELLED (12501) when it carries none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Task.forException(new ApiException(12501));
        }
        if (appContext != null) {
            store(appContext, account);
        }
        return Task.forResult(account);
    }

    static void store(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (account != null) {
            editor.putString("id", account.getId())
                    .putString("name", account.getDisplayName())
                    .putString("email", account.getEmail());
        }
        editor.apply();
    }
}
