/*
 * These tests walk the entry screens by tapping views and typing under Robolectric: the guest web
 * area, guest SMS login, forgotten password and username, owner sign-up, invitation codes and
 * first-login profile completion. They check the results through toasts, the latest AlertDialog,
 * started activities, UserPrefs and the backend collections users, units, invitations and outbox.
 * tap clicks a view and returns the next activity, and pickInPopup and pickInDropDown select list
 * entries by their text. signUpOwner is shared: it leaves a pending user together with an
 * invitation whose code a later test uses to confirm the account.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnolio.main.activities.AccountSuccessCreationScreen;
import com.garnolio.main.activities.CompleteProfileScreen;
import com.garnolio.main.activities.ForgotPasswordScreen;
import com.garnolio.main.activities.ForgotUserNameScreen;
import com.garnolio.main.activities.InviteHouseHoldMembers;
import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.LoginGuestActivity;
import com.garnolio.main.activities.MainWebPageScreen;
import com.garnolio.main.activities.SignUpForInvitedUsers;
import com.garnolio.main.activities.SignUpMemberTypeScreen;
import com.garnolio.main.activities.SignUpOwnerScreen;
import com.garnolio.main.activities.SignUpScreen;
import com.garnolio.main.activities.UseAuthenticationCode;
import com.garnolio.main.activities.VerificationGuestActivity;
import com.garnolio.main.activities.WelcomeScreen;
import com.garnolio.main.prefs.UserPrefs;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** Area A: the guest area, guest phone login, forgotten password and username, sign-up, codes, complete profile. */
public class EntryTest extends AppTest {
    /**
     * The URL the guest page must load and that UserPrefs must keep.
     */
    private static final String GUEST_URL = "https://guest.example.com/public-area";
    /**
     * The community_id that a unit registered under Lake District / Palm Grove must carry.
     */
    private static final String PALM_GROVE = "5f1a00000000000000000001";

    // ---- helpers ----

    private static void waitStarted(String what) {
        // Used wherever an activity starts only after a server answer, so the test polls for a
        // recorded start instead of reading it right away.
        waitUntil(what, () -> started() != null);
    }

    private static <T extends Activity> T tap(Activity a, int id) {
        // The click comes first, so the activity that next() returns is the one this tap started.
        a.findViewById(id).performClick();
        return next();
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails clearly when no dialog was shown. A dialog that is not an AlertDialog fails at the
        // cast instead.
        assertNotNull("no dialog", d);
        return (AlertDialog) d;
    }

