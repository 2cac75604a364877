package com.welrera.pablo.pasos.utils;

import android.content.Context;

import com.welrera.pablo.pasos.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
	
	/**
	 * Calcula la diferencia de tiempo entre una fecha dada y la actual, generando el mensaje adecuado en formato i18n
	 */
	public static String getTimeDiff(Date previousDate, Context context) {
		// Dates in the future are clamped to zero.
		long diff = new Date().getTime() - previousDate.getTime();
		if (diff < 0) {
			diff = 0;
		}
		
		// Each step truncates, so 5400 s gives 90 minutes and then 1 hour. The suffix is "s" only
		// for values above 1.
		diff = diff / 1000; // Se convierte a segundos
		if (diff < 60) {
			// Segundos
			return context.getString(R.string.ago_secs, diff, (diff <= 1 ? "" : "s"));
		}

		diff = diff / 60; // Se convierte a minutos
		if (diff < 60) {
			// Minutos
			return context.getString(R.string.ago_mins, diff, (diff <= 1 ? "" : "s"));
		}
		
		diff = diff / 60; // Se convierte a horas
		if (diff < 24) {
			// Horas
			return context.getString(R.string.ago_hours, diff, (diff <= 1 ? "" : "s"));
		}

		diff = diff / 24; // Se convierte a días
		if (diff < 7) {
			// Días
			return context.getString(R.string.ago_days, diff, (diff <= 1 ? "" : "s"));
		}
		
		// Weeks have no larger unit above them, so a year ago shows as 52 weeks.
		diff = diff / 7; // Se convierte a semanas
		// Semanas
		return context.getString(R.string.ago_weeks, diff, (diff <= 1 ? "" : "s"));
	}
	
	/**
	 * Reinterpreta los bytes UTF-8 de una cadena como ISO-8859-1
	 * @param str Cadena a convertir
	 * @return Cadena convertida o null si hay error al convertir
	 */
	public static String convertStringToUTF8(String str) {
	    // Each UTF-8 byte becomes one ISO-8859-1 character, so "ñ" turns into two characters. The
	    // result is null only on UnsupportedEncodingException; a null str throws.
	    try {
	        return new String(str.getBytes("UTF-8"), "ISO-8859-1");
	    } catch (UnsupportedEncodingException e) {
	        return null;
	    }
	}
}
