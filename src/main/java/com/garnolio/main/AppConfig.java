package com.garnolio.main;

/**
 * Build-time switches of the app.
 */
public class AppConfig {

    /** When true the app starts at WelcomeScreen, otherwise at LauncherScreen. */
    public static boolean welcomeEnabled = false;

    /**
     * Languages the app has resources for. iCommunity matches each entry against the device
     * locale, first as a whole ("en_US") and then as the language code alone ("en").
     */
    public static String[] supportedLanguages = {"en", "ar"};
}
