/*
 * Applies a locale process-wide: it sets the JVM default locale, then rewrites the given context's
 * resource configuration, including the right-to-left or left-to-right layout direction.
 */
package com.garnolio.main.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Makes locale the default and puts it into the configuration of context's resources.
 */
public class LocaleHelper {

    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // Changes the existing Resources object in place, so anything holding these resources sees
        // the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
