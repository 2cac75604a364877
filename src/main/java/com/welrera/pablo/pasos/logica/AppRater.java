package com.welrera.pablo.pasos.logica;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.welrera.pablo.pasos.MainActivity;
import com.welrera.pablo.pasos.R;

/**
 * Cuenta los arranques de la app y, pasados unos cuantos arranques y dias, propone valorarla en
 * la tienda.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final String PREFS = "com.welrera.pablo.pasos";
    private static final String KEY_DONT_SHOW = "com.welrera.pablo.pasos.rater_dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "com.welrera.pablo.pasos.rater_launch_count";
    private static final String KEY_FIRST_LAUNCH = "com.welrera.pablo.pasos.rater_date_firstlaunch";

    private AppRater() {
    }

    /**
     * Se llama en cada arranque. Guarda el numero de arranques y la fecha del primero, y muestra el
     * dialogo cuando hay al menos LAUNCHES_UNTIL_PROMPT arranques y han pasado DAYS_UNTIL_PROMPT
     * dias desde el primero. Tras "never" o tras valorar no vuelve a salir.
     * @param context actividad sobre la que se muestra el dialogo
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        long dateFirstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, dateFirstLaunch);
        }
        editor.apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Rate abre la ficha de la app en la tienda; later vuelve a contar desde cero; never no lo
     * vuelve a proponer.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.rate_title, appName))
                .setMessage(context.getString(R.string.rate_message, appName))
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStore(context);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Play Store app when there is one, the store web page otherwise.
     */
    private static void openStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + MainActivity.PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.PACKAGE_NAME)));
        }
    }
}
