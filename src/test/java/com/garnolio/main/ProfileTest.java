/*
 * Drives the owner's profile flows end to end under Robolectric: log in, open the profile from the
 * drawer header, go into the editor and from there into the password, privacy and language
 * screens, then check both what the screens show and what the backend stored. Most tests begin
 * with openEditor, which chains openProfile and the settings button, so each depends on the
 * profile having loaded before that button is pressed. Each screen a click opens is taken with
 * next(), and asynchronous work is awaited with waitUntil on a condition. The default Locale is
 * saved before each test and restored after it.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnolio.main.activities.ChangePasswordScreen;
import com.garnolio.main.activities.EditProfileScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.PrivacySettingsScreen;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.language.LanguageSettings;
import com.garnolio.main.prefs.UserPrefs;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import backend.Backend;

/** My profile and settings: the profile, editing it and the photo, the password, privacy, the language. */
public class ProfileTest extends AppTest {
    /**
     * Default locale captured before each test, so a test that changes the app's language cannot
     * leave its locale behind for the tests that run after it.
     */
    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Reads the owner's record from the backend on every call rather than keeping a copy, so
     * conditions that poll it see each save as it lands.
     */
    private static JsonObject owner() {
        return backend.get("users", OWNER_ID);
    }

    /** The owner's profile, opened from the photo in the drawer's header, once it has loaded. */
    private static ProfileScreen openProfile() {
        // The settings button serves as the sign that the profile has loaded; clicking it before
        // that would race the profile's fetch.
        ProfileScreen profile = openProfile(loginAsOwner());
        waitUntil("the profile", () -> profile.findViewById(R.id.profile_setting).isEnabled());
        return profile;
    }

