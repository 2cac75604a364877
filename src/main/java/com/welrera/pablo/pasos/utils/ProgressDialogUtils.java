/*
 * Shares one spinner dialog among callers through a static counter. Each show adds one and each
 * close removes one, and the dialog is dismissed only when the count reaches zero, so each show
 * needs a matching close.
 */
package com.welrera.pablo.pasos.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welrera.pablo.pasos.R;

public class ProgressDialogUtils {

	private static ProgressDialog dialog;
    private static int counter = 0;
	public static void showLoadingDialog(Activity activity) {
        counter ++;
		// The counter rises even when no dialog is created, so a nested or rejected show still
		// needs its own close.
		if (dialog != null || activity == null || activity.isFinishing()) {
			return;
		}
		
		dialog = new ProgressDialog(activity);
		dialog.setOwnerActivity(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(activity.getResources().getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public static void closeLoadingDialog() {
        if (counter > 0) {
            counter--;
        }

        // The reference is dropped even when its activity is finishing, so the next show makes
        // a new dialog.
        if (counter <= 0) {
            if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
                dialog.dismiss();
            }
            dialog = null;
            counter = 0;
        }
	}
}
