/*
 * Returns a context wrapper whose configuration carries a locale and its layout direction, and
 * through LocaleHelper also switches the JVM default locale.
 */
package com.garnolio.main.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a base context so that its resources use the given locale. The base context's own
 * resources get the locale too, since BaseActivity applies their configuration afterwards.
 * A null locale leaves the configuration as it is.
 */
public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // With no locale the base context is wrapped unchanged, and neither the default locale nor
        // any resources are touched.
        if (locale == null)
            return new LanguageContextWrapper(context);
        LocaleHelper.setLocale(context, locale);
        // Copying first leaves the base configuration object unmodified;
        // createConfigurationContext builds new resources from the copy.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return new LanguageContextWrapper(context.createConfigurationContext(config));
    }
}
