/*
 * Application subclass that sets up app-wide state when the process starts and shares it through a
 * static instance. onCreate runs in a fixed order. initialize creates the UserPrefs store and
 * seeds the logged-in flag and analytics. applyLocale then reads the chosen language from that
 * store, so it must come after initialize. Fonts load into the public Typeface fields, and finally
 * a background task decides whether to refresh the user profile. The locale is applied again on
 * every configuration change.
 */
package com.garnolio.main.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.language.LanguageSettings;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.update.UpdateDialogPresenter;

import com.garnolio.main.AppConfig;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import lombok.NonNull;

public class iCommunity extends Application {
    /**
     * Set in the constructor, which Android runs before onCreate; getInstance returns null until
     * then.
     */
    private static iCommunity instance;
    private UserPrefs dataManager;
    private boolean loggedIn;
    public Typeface helveticaBold;
    public Typeface groteskBold;
    public Typeface sanFranciscoRegular;
    public Typeface sanFranciscoMedium;
    public Typeface groteskMedium;
    public Typeface helvetica;


    private void initialize() {
        dataManager = new UserPrefs(this);
        // Seeds loggedIn from the stored permissions flag. setLoggedIn later changes only this
        // in-memory copy.
        loggedIn = getDataManager().isUserPermissions();
        new Analytics(this.getApplicationContext());
        UpdateDialogPresenter.getInstance().setVersionCode("com.garnolio.lavista", 21);
    }

    /**
     * Starts from the language picked in EditProfileScreen, else the default locale. Matches the
     * full locale string first, for example "en_US", then the language alone.
     * Otherwise it falls back to Locale("en", "en"), whose country Java upper-cases to "EN".
     */
    private Locale detectLocale() {
        String[] langs = AppConfig.supportedLanguages;
        Locale loc = getDataManager().getLanguageSelected().isEmpty() ? Locale.getDefault() : new Locale(getDataManager().getLanguageSelected());
        for (String lang : langs) {
            if (loc.toString().equals(lang)) {
                return loc;
            }
        }

        // This second pass uses the device's default language even when a language was selected.
        // For example, with default locale fr_FR and "fr" but not "fr_FR" in the supported list,
        // it returns Locale("fr").
        String language = Locale.getDefault().getLanguage();
        for (String lang : langs) {
            if (language.equals(lang)) {
                return new Locale(language);
            }
        }
        return new Locale("en", "en");
    }

    public static iCommunity getInstance() {
        return instance;
    }
    public iCommunity() {
        instance = this;
    }
    // Get fonts required
    private void loadFonts() {
        helveticaBold = ResourcesCompat.getFont(getApplicationContext(), R.font.helvetica_bold);
        groteskMedium = ResourcesCompat.getFont(getApplicationContext(), R.font.grotesk_meduim);
        helvetica = ResourcesCompat.getFont(getApplicationContext(), R.font.helvetica);
        ResourcesCompat.getFont(getApplicationContext(), R.font.roboto_light);
        sanFranciscoRegular = ResourcesCompat.getFont(getApplicationContext(), R.font.regular_san_francisco);
        sanFranciscoMedium =ResourcesCompat.getFont(getApplicationContext(), R.font.meduim_san_francisco);
       groteskBold = ResourcesCompat.getFont(getApplicationContext(), R.font.grotesk_bold);

    }

    private boolean isAppInForeground() {

        // Returns false when the system service or the process list is null. Otherwise it returns
        // true only if a process named after this package has foreground importance.
        final android.app.ActivityManager activityManager = (android.app.ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> activityList = null;

        if (activityManager != null) {
            activityList = activityManager.getRunningAppProcesses();
        }
        if (activityList == null) {
            return false;
        }

        String packageName = getApplicationContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityList) {
            if ((runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    && runningAppProcessInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void setLocale(@NonNull final Context context, @NonNull Locale locale) {
        LocaleHelper.setLocale(context, locale);
    }

    public void applyLocale() {
        // The locale is stored in the static LanguageSettings.appLocale before being applied, so
        // other code reads the same locale.
        LanguageSettings.appLocale = detectLocale();
        setLocale(getApplicationContext(), LanguageSettings.appLocale);
    }

    public Typeface getHelveticaBold() {
        return helveticaBold;
    }

    public Typeface getGroteskBold() {
        return groteskBold;
    }

    public Typeface getSanFranciscoMedium() {
        return sanFranciscoMedium;
    }

    public Typeface getGroteskMedium() {
        return groteskMedium;
    }

    public Typeface getSanFranciscoRegular() {
        return sanFranciscoRegular;
    }

    public Typeface getHelvetica() {
        return helvetica;
    }

    public UserPrefs getDataManager() {
        return dataManager;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the app locale again from the stored choice or the current device default.
        applyLocale();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
        applyLocale();
        loadFonts();
        Analytics.trackCategoryEvent("SIGNUP & LOGIN", "App Launch");
        try {
            // get() blocks the main thread until doInBackground finishes, and its result is
            // discarded. onPostExecute is posted to the main thread, so it runs only after
            // onCreate returns. Both exceptions are only printed.
            new AppProcessCheckTask().execute(getApplicationContext()).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private class AppProcessCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {



            return isAppInForeground();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Checks the foreground state again on the main thread instead of using result. It
            // refreshes the profile only when the stored token is longer than two characters and
            // the permissions flag is set.
            if (isAppInForeground())
                if (UserPrefs.getAccessToken().length() > 2) {
                    if (getDataManager().isUserPermissions()) {
                        SessionManager.fetchProfile(getApplicationContext());
                    }
                }
        }
    }
}