    /** Taps the dialog's OK and lets its click message run. */
    private static void ok(AlertDialog d) {
        // BUTTON_POSITIVE is the OK button. Clicking it only queues the dialog's handler, which is
        // why the looper is idled afterwards.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog d) {
        // android.R.id.message is the framework's message TextView inside an AlertDialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks an item of the list in the screen's latest popup window (a district or community). */
    private static void pickInPopup(String text) {
        // The latest popup window's content is taken to be a ListView. The click is given a
        // freshly built row view, with the position also passed as the id.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int i = indexOf(list.getAdapter(), text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Opens an AutoCompleteTextView's drop-down by tapping it and picks an item. */
    private static void pickInDropDown(View field, String text) {
        // Tapping the field is what opens its drop-down, so the latest ListPopupWindow afterwards
        // belongs to this field.
        field.performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        int i = indexOf(popup.getListView().getAdapter(), text);
        ListView list = popup.getListView();
        // The list is measured at 1000 wide and up to 2000 tall and then laid out, so its rows
        // exist as child views before the item click is performed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        popup.performItemClick(i);
    }

    private static int indexOf(ListAdapter adapter, String text) {
        // Items are compared through String.valueOf, so they match on their string form. The first
        // match wins, and a missing text fails the test.
        for (int i = 0; i < adapter.getCount(); i++) if (text.equals(String.valueOf(adapter.getItem(i)))) return i;
        throw new AssertionError(text + " is not in the list");
    }

    private static JsonObject record(String collection, String key, String value) {
        return backend.find(collection, key, value);
    }

    private static int outboxFor(String to) {
        int n = 0;
        // Counts only outbox messages whose "to" equals the given address exactly.
        for (JsonElement e : backend.list("outbox")) if (to.equals(e.getAsJsonObject().get("to").getAsString())) n++;
        return n;
    }

    /** Types into the guest code field as a user does: one digit at a time at the cursor. */
    private static void typeCode(EditText field, String code) {
        // Each step places the cursor at i and inserts one character there. For "123456", step 2
        // inserts "3" at index 2, which keeps any text handling that reacts per keystroke
        // involved.
        for (int i = 0; i < code.length(); i++) {
            field.setSelection(i);
            field.getText().insert(i, code.substring(i, i + 1));
        }
    }

    // ---- guest public area ----

    @Test
    public void guestOpensThePublicAreaAndItsLogoutReturnsToWelcome() throws Exception {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        // The guest button opens MainWebPageScreen, which loads the public-area URL only after it
        // starts, hence the wait.
        MainWebPageScreen page = tap(welcome, R.id.guest_button);
        WebView web = page.findViewById(R.id.webPage_webView);
        waitUntil("the public area page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(GUEST_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(GUEST_URL, UserPrefs.getPublicAreaUrl());
        // Besides the URL, the screen stores the version value 3 that came with it.
        assertEquals(3, UserPrefs.getPublicAreaUrlVersion());
        // Calling onPageFinished by hand stands for the page completing; only then must the
        // WebView be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, GUEST_URL);
        assertEquals(View.VISIBLE, web.getVisibility());

        // "Interface" is the name under which the page's JavaScript bridge is registered.
        // getDeclaredMethod with setAccessible reaches logout even when it is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("Interface");
        Method logout = bridge.getClass().getDeclaredMethod("logout");
        logout.setAccessible(true);
        logout.invoke(bridge);
        assertEquals(WelcomeScreen.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void offlineTheGuestAreaLoadsTheKeptUrl() {
        UserPrefs.setPublicAreaUrl("https://guest.example.com/kept");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must fall back to the URL already kept in UserPrefs,
        // and it loads it without any wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainWebPageScreen page = Robolectric.buildActivity(MainWebPageScreen.class).setup().get();
        WebView web = page.findViewById(R.id.webPage_webView);
        assertEquals("https://guest.example.com/kept", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGuestPageThatNeverFinishesTimesOutAfter20Seconds() {
        MainWebPageScreen page = Robolectric.buildActivity(MainWebPageScreen.class).setup().get();
        WebView web = page.findViewById(R.id.webPage_webView);
        waitUntil("the public area page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The page is reported as started but never as finished, so the progress container shows
        // and the timeout is the only thing that ends it.
        shadowOf(web).getWebViewClient().onPageStarted(web, GUEST_URL, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.webPage_progressBarContainer).getVisibility());
        // Advances the main looper's clock by 20 seconds, which runs the timeout that shows
        // msg_error4 and hides the progress.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertEquals(page.getString(R.string.msg_error4), toast());
        assertEquals(View.GONE, page.findViewById(R.id.webPage_progressBarContainer).getVisibility());
    }

    // ---- guest phone login ----

    @Test
    public void guestSignsInWithTheSmsCodeAndReachesThePublicArea() {
        LoginGuestActivity login = Robolectric.buildActivity(LoginGuestActivity.class).setup().get();
        // The mobile is typed in international form, and proceeding starts the code screen once
        // the code has been sent.
        type(login, R.id.mobile, "+201001112223");
        login.findViewById(R.id.proceed_button).performClick();
        waitStarted("the code screen");
        VerificationGuestActivity verify = next();
        EditText code = verify.findViewById(R.id.verification_editText);

        String sent = PhoneAuthProvider.lastCodeSent();
        // Only the first digit is replaced: 9 if it was anything else, 0 if it was 9. So "412345"
        // becomes "912345", always different from the real code, which must be refused with the
        // "FAILED" toast and no activity start.
        typeCode(code, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        verify.findViewById(R.id.login_button).performClick();
        waitUntil("the refusal", () -> "FAILED".equals(toast()));
        assertNull(started());

        // The field is overwritten before the correct code is typed, and the check that follows
        // requires it to end up holding exactly the six typed digits.
        code.setText("______");
        typeCode(code, sent);
        assertEquals(sent, code.getText().toString());
        verify.findViewById(R.id.login_button).performClick();
        waitStarted("the public area");
        assertTrue(next() instanceof MainWebPageScreen);
    }

    @Test
    public void guestCodeLeftEmptyIsRefused() {
        // The screen is built directly with a verificationId extra, so no phone step is needed
        // before tapping login with an empty code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationGuestActivity.class).putExtra("verificationId", "x");
        VerificationGuestActivity verify = Robolectric.buildActivity(VerificationGuestActivity.class, intent).setup().get();
        verify.findViewById(R.id.login_button).performClick();
        assertEquals(verify.getString(R.string.error_code_empty),
                String.valueOf(((EditText) verify.findViewById(R.id.verification_editText)).getError()));
    }

    // ---- forgot password ----

    @Test
    public void forgottenPasswordMailsAResetAndReturnsToLogin() {
        ForgotPasswordScreen screen = tap(start(), R.id.forgot_password);
        // OWNER is used as the e-mail of an existing account, so the reset must go to the outbox
        // exactly once.
        type(screen, R.id.email, OWNER);
        screen.findViewById(R.id.actionButton).performClick();
        waitStarted("the login screen");
        assertEquals(screen.getString(R.string.email_msg), toast());
        assertTrue(next() instanceof LauncherScreen);
        assertEquals(1, outboxFor(OWNER));
    }

    @Test
    public void forgottenPasswordRefusesABadOrUnknownAddress() {
        ForgotPasswordScreen screen = tap(start(), R.id.forgot_password);
        // A malformed address is refused on the device at once with msg_error6, so nothing is
        // waited for and nothing is sent.
        type(screen, R.id.email, "owner@");
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.msg_error6), toast());

        type(screen, R.id.email, "nobody@example.com");
        screen.findViewById(R.id.actionButton).performClick();
        // An address that is well formed but unknown goes to the server. The hidden progress bar
        // marks the answer, whose message is then shown as a toast.
        waitUntil("the answer", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("No account uses this e-mail address", toast());
        assertNull(started());
        assertEquals(0, backend.list("outbox").size());
    }

    // ---- forgot username ----

    private static ForgotUserNameScreen forgotUserName() {
        ForgotUserNameScreen screen = tap(start(), R.id.forgot_username);
        // The districts load when the screen opens; a hidden progress bar means they have arrived.
        waitUntil("the districts", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void forgottenUsernameIsSentToTheMobile() {
        ForgotUserNameScreen screen = forgotUserName();
        // The district has to be picked before the community, since the community list depends on
        // it.
        screen.findViewById(R.id.communityDistricts).performClick();
        pickInPopup("Lake District");
        screen.findViewById(R.id.communityName).performClick();
        pickInPopup("Palm Grove");
        // The mobile is typed in local form, and the assertions expect the dialog and the outbox
        // to use the international "+20" form, with the leading 0 replaced.
        type(screen, R.id.mobile, "01001234567");
        screen.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(message(dialog()).contains("+201001234567"));
        assertEquals(1, outboxFor("+201001234567"));
        // The message sent to the mobile carries OWNER, the account's username.
        assertTrue(backend.list("outbox").get(0).getAsJsonObject().get("text").getAsString().contains(OWNER));

        ok(dialog());
        assertTrue(next() instanceof LauncherScreen);
    }

    @Test
    public void forgottenUsernameChecksItsFieldsAndTheCommunity() {
        ForgotUserNameScreen screen = forgotUserName();
        // Tapping the community before a district shows an error on the community's layout instead
        // of a list.
        screen.findViewById(R.id.communityName).performClick();
        assertEquals(screen.getString(R.string.reg_select_community_location_error),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.etCommunitiesLayout)).getError()));

        // The checks run in order: an empty mobile is reported before a missing community.
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.reg_mobile_empty), toast());
        type(screen, R.id.mobile, "01007654321");
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.reg_select_community), toast());

        // The resident lives in Palm Grove only, so Cedar Heights knows no such mobile.
        screen.findViewById(R.id.communityDistricts).performClick();
        pickInPopup("Hill District");
        screen.findViewById(R.id.communityName).performClick();
        pickInPopup("Cedar Heights");
        // Cedar Heights has no resident with this mobile, so the request ends with no dialog and
        // no message sent.
        screen.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, backend.list("outbox").size());
    }

    // ---- sign up as owner ----

    private static SignUpOwnerScreen ownerForm(String district, String unit) {
        // The chain runs from the sign-up screen, through the district and unit, to the
        // member-type screen (which must echo the unit) and then the owner form. The wait for the
        // community's terms container means the form's data has loaded.
        SignUpScreen screen = tap(start(), R.id.sign_up);
        waitUntil("the districts", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        pickInDropDown(screen.findViewById(R.id.communityDistricts), district);
        type(screen, R.id.unitName, unit);
        SignUpMemberTypeScreen type = tap(screen, R.id.actionButton);
        assertTrue(((TextView) type.findViewById(R.id.unitData)).getText().toString().contains(unit));
        SignUpOwnerScreen form = tap(type, R.id.owner);
        waitUntil("the community's terms", () -> form.findViewById(R.id.compoundTermsContainer).getVisibility() == View.VISIBLE);
        return form;
    }

    private static void fillOwnerForm(SignUpOwnerScreen form, String email) {
        // Fills every field with valid values, including both terms checkboxes, so a caller can
        // break one field at a time and hit a single check.
        type(form, R.id.firstName, "Mona");
        type(form, R.id.lastName, "Adel");
        type(form, R.id.email, email);
        type(form, R.id.confirm_email, email);
        type(form, R.id.mobile, "01001112223");
        type(form, R.id.password, "mona-pass-4");
        type(form, R.id.confirm_password, "mona-pass-4");
        type(form, R.id.dateOfBirth, "12/5/1990");
        ((RadioButton) form.findViewById(R.id.female)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.termsAndConditionsCheckBox)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.compoundTermsAndConditionsCheckBox)).setChecked(true);
    }

