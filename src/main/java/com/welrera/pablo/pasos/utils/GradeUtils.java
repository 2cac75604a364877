/*
 * Loads the grade-number and grade-name string arrays for each AppLocale from resources once, then
 * converts between a grade string and its 1-based position in the two arrays joined, numbers
 * first. getInstance builds the single instance from the first context it receives and ignores
 * later contexts. getPosition and getGradeString both read the two maps filled by the constructor.
 */
package com.welrera.pablo.pasos.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.welrera.pablo.pasos.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GradeUtils {

    /**
     * Maps each locale to its gradesNumbers array, which supplies positions 1..N in getPosition
     * and getGradeString.
     */
    private Map<AppLocale, String[]> mapGradeNumbers;
    /**
     * Maps each locale to its grades array, which supplies positions N+1..N+M after the number
     * entries.
     */
    private Map<AppLocale, String[]> mapGrades;
    private static GradeUtils INSTANCE;

    private GradeUtils(Context context) {
        mapGradeNumbers = new HashMap<>();
        mapGrades = new HashMap<>();
        for (AppLocale appLocale : AppLocale.values()) {
            // Every AppLocale gets an entry in both maps, so a lookup by any enum value finds an
            // array.
            mapGradeNumbers.put(appLocale, getArray(context, appLocale, R.array.gradesNumbers));
            mapGrades.put(appLocale, getArray(context, appLocale, R.array.grades));
        }
    }

    public static GradeUtils getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GradeUtils(context);
        }
        return INSTANCE;
    }

    /**
     * Cantidad de grados numéricos
     */
    public int getSizeNumGrades() {
        // Counts only the en array.
        return mapGradeNumbers.get(AppLocale.en).length;
    }

    private String[] getArray(Context context, AppLocale appLocale, int arrayId) {
        Configuration configuration = getConfiguration(context, appLocale);
        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources().getStringArray(arrayId);
    }

    private Configuration getConfiguration(Context context, AppLocale appLocale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The enum name is used as both language and country, so en gives the Locale en_EN.
        configuration.setLocale(new Locale(appLocale.name(), appLocale.name()));
        return configuration;
    }

    public int getPosition(String grade) {
        for (AppLocale appLocale : AppLocale.values()) {
            String[] numbers = mapGradeNumbers.get(appLocale);
            // Positions restart at 1 for each locale and run through the numbers and then the
            // names. With three numbers, the second name gives 5. The first locale in enum order
            // with a match wins, and 0 means no match in any locale.
            int pos = 1;
            for (String g : numbers) {
                if (g.equals(grade)) {
                    return pos;
                }
                pos++;
            }
            String[] grades = mapGrades.get(appLocale);
            for (String g: grades) {
                if (g.equals(grade)) {
                    return pos;
                }
                pos++;
            }
        }
        return 0;
    }

    /**
     * This is the inverse of getPosition. It falls back to en when the locale's language is none
     * of AppLocale, and returns "" for positions outside 1..N+M.
     */
    public String getGradeString(Locale locale, int position) {
        AppLocale appLocale = AppLocale.en;
        for (AppLocale al : AppLocale.values()) {
            if (locale.getLanguage().equals(al.name())) {
                appLocale = al;
            }
        }
        String[] gradesNumbers = mapGradeNumbers.get(appLocale);
        String[] grades = mapGrades.get(appLocale);
        if (position > 0 && position <= gradesNumbers.length) {
            return gradesNumbers[position - 1];
        } else if (position > gradesNumbers.length && position <= gradesNumbers.length + grades.length) {
            return grades[position - gradesNumbers.length - 1];
        }

        return "";
    }

    private enum AppLocale {
        en,
        es
    }
}
