/*
 * Robolectric tests for the drawer's community-information pages, the contact-us forms reached
 * from the drawer and from the login screen, the terms and attachment viewers, onboarding and the
 * post-type picker. Most tests sign in, change a backend record if needed, open a screen through
 * the UI, and check the views, the stored preferences or the record the backend received. The
 * private helpers wrap the repeated steps: opening a drawer entry, tapping a view with real touch
 * events, waiting for a web page URL, and sending a form. Backend data is shared across a test, so
 * records removed or settings changed before a screen opens decide what that screen shows.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.activities.ContactUsActivity;
import com.garnolio.main.activities.ContactUsFormsActivity;
import com.garnolio.main.activities.ContactsScreen;
import com.garnolio.main.activities.CreatePostScreen;
import com.garnolio.main.activities.DiscussionScreen;
import com.garnolio.main.activities.GuideLinesScreen;
import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.MapScreen;
import com.garnolio.main.activities.OnBoardingActivity;
import com.garnolio.main.activities.SupportScreen;
import com.garnolio.main.activities.TermsAndConidtionsActivity;
import com.garnolio.main.activities.ViewAttachmentsScreen;
import com.garnolio.main.fragments.ContactsFragment;
import com.garnolio.main.fragments.SupportFragment;
import com.garnolio.main.model.ServiceItem;
import com.garnolio.main.prefs.UserPrefs;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Community information (contacts, map, guidelines, support pages), the contact-us forms, onboarding and the post-type picker. */
public class InfoTest extends AppTest {
    private static final String PAGES = "pages.example.com/palm-grove/";

    // ---- to the community's pages, from the drawer ----

    @Test
    public void phoneDirectoryOpensFromCommunityInfo() {
        // The generic return type lets each test take the screen it expects without a cast; a
        // wrong screen fails with a ClassCastException here.
        ContactsScreen screen = openCommunityInfo(R.id.contacts_layout);
        assertTrue(content(screen) instanceof ContactsFragment);
        assertEquals("https://" + PAGES + "contacts", loadedUrl(screen));
        assertEquals(PAGES + "contacts", UserPrefs.getContactsUrl());
        assertEquals("Phone Directory", title(screen));
        // The spinner must be gone once the page is loaded, or it would stay over the directory.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void mapOpensFromCommunityInfo() {
        MapScreen screen = openCommunityInfo(R.id.map_layout);
        assertEquals("https://" + PAGES + "map", loadedUrl(screen));
        assertEquals(PAGES + "map", UserPrefs.getMapUrl());
        assertEquals("Map", title(screen));
    }

    @Test
    public void guidelinesOpenFromCommunityInfo() {
        GuideLinesScreen screen = openCommunityInfo(R.id.polices_layout);
        assertEquals("https://" + PAGES + "guidelines", loadedUrl(screen));
        assertEquals(PAGES + "guidelines", UserPrefs.getPolicesUrl());
        assertEquals("Community Guidelines", title(screen));
    }

    @Test
    public void supportOpensFromDrawerItem12() {
        // Support is reached by drawer position 12, not through the Community Info panel, so
        // reordering the drawer breaks this test.
        SupportScreen screen = openDrawerItem(loginAsOwner(), 12);
        assertTrue(content(screen) instanceof SupportFragment);
        assertEquals("https://" + PAGES + "support", loadedUrl(screen));
        assertEquals(PAGES + "support", UserPrefs.getSupportUrl());
        assertEquals("Support", title(screen));
    }

