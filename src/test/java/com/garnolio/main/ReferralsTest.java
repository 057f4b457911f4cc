/*
 * Drives the referral screens end to end under Robolectric and checks both what they show and what
 * the backend test double stores. Each test logs in as the owner and opens the referrals drawer
 * entry, which shows a tabbed screen. The helpers build on each other in order: page selects a tab
 * and takes its fragment from the ViewPager adapter. projects or myReferrals then wait for rows
 * and force a layout so row view holders exist. openProject and openForm then follow each started
 * intent to the next activity. Stored leads are looked up in the backend's "leads" list by the
 * lead's mobile.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.activities.MyReferralsDetailsScreen;
import com.garnolio.main.activities.ProjectDetailsScreen;
import com.garnolio.main.activities.ReferLeadActivity;
import com.garnolio.main.activities.ReferralsProgramScreen;
import com.garnolio.main.activities.TermsAndConidtionsActivity;
import com.garnolio.main.fragments.ReferralsFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The referral programme: projects, a project's details, referring a lead, and my referrals. */
public class ReferralsTest extends AppTest {
    /**
     * Id of the first project row: the details screen must receive it as its "post_id" extra, and
     * it keys the backend "projects" record used to rebuild the attachment URL.
     */
    static final String LAKESIDE = "5f1a00000000000000090001";

    @Test
    public void theDrawerOpensTheProjectsOfTheCommunity() {
        ReferralsProgramScreen screen = openReferrals();
        assertTrue(content(screen) instanceof ReferralsFragment);
        assertEquals(screen.getString(R.string.referrals_projects), ((TextView) screen.findViewById(R.id.pageTitleHeader)).getText().toString());
        RecyclerView list = projects(screen);
        // Rows come in this order, and the third project name must not appear anywhere on the
        // screen.
        assertEquals(List.of("Lakeside Villas", "Palm Towers"), rowTitles(list));
        assertFalse(texts(screen).contains("Cedar Lofts"));
    }

