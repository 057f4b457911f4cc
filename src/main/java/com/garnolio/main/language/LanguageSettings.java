/*
 * Holds a global language code and a locale. IdentityBadgeDialog formats its countdown digits with
 * appLocale.
 */
package com.garnolio.main.language;

import java.util.Locale;

public class LanguageSettings {

    public static String languageCode = "ar";
    public static Locale appLocale;

}
