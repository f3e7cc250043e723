package com.pelvelor.gm.x.utils;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * Holds the application context for the SDK and answers the current language.
 */
public class LocaleUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * The Application given to init; null before init.
     */
    public static Context getContext() {
        return application;
    }

    /**
     * Language code of the default locale, e.g. "en" or "zh".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Turns a code array into its name: the numbers joined with '.', so {5,4,4} gives "5.4.4".
     * Distinct arrays give distinct names; equal arrays give the same name.
     */
    public static String decode(int[] codes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(codes[i]);
        }
        return sb.toString();
    }
}