    private static SignUpOwnerScreen signUpOwner() {
        SignUpOwnerScreen form = ownerForm("Lake District", "L-9");
        fillOwnerForm(form, "mona@example.com");
        form.findViewById(R.id.actionButton).performClick();
        // The reg_error_confirm toast is the screen's answer to a sign-up that was accepted but
        // still needs confirming.
        waitUntil("the answer", () -> form.getString(R.string.reg_error_confirm).equals(toast()));
        return form;
    }

    @Test
    public void ownerSignsUpForANewUnitAndWaitsForConfirmation() {
        signUpOwner();
        JsonObject user = record("users", "email", "mona@example.com");
        assertNotNull(user);
        // The new account stays unverified, and its unit is recorded as "pending" until confirmed
        // with a code.
        assertFalse(user.get("verified").getAsBoolean());
        JsonObject unit = record("units", "unit_name", "L-9");
        assertEquals(PALM_GROVE, unit.get("community_id").getAsString());
        assertEquals("pending", user.getAsJsonArray("units").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("mona@example.com", UserPrefs.getEmail());
        assertEquals("Palm Grove", UserPrefs.getCommunityName());
        // A fresh UserPrefs on the application reports no user permissions for the unconfirmed
        // owner.
        assertFalse(new UserPrefs(RuntimeEnvironment.getApplication()).isUserPermissions());
    }

    @Test
    public void ownerSignUpChecksItsFormAndRefusesAKnownEmail() {
        SignUpOwnerScreen form = ownerForm("North District", "A-101");
        fillOwnerForm(form, "mona@example.com");
        // Each of the next three submits breaks exactly one thing: the confirm e-mail, a
        // three-letter password, and the unticked compound terms. Each fails locally with its own
        // toast.
        type(form, R.id.confirm_email, "mona@example.org");
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(form.getString(R.string.reg_email_match), toast());
        type(form, R.id.confirm_email, "mona@example.com");
        type(form, R.id.password, "abc");
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(form.getString(R.string.password_length_error), toast());
        type(form, R.id.password, "mona-pass-4");
        ((CheckBox) form.findViewById(R.id.compoundTermsAndConditionsCheckBox)).setChecked(false);
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(form.getString(R.string.reg_termsAndConditions_check), toast());

        // OWNER's address is already registered, so the server refuses the sign-up, and the
        // invitations collection still holds just one record afterwards.
        fillOwnerForm(form, OWNER);
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> form.getString(R.string.account_exists).equals(toast()));
        assertEquals(1, backend.list("invitations").size());
    }