    @Test
    public void aProjectShowsItsDetailsLinksAndAttachments() {
        ProjectDetailsScreen details = openProject(0);
        assertEquals(LAKESIDE, details.getIntent().getStringExtra("post_id"));
        List<String> shown = texts(details);
        assertTrue(shown.toString(), shown.containsAll(List.of("Lakeside Villas", "Twin houses by the lake", "12 Lake Road, New Cairo",
                details.getString(R.string.referrals_projectAttachments, "2"), "Brochure", "Price list")));
        View website = details.findViewById(R.id.visitWebSite);
        assertTrue(website.isEnabled());
        website.performClick();
        // The website click is expected to start a plain ACTION_VIEW intent, read back as the next
        // activity the application shadow recorded.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://lakeside.example.com", browser.getDataString());

        // The expected intent joins the image base URL string resource and the second attachment's
        // url from the backend record, so the file path is not written into the test.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(details.getString(R.string.image_base_url)
                + backend.get("projects", LAKESIDE).getAsJsonArray("attach_doc").get(1).getAsJsonObject().get("url").getAsString()));
        // Registering a resolver for exactly this intent gives the package manager one activity
        // that can handle it under Robolectric.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "browser";
        app.activityInfo.name = "Browser";
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(view, app);
        RecyclerView attachments = details.findViewById(R.id.attachmentRecyclerView);
        // Tapping attachment row 1 must wrap the view intent in a chooser, and the wrapped
        // intent's data Uri must equal the rebuilt one.
        attachments.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void aProjectWithoutLinksOrAttachmentsKeepsThemOff() {
        // Row 1 is the project without website, location or attachments, so both link buttons stay
        // disabled and the attachment header and carousel are gone.
        ProjectDetailsScreen details = openProject(1);
        assertTrue(texts(details).contains("Palm Towers"));
        assertFalse(details.findViewById(R.id.visitWebSite).isEnabled());
        assertFalse(details.findViewById(R.id.visitLocation).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.attachmentTextView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.carousel_view).getVisibility());
    }

    @Test
    public void aLeadReferredToAProjectIsStoredAndClosesTheProject() {
        ProjectDetailsScreen details = openProject(0);
        ReferLeadActivity form = openForm(details);
        // The referrer's own mobile is prefilled in international form, while the lead's mobile
        // below is stored exactly as typed, since lead() matches it verbatim.
        assertEquals("+201001234567", text(form, R.id.myMobile_editText));
        form.findViewById(R.id.terms_textView).performClick();
        // The terms link opens the terms activity, and its commission text is checked before the
        // form is filled.
        TermsAndConidtionsActivity terms = next();
        assertTrue(texts(terms).contains("A commission of 1% is paid once the lead's deal is completed."));

        fill(form, "Mona Said", "01234567890", "mona@example.com");
        ((android.widget.RadioButton) form.findViewById(R.id.lead_radioButton)).setChecked(true);
        form.findViewById(R.id.recommendLead_button).performClick();
        // The backend answers asynchronously, so the success dialog is awaited instead of read at
        // once.
        Dialog dialog = waitForDialog();
        assertEquals(form.getString(R.string.referrals_success_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        JsonObject lead = lead("01234567890");
        assertEquals(LAKESIDE, lead.get("project_id").getAsString());
        assertEquals("Lakeside Villas", lead.get("project_name").getAsString());
        assertEquals("2027-06-30", lead.get("expired_date").getAsString());
        assertEquals("other", lead.get("commission_type").getAsString());
        assertEquals("Mona Said", lead.getAsJsonObject("lead").get("name").getAsString());
        assertEquals("mona@example.com", lead.getAsJsonObject("lead").get("email").getAsString());
        assertEquals("+201001234567", lead.getAsJsonObject("referred_by").get("mobile").getAsString());
        assertEquals(OWNER_ID, lead.get("user_id").getAsString());

        dialog.findViewById(R.id.okay_textView).performClick();
        // Idling the main looper lets work queued by the dialog click run before both the form and
        // the project screen behind it are checked as finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertTrue(details.isFinishing());
    }

    @Test
    public void theFormRefusesMissingOrWrongFieldsBeforeAnyCall() {
        ReferLeadActivity form = openForm(openProject(0));
        // Lead count taken before the invalid attempts. It must be unchanged at the end, proving
        // that no invalid input reached the backend.
        int before = backend.list("leads").size();
        EditText name = form.findViewById(R.id.leadName_editText);
        EditText mobile = form.findViewById(R.id.leadMobile_editText);
        EditText mine = form.findViewById(R.id.myMobile_editText);

        // An empty lead name sets the name field's error.
        fill(form, "", "01234567890", "");
        form.findViewById(R.id.recommendLead_button).performClick();
        assertEquals(form.getString(R.string.referrals_lead_name_error), String.valueOf(name.getError()));

        // "12345" is too short to be a mobile, so the mobile field gets the incorrect-number
        // error.
        fill(form, "Mona Said", "12345", "");
        form.findViewById(R.id.recommendLead_button).performClick();
        assertEquals(form.getString(R.string.referrals_lead_mobile_incorrect), String.valueOf(mobile.getError()));

        fill(form, "Mona Said", "01234567890", "");
        // Clearing the prefilled own mobile makes that field the one in error.
        mine.setText("");
        form.findViewById(R.id.recommendLead_button).performClick();
        assertEquals(form.getString(R.string.referrals_my_mobile_incorrect), String.valueOf(mine.getError()));

        mine.setText("01001234567");
        ((android.widget.CheckBox) form.findViewById(R.id.terms_checkBox)).setChecked(false);
        form.findViewById(R.id.recommendLead_button).performClick();
        assertEquals(form.getString(R.string.referrals_terms_check), ShadowToast.getTextOfLatestToast());

        waitUntil("no call", () -> true);
        assertEquals(before, backend.list("leads").size());
        // No dialog was ever shown, because each attempt stopped before any request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLeadAlreadyReferredIsRefusedAndTheFormStays() {
        // Row 1's project already has this mobile referred, so the backend refuses it with a
        // message naming the project.
        ReferLeadActivity form = openForm(openProject(1));
        fill(form, "Karim Nabil", "01098765432", "");
        form.findViewById(R.id.recommendLead_button).performClick();
        Dialog dialog = waitForDialog();
        assertEquals(form.getString(R.string.referrals_error_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("This lead was already referred to Palm Towers", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.okay_textView).performClick();
        // Dismissing the error dialog leaves the form open, unlike the success path, which
        // finishes it.
        assertFalse(form.isFinishing());
        // The refused lead adds nothing to the lead list.
        assertEquals(3, backend.list("leads").size());
    }

    @Test
    public void anExpiredSessionIsRefreshedAndTheLeadSentOnce() {
        ReferLeadActivity form = openForm(openProject(0));
        String token = com.garnolio.main.prefs.UserPrefs.getAccessToken();
        // Expiring the current access token makes the send meet an expired session. Success then
        // requires that a new token was saved in UserPrefs.
        backend.expire(token);
        fill(form, "Mona Said", "01234567890", "");
        form.findViewById(R.id.recommendLead_button).performClick();
        Dialog dialog = waitForDialog();
        assertEquals(form.getString(R.string.referrals_success_title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertFalse(token.equals(com.garnolio.main.prefs.UserPrefs.getAccessToken()));
        assertEquals("myself", lead("01234567890").get("commission_type").getAsString());
        // One more lead than after a refused attempt, so the retry after the token refresh sent
        // the lead once.
        assertEquals(4, backend.list("leads").size());
    }

    @Test
    public void myReferralsListTheUsersLeadsAndOpenOne() {
        ReferralsProgramScreen screen = openReferrals();
        RecyclerView list = myReferrals(screen);
        // My referrals list Palm Towers first. A lead from the backend that does not belong to
        // this user must not be shown.
        assertEquals(List.of("Palm Towers", "Lakeside Villas"), rowTitles(list));
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("Karim Nabil", "Deal Completed", "Hana Samir", "Expired")));
        assertFalse(shown.contains("Nour Adel"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyReferralsDetailsScreen details = next();
        // The details screen loads the referral after it opens, so the test waits for the lead's
        // name before reading texts.
        waitUntil("the referral", () -> texts(details).contains("Karim Nabil"));
        List<String> detail = texts(details);
        // A completed deal shows its commission value of 15000 and both the commission and
        // payment-status labels.
        assertTrue(detail.toString(), detail.containsAll(List.of("Palm Towers", "01098765432", "Deal Completed", "15000",
                details.getString(R.string.referrals_commission), details.getString(R.string.referrals_paymentStatus))));
    }

    @Test
    public void anOpenReferralShowsNoPaymentOrCommission() {
        ReferralsProgramScreen screen = openReferrals();
        RecyclerView list = myReferrals(screen);
        // Row 1 is the expired referral: payment status and commission are hidden while the
        // carousel stays visible.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        MyReferralsDetailsScreen details = next();
        waitUntil("the referral", () -> texts(details).contains("Hana Samir"));
        assertEquals(View.GONE, details.findViewById(R.id.paymentStatusText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.commissionValueText).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.carousel_view).getVisibility());
    }

    // A project screen left with its back button and destroyed no longer listens for the close broadcast
    @Test
    public void aProjectLeftAndDestroyedLeavesNoCloseReceiver() {
        // The click only records the start intent. Building the activity from it with a controller
        // lets the test drive pause, stop and destroy itself.
        projects(openReferrals()).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<ProjectDetailsScreen> controller = Robolectric.buildActivity(ProjectDetailsScreen.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ProjectDetailsScreen details = controller.get();
        waitUntil("the project", () -> ((TextView) details.findViewById(R.id.title)).length() > 0);
        Intent close = new Intent("finish_activity");
        // While the screen is alive, exactly one receiver listens for "finish_activity".
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(close).size());
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
        // After the back click finishes the screen, destroying it must unregister that receiver,
        // leaving zero.
        controller.pause().stop().destroy();
        assertEquals("close receivers left", 0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(close).size());
    }

    // ---- helpers ----

    /** Drawer item 5, "Referrals". */
    private static ReferralsProgramScreen openReferrals() {
        // Index 5 of the drawer is the Referrals entry.
        return openDrawerItem(loginAsOwner(), 5);
    }

    private static Fragment page(ReferralsProgramScreen screen, int tab) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Selecting the tab first moves the pager, and then the adapter is asked for the fragment
        // at that position so its view can be searched.
        tabs.getTabAt(tab).select();
        waitUntil("tab " + tab, () -> true);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, tab);
    }

    private static RecyclerView projects(ReferralsProgramScreen screen) {
        // Both tabs use the same recyclerView id, so the search starts from the fragment's own
        // view, not the activity.
        RecyclerView list = page(screen, 0).getView().findViewById(R.id.recyclerView);
        waitUntil("the projects", () -> list.getAdapter().getItemCount() > 0);
        // findViewHolderForAdapterPosition returns null for rows never laid out, so the list is
        // measured and laid out before callers click or read rows.
        layout(list);
        return list;
    }

    private static RecyclerView myReferrals(ReferralsProgramScreen screen) {
        RecyclerView list = page(screen, 1).getView().findViewById(R.id.recyclerView);
        waitUntil("my referrals", () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // Exact specs of 1080 by 1920 pixels give the list a fixed screen-sized area, so the rows
        // that fit in it get bound holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each position must have a bound holder after layout, or this cast chain throws a
        // NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        return out;
    }

    private static ProjectDetailsScreen openProject(int row) {
        ReferralsProgramScreen screen = openReferrals();
        projects(screen).findViewHolderForAdapterPosition(row).itemView.performClick();
        ProjectDetailsScreen details = next();
        // Loaded means the progress bar is gone and the title has text. Either alone could be seen
        // before the project arrives.
        waitUntil("the project", () -> details.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((TextView) details.findViewById(R.id.title)).length() > 0);
        return details;
    }

    private static ReferLeadActivity openForm(ProjectDetailsScreen details) {
        details.findViewById(R.id.referALead).performClick();
        // next() yields the activity started by the referALead click, typed by the caller's
        // target.
        return next();
    }

    /** Types the lead and accepts the terms. */
    private static void fill(Activity form, String name, String mobile, String email) {
        ((EditText) form.findViewById(R.id.leadName_editText)).setText(name);
        ((EditText) form.findViewById(R.id.leadMobile_editText)).setText(mobile);
        ((EditText) form.findViewById(R.id.leadEmail_editText)).setText(email);
        ((android.widget.CheckBox) form.findViewById(R.id.terms_checkBox)).setChecked(true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog waitForDialog() {
        // The latest dialog must exist and still be showing, so a dialog that was already
        // dismissed does not count.
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static JsonObject lead(String mobile) {
        // A linear scan returns the first lead whose nested "lead.mobile" equals the argument
        // exactly.
        for (JsonElement e : backend.list("leads"))
            if (mobile.equals(e.getAsJsonObject().getAsJsonObject("lead").get("mobile").getAsString())) return e.getAsJsonObject();
        // Reaching the end without a match fails the test and names the mobile searched for.
        throw new AssertionError("no lead with " + mobile);
    }
}
