/*
 * Shows long Toast messages from a resource id or a literal string. showError looks up the
 * resource text itself and prefixes it with "Error: ".
 */
package com.welrera.pablo.pasos.utils;

import android.content.Context;
import android.widget.Toast;

public class InfoErrorMessage {
	public static void showInfo(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
	
	public static void showInfo(Context context, String mensaje) {
		Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
	}
	
	public static void showError(Context context, int resId) {
		Toast.makeText(context, "Error: " + context.getResources().getString(resId), Toast.LENGTH_LONG).show();
	}
}