    @Test
    public void signUpNeedsACommunityAndAUnitAndOnlyOwnersGoOn() {
        SignUpScreen screen = tap(start(), R.id.sign_up);
        waitUntil("the districts", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Without a district the action is refused before the unit is checked.
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.reg_select_community), toast());
        pickInDropDown(screen.findViewById(R.id.communityDistricts), "Hill District");
        // Picking Hill District fills in its only community, Cedar Heights, without a second pick.
        assertEquals("Cedar Heights", ((TextView) screen.findViewById(R.id.communityName)).getText().toString());
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.reg_unit_empty), toast());

        type(screen, R.id.unitName, "H-12");
        SignUpMemberTypeScreen type = tap(screen, R.id.actionButton);
        // Choosing tenant ends the flow with a dialog whose OK returns to the login screen.
        type.findViewById(R.id.tenant).performClick();
        ok(dialog());
        assertTrue(next() instanceof LauncherScreen);
    }

    @Test
    public void aDistrictPickedAfterTypingPartOfItsNameGivesThatDistrictsCommunity() {
        SignUpScreen screen = tap(start(), R.id.sign_up);
        waitUntil("the districts", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        AutoCompleteTextView district = screen.findViewById(R.id.communityDistricts);
        // The field takes focus first, as it would when a user types into it.
        district.requestFocus();
        type(screen, R.id.communityDistricts, "Hill");
        // Filtering the adapter runs asynchronously, so the test waits until "Hill" leaves exactly
        // one matching district.
        waitUntil("the matching districts", () -> district.getAdapter().getCount() == 1);
        pickInDropDown(district, "Hill District");
        assertEquals("Cedar Heights", ((TextView) screen.findViewById(R.id.communityName)).getText().toString());

        type(screen, R.id.unitName, "H-30");
        SignUpMemberTypeScreen type = tap(screen, R.id.actionButton);
        // The member-type screen must show the sign_up_unitData string formatted with the
        // community and the unit.
        assertEquals(screen.getString(R.string.sign_up_unitData, "Cedar Heights", "H-30"),
                ((TextView) type.findViewById(R.id.unitData)).getText().toString());
    }

    // ---- use a code ----

    private static UseAuthenticationCode useCode(String code) {
        // Returns straight after the tap without waiting, so each caller waits for the outcome it
        // expects.
        UseAuthenticationCode screen = tap(start(), R.id.use_code);
        type(screen, R.id.invite_code, code);
        screen.findViewById(R.id.verify).performClick();
        return screen;
    }

    @Test
    public void invitedMemberUsesTheCodeAndSignsUp() {
        // HM4821 is an existing invitation, and using it opens the invited member's form prefilled
        // with the invitee's e-mail and first name.
        useCode("HM4821");
        waitStarted("the invited member's form");
        SignUpForInvitedUsers form = next();
        assertEquals("sara@example.com", ((TextView) form.findViewById(R.id.email)).getText().toString());
        assertEquals("Sara", ((TextView) form.findViewById(R.id.firstName)).getText().toString());
        type(form, R.id.password, "sara-pass-5");
        type(form, R.id.confirm_password, "sara-pass-5");
        type(form, R.id.dateOfBirth, "3/3/2001");
        ((RadioButton) form.findViewById(R.id.female)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.termsAndConditionsCheckBox)).setChecked(true);
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(form.getString(R.string.reg_invited_user_succeeded), message(dialog()));

        JsonObject sara = record("users", "email", "sara@example.com");
        assertTrue(sara.get("verified").getAsBoolean());
        assertEquals(OWNER_ID, sara.get("primary_id").getAsString());
        // No mobile is typed on the form, yet the stored user holds one, and the new account is
        // linked to OWNER_ID as primary.
        assertEquals("+201005550101", sara.get("mobile").getAsString());
        // Signing up marks the invitation as used.
        assertTrue(record("invitations", "code", "HM4821").get("used").getAsBoolean());
        ok(dialog());
        assertTrue(next() instanceof LauncherScreen);
    }

    @Test
    public void ownerConfirmsTheSignUpWithTheCommunitysCode() {
        signUpOwner();
        String code = record("invitations", "email", "mona@example.com").get("code").getAsString();
        useCode(code);
        waitStarted("the success screen");
        AccountSuccessCreationScreen done = next();
        assertTrue(record("users", "email", "mona@example.com").get("verified").getAsBoolean());
        assertTrue(tap(done, R.id.actionButton) instanceof LauncherScreen);

        // A second use of the same code must be refused with the already-verified dialog.
        useCode(code);
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.use_authentication_code_already_verified), message(dialog()));
    }

    @Test
    public void aShortOrUnknownCodeIsRefused() {
        // A single character is rejected locally with code_error, before any server call.
        UseAuthenticationCode screen = useCode("H");
        assertEquals(screen.getString(R.string.code_error), toast());
        type(screen, R.id.invite_code, "ZZ0000");
        screen.findViewById(R.id.verify).performClick();
        // A code of the right length that the server does not know is refused by the server, with
        // no activity started and no dialog.
        waitUntil("the server's refusal", () -> "This code is not valid".equals(toast()));
        assertNull(started());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- complete profile ----

    @Test
    public void firstLoginCompletesTheProfileWithAPicture() throws Exception {
        typeLogin("newcomer@example.com", "newcomer-pass-3");
        waitStarted("the complete-profile screen");
        CompleteProfileScreen screen = next();
        // Pressing back must not close the screen, since the profile has to be completed first.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The permissions are granted up front, so choosing a picture goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screen.findViewById(R.id.uploadPicture).performClick();
        // Item 0 of the dialog's choices must start a GET_CONTENT picker for a result.
        shadowOf(dialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's start is also recorded at application level and is dropped here, so the
        // later started() check sees the screen that follows the profile.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns a local file URI as the picked picture. The wait then needs the picture to show
        // and the progress to hide before the form is submitted.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("me.png"))));
        waitUntil("the picture", () -> screen.findViewById(R.id.userProfile).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        type(screen, R.id.profession, "Architect");
        type(screen, R.id.about, "Moved in this spring");
        screen.findViewById(R.id.actionButton).performClick();
        waitStarted("the next screen");
        assertEquals(InviteHouseHoldMembers.class.getName(), started().getComponent().getClassName());
        JsonObject user = record("users", "email", "newcomer@example.com");
        // About is stored under "description", and the uploaded picture's "original" image path is
        // both saved on the user and kept in UserPrefs.
        assertEquals("Architect", user.get("profession").getAsString());
        assertEquals("Moved in this spring", user.get("description").getAsString());
        String original = user.getAsJsonObject("images").get("original").getAsString();
        assertFalse(original.isEmpty());
        assertEquals(original, UserPrefs.getOriginalProfile());
    }
}