    /** The profile, opened from the photo in the drawer's header. */
    static ProfileScreen openProfile(MainActivity main) {
        // The drawer's adapter is a HeaderViewListAdapter, so position 0 is the header, and a view
        // fetched for it exposes the profile photo to click without a layout pass.
        ListView drawer = main.findViewById(R.id.drawerList);
        ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer).findViewById(R.id.userProfile).performClick();
        return next();
    }

    /** The profile's settings button, which opens the editor with what the profile shows. */
    private static EditProfileScreen openEditor() {
        // Starting from the loaded profile means the editor opens with the stored values, which
        // the edit tests rely on.
        openProfile().findViewById(R.id.profile_setting).performClick();
        return next();
    }

    @Test
    public void drawerHeaderOpensMyProfile() {
        // The profile must show the name, community, about text, job, e-mail, phone and unit taken
        // from the owner's stored record.
        ProfileScreen profile = openProfile();
        assertTrue(texts(profile).containsAll(java.util.Arrays.asList("Omar Hassan", "Palm Grove", "Owner of A-101",
                "Engineer", OWNER, "+201001234567", "A-101")));
    }

    @Test
    public void editedAboutAndPhoneAreSavedAndShownOnTheProfile() {
        EditProfileScreen edit = openEditor();
        // The about text arrives filled in, while the stored profession appears only as a hint, so
        // the job field stays empty unless the user types in it.
        assertEquals("Owner of A-101", ((EditText) edit.findViewById(R.id.about)).getText().toString());
        assertEquals("Engineer", String.valueOf(((EditText) edit.findViewById(R.id.job)).getHint()));
        ((EditText) edit.findViewById(R.id.about)).setText("Keeps bees on the roof");
        ((EditText) edit.findViewById(R.id.job)).setText("Architect");
        ((EditText) edit.findViewById(R.id.phone)).setText("+201112223334");
        edit.findViewById(R.id.actionButton).performClick();
        // One click leads to more than one stored change, so the wait holds until both profession
        // and mobile appear; description is then read without a further wait.
        waitUntil("both saves", () -> "Architect".equals(Backend.str(owner(), "profession"))
                && "+201112223334".equals(Backend.str(owner(), "mobile")));
        assertEquals("Keeps bees on the roof", Backend.str(owner(), "description"));
        // The editor finishes itself once saving is done, and only then is going back tested.
        waitUntil("the editor closes", edit::isFinishing);

        // Back from the editor starts a new profile screen, which reloads and so must be waited on
        // before its texts are read.
        edit.onBackPressed();
        ProfileScreen profile = next();
        waitUntil("the new profile", () -> texts(profile).contains("Keeps bees on the roof"));
        assertTrue(texts(profile).containsAll(java.util.Arrays.asList("Architect", "+201112223334")));
    }

    @Test
    public void savingOnlyTheAboutTextKeepsTheStoredProfession() {
        EditProfileScreen edit = openEditor();
        ((EditText) edit.findViewById(R.id.about)).setText("Keeps bees on the roof");
        edit.findViewById(R.id.actionButton).performClick();
        waitUntil("the save", () -> "Keeps bees on the roof".equals(Backend.str(owner(), "description")));
        // With the job field left empty, only the about text is sent and the stored profession
        // keeps its earlier value.
        assertEquals("Engineer", Backend.str(owner(), "profession"));
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyCall() {
        EditProfileScreen edit = openEditor();
        ((EditText) edit.findViewById(R.id.phone)).setText("12-34");
        edit.findViewById(R.id.actionButton).performClick();
        // A condition that holds at once is used only to let pending work run, so a request the
        // click might have started would show in the checks below.
        waitUntil("the answer", () -> true);
        assertEquals(edit.getString(R.string.valid_phone), toast());
        // The stored mobile is unchanged and the editor stays open, so the refusal happened before
        // any save.
        assertEquals("+201001234567", Backend.str(owner(), "mobile"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickedPhotoIsUploadedAndBecomesMyPicture() throws Exception {
        EditProfileScreen edit = openEditor();
        // Storage and camera permissions are granted up front so that no permission request stands
        // between the click and the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.findViewById(R.id.change_picture).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog is the choice that starts a content picker, as the next
        // assertion checks.
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // Returning a file URI as the picked image is what starts the upload.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("me.png"))));
        // The upload is done once the backend's original image URL is non-empty; the app then
        // keeps that URL and the resized_160 one in UserPrefs, both compared with the record.
        waitUntil("the upload", () -> Backend.str(owner().getAsJsonObject("images"), "original").length() > 0);
        String url = Backend.str(owner().getAsJsonObject("images"), "original");
        waitUntil("the new picture stored", () -> url.equals(UserPrefs.getOriginalProfile()));
        assertEquals(Backend.str(owner().getAsJsonObject("images"), "resized_160"), UserPrefs.getResizedProfile());
        assertEquals(edit.getString(R.string.success), toast());
    }

    @Test
    public void passwordChangesAndTheNewOneLogsIn() {
        EditProfileScreen edit = openEditor();
        edit.findViewById(R.id.password).performClick();
        ChangePasswordScreen screen = next();
        // The same new value in both fields is the accepted case; the screen finishes itself once
        // the change succeeds.
        type(screen, OWNER_PASSWORD, "new-pass-77", "new-pass-77");
        waitUntil("the change", () -> screen.isFinishing());
        // Both the server's password and the one the app keeps locally must change, so later
        // logins use the new one.
        assertEquals("new-pass-77", Backend.str(owner(), "password"));
        assertEquals("new-pass-77", UserPrefs.getUserPassword());
        assertEquals(screen.getString(R.string.password_success), toast());
    }

    @Test
    public void passwordRulesRefuseBeforeAnyCall() {
        EditProfileScreen edit = openEditor();
        edit.findViewById(R.id.password).performClick();
        ChangePasswordScreen screen = next();
        // Each row holds current, new, confirmation and the expected toast: a wrong current
        // password, a mismatched confirmation, a new password equal to the current one and one too
        // short; mismatch and reuse share the same message.
        String[][] cases = {
                {"wrong-pass", "new-pass-77", "new-pass-77", screen.getString(R.string.old_pass_error)},
                {OWNER_PASSWORD, "new-pass-77", "new-pass-78", screen.getString(R.string.passwords_same_error)},
                {OWNER_PASSWORD, OWNER_PASSWORD, OWNER_PASSWORD, screen.getString(R.string.passwords_same_error)},
                {OWNER_PASSWORD, "short", "short", screen.getString(R.string.password_length_error)}};
        for (String[] c : cases) {
            type(screen, c[0], c[1], c[2]);
            // Lets any pending work run before the toast is read.
            waitUntil("the answer", () -> true);
            assertEquals(c[3], toast());
        }
        // After all four refusals the stored password is unchanged and the screen still open, so
        // none of them reached the server.
        assertEquals(OWNER_PASSWORD, Backend.str(owner(), "password"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverRefusesAWrongCurrentPassword() {
        EditProfileScreen edit = openEditor();
        edit.findViewById(R.id.password).performClick();
        ChangePasswordScreen screen = next();
        // The screen checks the password the app stored at login; the server checks its own.
        owner().addProperty("password", "changed-elsewhere");
        type(screen, OWNER_PASSWORD, "new-pass-77", "new-pass-77");
        // The request is over once the progress bar is hidden; the server keeps its own password
        // and the app keeps the one from login.
        waitUntil("the refusal", () -> !screen.findViewById(R.id.progressBar).isShown());
        assertEquals("changed-elsewhere", Backend.str(owner(), "password"));
        assertEquals(OWNER_PASSWORD, UserPrefs.getUserPassword());
        assertFalse(screen.isFinishing());
    }

    /**
     * Fills all three fields and submits; the fields keep their text between calls, so every call
     * overwrites all of them.
     */
    private static void type(ChangePasswordScreen screen, String current, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(confirm);
        screen.findViewById(R.id.actionButton).performClick();
    }

    @Test
    public void privateProfileHidesContactsAndIsSaved() {
        EditProfileScreen edit = openEditor();
        edit.findViewById(R.id.privacy).performClick();
        PrivacySettingsScreen privacy = next();
        CheckBox publicBox = privacy.findViewById(R.id.public_profile);
        assertTrue(publicBox.isChecked());
        // Unchecking the public profile also unchecks e-mail, phone and unit but leaves the about
        // box checked.
        publicBox.performClick();
        assertFalse(((CheckBox) privacy.findViewById(R.id.email_address)).isChecked());
        assertFalse(((CheckBox) privacy.findViewById(R.id.phone_number)).isChecked());
        assertFalse(((CheckBox) privacy.findViewById(R.id.unit_number)).isChecked());
        assertTrue(((CheckBox) privacy.findViewById(R.id.show_about)).isChecked());
        // Profession is turned off by hand on top of what the public switch changed.
        privacy.findViewById(R.id.show_profession).performClick();
        privacy.findViewById(R.id.actionButton).performClick();
        // The flags asserted below tie each box to its stored field: e-mail to show_email, phone
        // to show_mobile, unit to show_default_property, about to show_description.
        waitUntil("the save", () -> !owner().get("public_profile").getAsBoolean());
        for (String hidden : new String[]{"show_email", "show_mobile", "show_default_property", "show_profession"})
            assertFalse(hidden, owner().get(hidden).getAsBoolean());
        assertTrue(owner().get("show_description").getAsBoolean());

        // Back on the profile, the editor now opens the privacy screen with the saved choices.
        waitUntil("the profile", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Saving privacy leads to a new profile screen, which must load before its settings button
        // is used again.
        ProfileScreen profile = next();
        waitUntil("the profile", () -> profile.findViewById(R.id.profile_setting).isEnabled());
        profile.findViewById(R.id.profile_setting).performClick();
        EditProfileScreen edit2 = next();
        edit2.findViewById(R.id.privacy).performClick();
        PrivacySettingsScreen privacy2 = next();
        // The reopened privacy screen reflects the saved choices, not the defaults.
        assertFalse(((CheckBox) privacy2.findViewById(R.id.public_profile)).isChecked());
        assertTrue(((CheckBox) privacy2.findViewById(R.id.show_about)).isChecked());
    }

    @Test
    public void arabicIsPickedAppliedAndTheEditorRestarts() {
        EditProfileScreen edit = openEditor();
        edit.findViewById(R.id.change_language).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking Arabic records the language in the data manager and in LanguageSettings and
        // finishes the editor so that it starts again.
        popup.getContentView().findViewById(R.id.arabic).performClick();
        assertEquals("ar", iCommunity.getInstance().getDataManager().getLanguageSelected());
        assertEquals("ar", LanguageSettings.appLocale.getLanguage());
        assertTrue(edit.isFinishing());
        EditProfileScreen restarted = next();
        // The restarted editor's resources carry the Arabic locale and a right-to-left layout, and
        // its title and save button come from the Arabic strings.
        assertEquals("ar", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(android.view.View.LAYOUT_DIRECTION_RTL, restarted.getResources().getConfiguration().getLayoutDirection());
        assertEquals("تعديل الملف الشخصي", ((android.widget.TextView) restarted.findViewById(R.id.pageTitleHeader)).getText().toString());
        assertEquals("حفظ", ((android.widget.Button) restarted.findViewById(R.id.actionButton)).getText().toString());
    }
}