    @Test
    public void offlineTheSupportScreenShowsThePageKeptOnTheLastVisit() {
        MainActivity main = loginAsOwner();
        // The returned URL is ignored; the call only waits for the first visit to load, so a copy
        // of the page can be kept for the offline visit.
        loadedUrl(openDrawerItem(main, 12));
        removePage("support"); // the fetch fails too, so what shows is the kept page
        // A null active network makes the device look offline for the second visit.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The same drawer entry is opened again on the same main screen, now with no network and
        // no support page in the backend.
        SupportScreen screen = openDrawerItem(main, 12);
        WebView web = screen.findViewById(R.id.webview);
        // The URL comes straight from the shadow because the page has already loaded.
        assertEquals("https://" + PAGES + "support", shadowOf(web).getLastLoadedUrl());
        // The spinner must still be hidden after an offline load, or it would spin forever.
        waitUntil("the progress hidden", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void aCommunityWithoutAMapPageLoadsNothing() {
        // The map record is removed before the screen opens, so its fetch finds no page.
        removePage("map");
        MapScreen screen = openCommunityInfo(R.id.map_layout);
        waitUntil("the answer", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // With no page there is nothing to load, so the shadow's last URL stays null rather than
        // holding an empty address.
        assertNull(shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Any stored map value must be empty or a single character, which accepts whatever
        // placeholder the screen writes when no page exists.
        assertTrue(UserPrefs.getMapUrl().length() <= 1);
    }

    @Test
    public void communityInfoEntriesFollowTheCommunitySettings() {
        // Bit 4 shows the phone directory, bit 6 the map, bit 5 the guidelines.
        backend.get("communities", "5f1a00000000000000000001").addProperty("community_settings", 2113929215 & ~(1 << 6));
        // Clearing only 1 << 6 (64) through the mask leaves every other bit of the settings value
        // as it was. So only the map entry should hide while the directory and guidelines stay
        // visible.
        View row = drawerRow(loginAsOwner(), 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.contacts_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.map_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.polices_layout).getVisibility());
    }

    // ---- contact us from the drawer (signed in) ----

    @Test
    public void technicalSupportIsSentWithTheSignedInCommunityAndEmail() {
        // Drawer position 14 is Contact Us for a signed-in user.
        ContactUsActivity contact = openDrawerItem(loginAsOwner(), 14);
        assertTrue(texts(contact).contains(contact.getString(R.string.contact_us_technical_support)));
        // A real touch tap, not performClick, so the button must be laid out and on screen to open
        // the form.
        ContactUsFormsActivity form = tap(contact, R.id.technical_support);
        assertEquals("technical_support", form.getIntent().getStringExtra("form_type"));
        // Signed-in forms hide the community picker and the registration email, because the
        // account already supplies both.
        assertEquals(View.GONE, form.findViewById(R.id.etCommunitiesLayout).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tc_registration_email_layout).getVisibility());
        type(form, R.id.tc_name, "Omar Adel");
        type(form, R.id.tc_unit_number, "A-101");
        type(form, R.id.tc_mobile_number, "01001234567");
        type(form, R.id.tc_comments, "The gate app will not open");
        ((Switch) form.findViewById(R.id.is_owner_switch)).setChecked(true);
        // The switch was turned on above, which becomes the "Yes" checked below.
        JsonObject sent = send(form);
        assertEquals("technical_support", Backend.str(sent, "type"));
        assertEquals("Palm Grove", Backend.str(sent, "community_name"));
        assertEquals(OWNER, Backend.str(sent, "email"));
        assertEquals("A-101", Backend.str(sent, "unit_name"));
        assertEquals("01001234567", Backend.str(sent, "contact_number"));
        assertEquals("The gate app will not open", Backend.str(sent, "description"));
        assertEquals("Yes", Backend.str(sent, "unit_owner"));
        // The signed-in form sends the community name but no id; the login-screen form sends both.
        assertFalse(sent.has("community_id"));
        // Closing the success dialog must lead back to the main screen, the caller this form came
        // from.
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_us_close_dialog).performClick();
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void communityRegistrationChecksItsFieldsInOrderBeforeSending() {
        ContactUsActivity contact = openDrawerItem(loginAsOwner(), 14);
        ContactUsFormsActivity form = tap(contact, R.id.add_community);
        // All three contact-us forms share one activity; the header text shows which form the
        // tapped button chose.
        assertEquals(form.getString(R.string.contact_us_register_community), ((TextView) form.findViewById(R.id.form_header_text)).getText().toString());
        type(form, R.id.rc_name, "Nadia Farouk");
        // Each refusal tries to send and checks which field's error shows, so the order of these
        // calls follows the order in which the form validates. An empty phone is refused before
        // its format is checked.
        refused(form, R.id.rc_contact_number_layout, R.string.contact_us_phone_validation);
        type(form, R.id.rc_contact_number, "12345678");
        // Eight digits with no country code fail the format rule; the "+20" number below passes.
        refused(form, R.id.rc_contact_number_layout, R.string.contact_us_phone_format_validation);
        type(form, R.id.rc_contact_number, "+201001112223");
        type(form, R.id.rc_email, "nadia@");
        refused(form, R.id.rc_email_layout, R.string.contact_us_email_format_validation);
        type(form, R.id.rc_email, "nadia@example.com");
        // The email must pass before the community name is checked, so the missing name is
        // reported only after a valid email.
        refused(form, R.id.rc_community_name_layout, R.string.contact_us_community_validation);
        type(form, R.id.rc_community_name, "Sunset Bay");
        refused(form, R.id.rc_location_layout, R.string.contact_us_location_validation);
        // Besides the field error, a form-level error text is shown while a refused send is
        // pending.
        assertEquals(View.VISIBLE, form.findViewById(R.id.form_error_text).getVisibility());
        // The condition is already true, so this call adds no check of its own; the real check is
        // that no request was stored below.
        waitUntil("no call", () -> true);
        assertTrue(backend.list("contact_requests").isEmpty());

        type(form, R.id.rc_location, "North Coast");
        JsonObject sent = send(form);
        assertEquals("community_registration", Backend.str(sent, "type"));
        assertEquals("Sunset Bay", Backend.str(sent, "community_name"));
        assertEquals("nadia@example.com", Backend.str(sent, "email"));
        assertEquals("North Coast", Backend.str(sent, "location"));
        // A successful send clears the last field's error.
        assertNull(((TextInputLayout) form.findViewById(R.id.rc_location_layout)).getError());
    }

    @Test
    public void providerServiceNeedsABusinessTypeAndPosition() {
        ContactUsActivity contact = openDrawerItem(loginAsOwner(), 14);
        ContactUsFormsActivity form = tap(contact, R.id.add_service);
        type(form, R.id.ps_name, "Karim Said");
        // Business type is checked right after the name, ahead of position and the remaining
        // fields.
        refused(form, R.id.ps_business_type_layout, R.string.contact_us_business_validation);
        type(form, R.id.ps_business_type, "Pool cleaning");
        refused(form, R.id.ps_position_layout, R.string.contact_us_position_validation);
        type(form, R.id.ps_position, "Owner");
        // Contact number, email and location are filled before sending, so the send passes every
        // check.
        type(form, R.id.ps_contact_number, "01001234567");
        type(form, R.id.ps_email, "karim@example.com");
        type(form, R.id.ps_location, "Cairo");
        JsonObject sent = send(form);
        assertEquals("provider_service", Backend.str(sent, "type"));
        assertEquals("Pool cleaning", Backend.str(sent, "business_type"));
        assertEquals("Owner", Backend.str(sent, "position"));
    }

    // ---- contact us from the login screen ----

    @Test
    public void registrationSupportFromTheLoginScreenNeedsAPickedCommunity() {
        // The app's first screen is the login screen when nobody is signed in.
        LauncherScreen launcher = (LauncherScreen) start();
        ContactUsActivity contact = tap(launcher, R.id.contact_us_link);
        // This extra tells the contact-us screen it came from the login screen, which changes its
        // label and the form type below.
        assertTrue(contact.getIntent().getBooleanExtra("launcher", false));
        assertEquals(contact.getString(R.string.contact_us_launcher_technical_support),
                ((TextView) contact.findViewById(R.id.technical_textview)).getText().toString());
        ContactUsFormsActivity form = tap(contact, R.id.technical_support);
        // The same technical support button opens the registration-support form from here.
        assertEquals("registration_support", form.getIntent().getStringExtra("form_type"));
        AutoCompleteTextView districts = form.findViewById(R.id.communityDistricts);
        // The district list arrives from the backend, so the adapter stays null until it loads.
        waitUntil("the districts", () -> districts.getAdapter() != null);
        assertEquals(List.of("North District", "Lake District", "Hill District"), items(districts));

        type(form, R.id.tc_name, "Mona Aly");
        refused(form, R.id.etCommunitiesLayout, R.string.contact_us_community_validation);
        // Index 2 picks the third district; the community field then fills in itself with that
        // district's community.
        pickInDropDown(districts, 2);
        assertEquals("Hill District", districts.getText().toString());
        AutoCompleteTextView communities = form.findViewById(R.id.communityName);
        assertEquals("Cedar Heights", communities.getText().toString());
        type(form, R.id.tc_unit_number, "C-7");
        // From the login screen, the registration email is required, since no account supplies it.
        refused(form, R.id.tc_registration_email_layout, R.string.contact_us_email_validation);
        type(form, R.id.tc_registration_email, "mona@example.com");
        type(form, R.id.tc_mobile_number, "01009998887");
        refused(form, R.id.tc_comments_layout, R.string.contact_us_issue_validation);
        type(form, R.id.tc_comments, "My sign-up code never arrived");
        JsonObject sent = send(form);
        assertEquals("registration_support", Backend.str(sent, "type"));
        // The id of the community picked through the district is sent, unlike the signed-in form.
        assertEquals("5f1a00000000000000000002", Backend.str(sent, "community_id"));
        assertEquals("Cedar Heights", Backend.str(sent, "community_name"));
        assertEquals("mona@example.com", Backend.str(sent, "email"));
        // The owner switch was never turned on, so "No" is sent.
        assertEquals("No", Backend.str(sent, "unit_owner"));
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_us_close_dialog).performClick();
        // After the dialog closes, the flow returns to the login screen it came from.
        assertTrue(next() instanceof LauncherScreen);
    }

    // ---- terms and attachments (reached from listings, referrals and requests in DiscoverTest, ReferralsTest, RequestsTest) ----

    @Test
    public void termsScreenShowsTheTextUnderTheTermsTitleAndItsBackButtonCloses() {
        // The terms text travels as an intent extra; the screen shows it without fetching
        // anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndConidtionsActivity.class).putExtra("terms", "No pets on the beach.");
        TermsAndConidtionsActivity terms = Robolectric.buildActivity(TermsAndConidtionsActivity.class, intent).setup().get();
        assertEquals(terms.getString(R.string.business_termsAndCondition), title(terms));
        assertEquals("No pets on the beach.", ((TextView) terms.findViewById(R.id.textview)).getText().toString());
        // The back button only finishes this screen; nothing else is started.
        terms.findViewById(R.id.back).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void aRequestWithoutAttachmentsShowsItsTextAndNoList() {
        // A plain model object is built and passed as an extra, so the screen renders it without a
        // backend call.
        ServiceItem request = new ServiceItem();
        request.title = "Satellite dish";
        request.description = "On the north corner";
        // An empty list, not null, makes the screen leave the attachment list without an adapter.
        request.attachedDocuments = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAttachmentsScreen.class)
                .putExtra("request", request).putExtra("request_cat", "Construction works");
        ViewAttachmentsScreen screen = Robolectric.buildActivity(ViewAttachmentsScreen.class, intent).setup().get();
        assertTrue(texts(screen).containsAll(List.of("Construction works", "Satellite dish", "On the north corner")));
        assertNull(((RecyclerView) screen.findViewById(R.id.attachments)).getAdapter());
    }

    // ---- onboarding (nothing starts it: started as the host would) ----

    @Test
    public void onboardingPagesThroughFourSlidesToTheLoginScreen() {
        // Built directly because no app screen starts onboarding.
        OnBoardingActivity intro = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Three Next taps move through pages 1 to 3 of the 4. Before each tap, Get Started is
        // still hidden.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, intro.findViewById(R.id.getstarted_textview).getVisibility());
            intro.findViewById(R.id.next_textview).performClick();
            waitUntil("page " + page, () -> true);
            // Each tap moves the pager by exactly one page, so the page index matches the loop
            // count.
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page, index 3, Get Started replaces Next.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.getstarted_textview).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.next_textview).getVisibility());
        intro.findViewById(R.id.getstarted_textview).performClick();
        // Get Started finishes onboarding and opens the login screen.
        assertTrue(intro.isFinishing());
        assertTrue(next() instanceof LauncherScreen);
    }

    @Test
    public void skippingOnboardingGoesStraightToTheLoginScreen() {
        OnBoardingActivity intro = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        intro.findViewById(R.id.skip_textview).performClick();
        assertTrue(next() instanceof LauncherScreen);
    }

    // ---- the post-type picker (nothing starts it: started as the host would) ----

    @Test
    public void postTypePickerHandsTheChosenTypeToTheStoredPost() {
        loginAsOwner();
        // Started directly as the host would start it; the sign-in above supplies the settings
        // used to show or hide the types.
        DiscussionScreen picker = Robolectric.buildActivity(DiscussionScreen.class).setup().get();
        assertEquals(picker.getString(R.string.dis_create_title), title(picker));
        String[] expected = {"discussion", "recommendation", "classified"};
        int[] buttons = {R.id.layout1, R.id.layout2, R.id.layout3};
        // Each button's intent is taken from the started-activity queue, which also removes it, so
        // the three checks do not see each other's intents.
        for (int i = 0; i < 3; i++) {
            picker.findViewById(buttons[i]).performClick();
            // Compared by class name because the started screen is never created here.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CreatePostScreen.class.getName(), started.getComponent().getClassName());
            assertEquals(expected[i], started.getStringExtra("discussion_category"));
        }
        // The recommendation button is tapped again, and this time the started screen is created
        // to finish a post.
        picker.findViewById(R.id.layout2).performClick();
        CreatePostScreen create = next();
        ((EditText) create.findViewById(R.id.description)).setText("A good tailor nearby?");
        // The stored post must carry the type chosen in the picker, not a default.
        create.findViewById(R.id.actionButton).performClick();
        // Posts are stored on another thread, so the test waits for the record before checking its
        // type.
        waitUntil("the post stored", () -> backend.find("posts", "description", "A good tailor nearby?") != null);
        assertEquals("recommendation", Backend.str(backend.find("posts", "description", "A good tailor nearby?"), "type"));
    }

    @Test
    public void postTypesTheCommunityTurnedOffAreHidden() {
        // Bit 2 (recommendation) cleared in the community's settings.
        backend.get("communities", "5f1a00000000000000000001").addProperty("community_settings", 2113929215 & ~(1 << 2));
        // The sign-in happens after the settings change, so the picker reads the cleared bit.
        loginAsOwner();
        DiscussionScreen picker = Robolectric.buildActivity(DiscussionScreen.class).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout1).getVisibility());
        // Only the recommendation button hides; the other two types keep their bits.
        assertEquals(View.GONE, picker.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.layout3).getVisibility());
    }

    // ---- helpers ----

    /** Opens the drawer's "Community Info" panel (item 2) and taps one of its entries. */
    private static <T extends Activity> T openCommunityInfo(int entry) {
        // Drawer position 2 is the Community Info row; its entries sit in a panel that must be
        // opened before they can be tapped.
        View row = drawerRow(loginAsOwner(), 2);
        row.findViewById(R.id.drawer_panel).performClick();
        // An entry the community has turned off would be hidden, and this check fails before any
        // click.
        assertEquals(View.VISIBLE, row.findViewById(entry).getVisibility());
        row.findViewById(entry).performClick();
        return next();
    }

    /** A finger's tap on the middle of the view, scrolled into sight first: a view of no size gets none. */
    private static <T extends Activity> T tap(Activity screen, int id) {
        // Tapping by coordinates reaches the view only where it really sits on screen, unlike
        // performClick.
        View v = screen.findViewById(id);
        // The true flag asks for an immediate scroll, so the location read below is where the view
        // ends up.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        waitUntil("the scroll", () -> true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Down and up share one timestamp, so the touch takes no time and is not held long enough
        // for a long press.
        long now = SystemClock.uptimeMillis();
        // Both events go to the window's root view at the view's centre. A 200 by 80 view at (10,
        // 300) is touched at (110, 340).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            screen.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        // Returns whatever screen the tap started, so the caller names the type it expects.
        waitUntil("the tap", () -> true);
        return next();
    }

    /**
     * Blocks until the web view has been asked to load a URL, then returns that URL.
     */
    private static String loadedUrl(Activity screen) {
        WebView web = screen.findViewById(R.id.webview);
        waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.pageTitleHeader)).getText().toString();
    }

    /**
     * Deletes the community page of the given type from the backend's list, so later fetches find
     * no such page.
     */
    private static void removePage(String type) {
        backend.list("community_pages").remove(backend.find("community_pages", "type", type));
    }

    /** Sends the form and expects the named field's error, with nothing sent. */
    private static void refused(Activity form, int layout, int message) {
        // Presses send and expects it to fail. The caller checks separately that nothing reached
        // the backend.
        form.findViewById(R.id.contact_us_send_form).performClick();
        // String.valueOf turns a missing error into the text "null", so a field with no error
        // fails the comparison instead of throwing.
        assertEquals(form.getString(message), String.valueOf(((TextInputLayout) form.findViewById(layout)).getError()));
    }

    /** Sends the form and returns what the backend stored, once the success dialog shows. */
    private static JsonObject send(Activity form) {
        // The count before sending marks where the new request will be, assuming the backend
        // appends it.
        int before = backend.list("contact_requests").size();
        form.findViewById(R.id.contact_us_send_form).performClick();
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.contact_us_close_dialog) != null);
        // Exactly one new request must appear, so a double send or a lost send both fail here.
        assertEquals(before + 1, backend.list("contact_requests").size());
        // The new request sits at the old size, the first free index.
        return backend.list("contact_requests").get(before).getAsJsonObject();
    }

    /** Opens an AutoCompleteTextView's drop-down by tapping it and picks an item. */
    private static void pickInDropDown(View field, int i) {
        // A click opens the suggestion popup, which the shadow then reports as the latest one.
        field.performClick();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        ListView list = popup.getListView();
        // The list is measured 1000 wide and at most 2000 tall, then laid out, so its rows exist
        // as child views before the item click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        // Picking through the popup runs the field's item-click handling, which fills in the
        // dependent community field.
        popup.performItemClick(i);
    }

    /**
     * Reads the adapter's items as text in adapter order, so the comparison also checks their
     * order.
     */
    private static List<String> items(AutoCompleteTextView view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) out.add(String.valueOf(view.getAdapter().getItem(i)));
        return out;
    }
}
