/*
 * Robolectric tests drive the owner's requests and permissions flow from the drawer: browsing
 * categories and their permissions, filling and submitting the request form, listing open and
 * closed requests page by page, and commenting on or cancelling one from its details screen.
 * Static helpers seed request posts into the backend's "posts" list, move from screen to screen
 * through next(), and pick units, dates and pictures. Tests chain them in the order the UI needs:
 * log in, open the drawer item, switch tab, wait for a list to fill, click a row, then act on the
 * next screen. Assertions check both what the screens show and the JSON objects they leave in the
 * backend.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.activities.AddRequestAndPermissionsScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.PermissionsActivity;
import com.garnolio.main.activities.RequestsAndPermissionsActivity;
import com.garnolio.main.activities.RequestsAndPermissionsDetailsScreen;
import com.garnolio.main.activities.ViewAttachmentsScreen;
import com.garnolio.main.fragments.MyRequestsAndPermissionsFragment;
import com.garnolio.main.fragments.RequestsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** Requests and permissions (drawer): categories, permissions, submit, my requests, details, comment, cancel. */
public class RequestsTest extends AppTest {
    /**
     * Fixed ids written into every request that storedRequest builds, so each seeded post points
     * at the same category and at the unit named A-101.
     */
    static final String CONSTRUCTION = "5f1a00000000000000050001", UNIT_A101 = "5f1a00000000000000001001";

    // ---- helpers ----

    static List<JsonObject> storedRequests() {
        // A fresh list on each call, so a waitUntil that polls this method sees posts added since
        // the last poll.
        List<JsonObject> out = new ArrayList<>();
        // Only posts whose type is request_permission are kept, so other posts in the same list
        // never count; order follows the backend list, so the first submitted request is at index
        // 0.
        for (JsonElement e : backend.list("posts"))
            if ("request_permission".equals(Backend.str(e.getAsJsonObject(), "type"))) out.add(e.getAsJsonObject());
        return out;
    }

    /** A request of the owner as the stand-in stores it (what POST request/permission makes). */
    static JsonObject storedRequest(String title, String permissionType, String status) {
        // One new id serves as both _id and public_id.
        String id = Backend.newId();
        // The title, category name and unit name set here are the values the list and details
        // tests read back from the rows.
        JsonObject post = Backend.obj("_id", id, "public_id", id, "type", "request_permission",
                "p_type", "request_permission", "permission_type", permissionType,
                "author", Backend.obj("user_id", OWNER_ID, "name", "Omar Hassan", "member_type", "owner",
                        "email", OWNER, "mobile", new String[]{"01001234567"}),
                "title", title, "description", "Kitchen and bathroom", "code", "REN",
                "category", "Construction works", "category_id", CONSTRUCTION, "category_name", "Construction works",
                "unit", Backend.obj("unit_id", UNIT_A101, "unit_name", "A-101"),
                "start_date", "2026-12-20T00:00:00.000Z", "end_date", "2026-12-24T00:00:00.000Z",
                "status", status, "rate", 0, "_ts", "2026-12-10T08:00:00.000Z");
        // images and comments start as empty arrays; the details test waits for comments to grow
        // from 0 to 1 to 2, which needs the array to exist before the screen adds to it.
        post.add("images", new JsonArray());
        post.add("comments", new JsonArray());
        // The post is appended directly, so it must be seeded before the screen that lists it is
        // opened. The returned object is the one the backend holds, so tests read later status and
        // comment changes through it.
        backend.list("posts").add(post);
        return post;
    }

    /** Drawer item 4 (row 5 under the header): requests and permissions, on the given tab. */
    static RequestsAndPermissionsActivity openRequests(int tab) {
        // Drawer index 4; tab 0 is the category grid, 1 the open requests and 2 the closed ones.
        RequestsAndPermissionsActivity screen = openDrawerItem(loginAsOwner(), 4);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // The condition is always true, so this wait cannot fail; it only stands between the page
        // change and the fragment lookups that follow.
        waitUntil("tab " + tab, () -> true);
        return screen;
    }

    /**
     * Returns the first attached fragment of the class whose "request_filter" argument equals the
     * filter; a null filter takes the first of the class. The open and closed tabs use one
     * fragment class, so the filter tells them apart. When none matches, an AssertionError names
     * the class. The screen must be a RequestsAndPermissionsActivity, or the cast fails.
     */
    static <T extends Fragment> T fragment(Activity screen, Class<T> cls, String filter) {
        for (Fragment f : ((RequestsAndPermissionsActivity) screen).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && (filter == null || filter.equals(f.getArguments().getString("request_filter"))))
                return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Waits until an adapter is set and holds at least one item, so it never passes on an empty
     * list; the empty-state test waits on its own condition instead.
     */
    static RecyclerView loaded(RecyclerView list) {
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** From the drawer to the form of the category's permission at the given row. */
    static AddRequestAndPermissionsScreen openForm(int category, int permission) {
        // Category row then permission row, by index: openForm(0, 1) gives Construction works,
        // then Satellite dish.
        RequestsAndPermissionsActivity screen = openRequests(0);
        RecyclerView grid = fragment(screen, RequestsFragment.class, null).getView().findViewById(R.id.recyclerView);
        rows(loaded(grid)).get(category).performClick();
        PermissionsActivity permissions = next();
        rows(loaded(permissions.findViewById(R.id.recyclerView))).get(permission).performClick();
        return next();
    }

    static void pickUnit(AddRequestAndPermissionsScreen form) {
        form.findViewById(R.id.unitNumber).performClick();
        // The unit chooser opens as a popup window whose content is a ListView; clicking position
        // 0 picks the owner's first unit, which the tests then see as A-101.
        ListView units = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        units.performItemClick(null, 0, 0);
    }

    static void pickDate(int id, Activity screen, int daysAhead) {
        screen.findViewById(id).performClick();
        // The click on the field must open a DatePickerDialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is today plus daysAhead, counted from the test's own clock. Calendar rolls the
        // month and year, so two days ahead of the 30th of a 30-day month gives the 2nd of the
        // next month.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        // Calendar months are zero-based, as updateDate expects, so the value passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the date set", () -> true);
    }

    /**
     * Only the latest toast is compared, so each validation step must raise a toast of its own for
     * the right message to be checked.
     */
    static void submitAndExpect(AddRequestAndPermissionsScreen form, int message) {
        form.findViewById(R.id.addRequest).performClick();
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }

    static RequestsAndPermissionsDetailsScreen openFirst(String filter) {
        // "open" maps to tab 1; any other filter maps to tab 2, the closed tab.
        RequestsAndPermissionsActivity screen = openRequests("open".equals(filter) ? 1 : 2);
        RecyclerView list = fragment(screen, MyRequestsAndPermissionsFragment.class, filter).getView().findViewById(R.id.recyclerView);
        rows(loaded(list)).get(0).performClick();
        RequestsAndPermissionsDetailsScreen details = next();
        // The details screen counts as loaded once its comment list has an adapter, because that
        // list carries the request header as its first row.
        waitUntil("the request", () -> ((RecyclerView) details.findViewById(R.id.commentRecyclerView)).getAdapter() != null);
        return details;
    }

    static List<View> detailRows(RequestsAndPermissionsDetailsScreen details) {
        // Row 0 is the request header with its cancel button; later rows are the comments in the
        // order they were added.
        return rows(details.findViewById(R.id.commentRecyclerView));
    }

    // ---- categories and their permissions ----

    @Test
    public void drawerListsTheCommunitysCategoriesAndTheirPermissions() {
        RequestsAndPermissionsActivity screen = openRequests(0);
        RecyclerView grid = fragment(screen, RequestsFragment.class, null).getView().findViewById(R.id.recyclerView);
        List<View> categories = rows(loaded(grid));
        // The owner's community has two categories, in this order.
        assertEquals(2, categories.size());
        assertEquals("Construction works", text(categories.get(0), R.id.title));
        assertEquals("Moving", text(categories.get(1), R.id.title));

        categories.get(0).performClick();
        PermissionsActivity permissions = next();
        // The permissions screen carries the chosen category's title and description above its
        // list.
        assertEquals("Construction works", ((TextView) permissions.findViewById(R.id.title)).getText().toString());
        assertEquals("Works inside a unit", ((TextView) permissions.findViewById(R.id.description)).getText().toString());
        List<View> rows = rows(loaded(permissions.findViewById(R.id.recyclerView)));
        assertEquals(2, rows.size());
        assertEquals("Renovation", text(rows.get(0), R.id.title));
        assertEquals("Satellite dish", text(rows.get(1), R.id.title));
    }

    // ---- submit ----

    @Test
    public void aRequestWithVoiceNoteAndPictureIsStored() throws Exception {
        // Permissions are granted first, so recording and picking pictures meet no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AddRequestAndPermissionsScreen form = openForm(0, 1);
        assertEquals("Construction works", ((TextView) form.findViewById(R.id.requestCategory)).getText().toString());
        assertEquals("Satellite dish", ((TextView) form.findViewById(R.id.requestSubCategory)).getText().toString());
        // The email field comes filled with the logged-in owner's address.
        assertEquals(OWNER, ((EditText) form.findViewById(R.id.email)).getText().toString());
        // This permission has no terms or attachments, so both sections stay hidden.
        assertEquals(View.GONE, form.findViewById(R.id.termsAndConditionsView).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.attachmentsView).getVisibility());
        pickUnit(form);
        assertEquals("A-101", ((EditText) form.findViewById(R.id.unitNumber)).getText().toString());
        ((EditText) form.findViewById(R.id.requestComments)).setText("On the north corner");

        // The recorded size, 2345 bytes, must reach the stored post as audio_bytes.
        String voiceNote = recordVoiceNote(form, "recorder", 2345);

        form.findViewById(R.id.addImageView).performClick();
        pickPictures(form, "dish.png");

        form.findViewById(R.id.addRequest).performClick();
        // Submission completes only after the wait, so the test polls until a request_permission
        // post appears.
        waitUntil("the request stored", () -> !storedRequests().isEmpty());
        JsonObject stored = storedRequests().get(0);
        assertEquals("Satellite dish", Backend.str(stored, "title"));
        assertEquals("request", Backend.str(stored, "permission_type"));
        // The code is taken from the chosen permission, not typed in.
        assertEquals("SAT", Backend.str(stored, "code"));
        assertEquals("Construction works", Backend.str(stored, "category"));
        assertEquals("On the north corner", Backend.str(stored, "description"));
        assertEquals("A-101", Backend.str(stored.getAsJsonObject("unit"), "unit_name"));
        assertEquals(1, stored.getAsJsonArray("images").size());
        assertEquals(2345, stored.get("audio_bytes").getAsInt());
        // A new request is stored with status open.
        assertEquals("open", Backend.str(stored, "status"));

        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog().findViewById(R.id.okay_textView) != null);
        // The recorded file is removed from disk once the request is sent.
        assertFalse(new File(voiceNote).exists());
        assertEquals(form.getString(R.string.request_confirmed_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.okay_textView).performClick();
        // Confirming the dialog leads back to MainActivity.
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void aSecurityPermissionNeedsTermsAndDatesAndShowsItsAttachments() {
        // Permission 0 of the first category is a security permission, which uses start and end
        // dates rather than a schedule.
        AddRequestAndPermissionsScreen form = openForm(0, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.startAndEndDates).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.scheduleDates).getVisibility());
        // The attachments screen lists the permission's two documents.
        form.findViewById(R.id.viewAttachments).performClick();
        ViewAttachmentsScreen attachments = next();
        List<View> docs = rows(attachments.findViewById(R.id.attachments));
        assertEquals(2, docs.size());
        assertEquals("Site rules", text(docs.get(1), R.id.title));

        // Validation runs in a fixed order: unit, mobile, terms, start date, end date. Each step
        // fixes one field, so the next message surfaces; reordering the form's checks breaks this
        // sequence.
        submitAndExpect(form, R.string.missing_unit);
        pickUnit(form);
        ((EditText) form.findViewById(R.id.mobile)).setText("12");
        // A two-digit mobile gets the mobile validation message.
        submitAndExpect(form, R.string.reg_mobile_valid);
        ((EditText) form.findViewById(R.id.mobile)).setText("01001234567");
        submitAndExpect(form, R.string.reg_termsAndConditions_check);
        ((CheckBox) form.findViewById(R.id.termsAndConditionsCheckBox)).setChecked(true);
        submitAndExpect(form, R.string.request_selectStartDate);
        pickDate(R.id.startDateView, form, 2);
        submitAndExpect(form, R.string.request_selectEndDate);
        pickDate(R.id.endDateView, form, 5);
        // After five refused submits, the always-true wait gives any stray call its chance before
        // the check that nothing was stored.
        waitUntil("no call", () -> true);
        assertTrue(storedRequests().isEmpty());

        form.findViewById(R.id.addRequest).performClick();
        waitUntil("the request stored", () -> !storedRequests().isEmpty());
        JsonObject stored = storedRequests().get(0);
        assertEquals("security", Backend.str(stored, "permission_type"));
        // Start is today plus 2 days and end is today plus 5, since the same Calendar moves 3 more
        // days; only the yyyy-mm-dd prefix is compared, because the stored value carries a time
        // part.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        assertTrue(Backend.str(stored, "start_date"), Backend.str(stored, "start_date").startsWith(String.format("%tY-%<tm-%<td", day)));
        day.add(Calendar.DATE, 3);
        assertTrue(Backend.str(stored, "end_date"), Backend.str(stored, "end_date").startsWith(String.format("%tY-%<tm-%<td", day)));
    }

    @Test
    public void aScheduledPermissionNeedsADateAndATime() {
        // Category 1, Moving, then its permission 0, Moving in, which is a scheduled permission.
        RequestsAndPermissionsActivity screen = openRequests(0);
        RecyclerView grid = fragment(screen, RequestsFragment.class, null).getView().findViewById(R.id.recyclerView);
        rows(loaded(grid)).get(1).performClick();
        PermissionsActivity permissions = next();
        rows(loaded(permissions.findViewById(R.id.recyclerView))).get(0).performClick();
        AddRequestAndPermissionsScreen form = next();
        assertEquals(View.VISIBLE, form.findViewById(R.id.scheduleDates).getVisibility());
        pickUnit(form);
        // With a unit picked, the date is checked before the time slot.
        submitAndExpect(form, R.string.date_error);
        pickDate(R.id.preferred_date, form, 3);
        submitAndExpect(form, R.string.request_time_text);
        waitUntil("no call", () -> true);
        assertTrue(storedRequests().isEmpty());

        form.findViewById(R.id.preferred_time).performClick();
        ListView slots = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The slot's text is taken from the adapter before the click, so it can be matched against
        // the stored time_range.
        String slot = String.valueOf(slots.getAdapter().getItem(1));
        slots.performItemClick(null, 1, 1);
        form.findViewById(R.id.addRequest).performClick();
        waitUntil("the request stored", () -> !storedRequests().isEmpty());
        JsonObject stored = storedRequests().get(0);
        assertEquals("Moving in", Backend.str(stored, "title"));
        assertEquals(slot, Backend.str(stored, "time_range"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // request_time must begin with today plus 3 days.
        assertTrue(Backend.str(stored, "request_time"), Backend.str(stored, "request_time").startsWith(String.format("%tY-%<tm-%<td", day)));
    }

    // ---- my requests ----

    @Test
    public void openAndClosedTabsListTheOwnersRequests() {
        // Three requests in three states: open and in progress belong on the open tab, cancelled
        // on the closed tab.
        storedRequest("Renovation", "security", "open");
        storedRequest("Satellite dish", "request", "in progress");
        storedRequest("Moving in", "schedule", "cancelled");
        RequestsAndPermissionsActivity screen = openRequests(1);
        RecyclerView open = fragment(screen, MyRequestsAndPermissionsFragment.class, "open").getView().findViewById(R.id.recyclerView);
        List<View> rows = rows(loaded(open));
        assertEquals(2, rows.size());
        // Newest first, so the second seeded request heads the list.
        assertEquals("Satellite dish", text(rows.get(0), R.id.title));
        assertEquals("Renovation", text(rows.get(1), R.id.title));
        // The unit line is the request_unit string filled with the unit name.
        assertEquals(screen.getString(R.string.request_unit, "A-101"), text(rows.get(1), R.id.unitTextView));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        waitUntil("tab 2", () -> true);
        RecyclerView closed = fragment(screen, MyRequestsAndPermissionsFragment.class, "closed").getView().findViewById(R.id.recyclerView);
        List<View> closedRows = rows(loaded(closed));
        assertEquals(1, closedRows.size());
        assertEquals("Moving in", text(closedRows.get(0), R.id.title));
        // The closed row for a cancelled request hides its time.
        assertEquals(View.GONE, closedRows.get(0).findViewById(R.id.requestTime).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfMyRequestsAddsTheNextPageBelowTheFirst() {
        // Eleven requests, one more than the first page shows.
        for (int i = 1; i <= 11; i++) storedRequest("Request " + i, "request", "open");
        RequestsAndPermissionsActivity screen = openRequests(1);
        RecyclerView open = fragment(screen, MyRequestsAndPermissionsFragment.class, "open").getView().findViewById(R.id.recyclerView);
        // Exactly 10 items confirms the first page alone is loaded.
        waitUntil("the first page", () -> open.getAdapter() != null && open.getAdapter().getItemCount() == 10);
        // Idling the main looper lets the list lay out its rows before the scroll.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A scroll far past the end reaches the last row, which asks for the next page.
        open.scrollBy(0, 100000);
        // Any count other than 10 means the next page was merged in.
        waitUntil("the next page", () -> open.getAdapter().getItemCount() != 10);
        List<String> titles = new ArrayList<>();
        for (View row : boundRows(open)) titles.add(text(row, R.id.title));
        List<String> expected = new ArrayList<>();
        // Eleven titles from "Request 11" down to "Request 1" check that the new page is appended
        // below the first, with no duplicates or gaps.
        for (int i = 11; i >= 1; i--) expected.add("Request " + i); // newest first; the second page holds "Request 1"
        assertEquals(expected, titles);
    }

    @Test
    public void noRequestsShowsTheEmptyText() {
        // No requests are seeded, so the open tab has nothing to load.
        RequestsAndPermissionsActivity screen = openRequests(1);
        MyRequestsAndPermissionsFragment open = fragment(screen, MyRequestsAndPermissionsFragment.class, "open");
        TextView empty = open.getView().findViewById(R.id.emptyResults);
        // Both conditions are needed: the empty text counts only once loading has ended and the
        // progress bar is gone.
        waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE
                && open.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.permission_empty_open), empty.getText().toString());
    }

    // ---- details, comment, cancel ----

    @Test
    public void anOpenRequestShowsItsDetailsTakesCommentsAndCanBeCancelled() throws Exception {
        // The seeded post is kept so its comments and status can be read as the screen changes
        // them.
        JsonObject post = storedRequest("Renovation", "security", "open");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        RequestsAndPermissionsDetailsScreen details = openFirst("open");
        View header = detailRows(details).get(0);
        assertEquals("Construction works", text(header, R.id.requestTitle));
        // The unit line ends with the stored unit's name.
        assertTrue(text(header, R.id.unit_textView), text(header, R.id.unit_textView).endsWith("A-101"));
        // The appointment line shows the year of the seeded dates.
        assertTrue(text(header, R.id.appointment_textView), text(header, R.id.appointment_textView).contains("2026"));
        // An open request shows the comment box.
        assertEquals(View.VISIBLE, details.findViewById(R.id.comment_view).getVisibility());

        ((EditText) details.findViewById(R.id.comment)).setText("Starting on Sunday");
        details.findViewById(R.id.send).performClick();
        // The comment is stored first and then appears as row 1 under the header.
        waitUntil("the comment stored", () -> post.getAsJsonArray("comments").size() == 1);
        waitUntil("the comment shown", () -> detailRows(details).size() == 2
                && "Starting on Sunday".equals(text(detailRows(details).get(1), R.id.comment_textView)));

        details.findViewById(R.id.attachImage).performClick();
        pickPictures(details, "plan.png");
        // A picture is stored as a second comment and shown as row 2 with its image visible.
        waitUntil("the picture stored", () -> post.getAsJsonArray("comments").size() == 2);
        waitUntil("the picture shown", () -> detailRows(details).size() == 3
                && detailRows(details).get(2).findViewById(R.id.imageView).getVisibility() == View.VISIBLE);

        // The header is looked up again, since the list has changed after the two comments.
        header = detailRows(details).get(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.cancel_button).getVisibility());
        header.findViewById(R.id.cancel_button).performClick();
        // Cancelling needs a confirmation; its positive button sends the cancel.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the request cancelled", () -> "cancelled".equals(Backend.str(post, "status")));
        // After a successful cancel, the details screen closes itself.
        waitUntil("the screen left", details::isFinishing);
    }

    @Test
    public void aCancelWithAnExpiredTokenRefreshesItAndIsSentAgain() {
        JsonObject post = storedRequest("Satellite dish", "request", "open");
        RequestsAndPermissionsDetailsScreen details = openFirst("open");
        // The current token is saved so it can be compared after the refresh.
        String token = com.garnolio.main.prefs.UserPrefs.getAccessToken();
        // The token is expired before the cancel, so the first call is refused for it.
        backend.expire(token);
        detailRows(details).get(0).findViewById(R.id.cancel_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the request cancelled", () -> "cancelled".equals(Backend.str(post, "status")));
        // The cancel only succeeds after the token is replaced, so the saved token must differ
        // from the current one.
        assertFalse(token.equals(com.garnolio.main.prefs.UserPrefs.getAccessToken()));
    }

    @Test
    public void aRejectedRequestTakesNoCommentsAndCannotBeCancelled() {
        storedRequest("Renovation", "security", "rejected");
        // A rejected request is listed on the closed tab.
        RequestsAndPermissionsDetailsScreen details = openFirst("closed");
        // A rejected request hides both the comment box and the cancel button.
        assertEquals(View.GONE, details.findViewById(R.id.comment_view).getVisibility());
        assertEquals(View.GONE, detailRows(details).get(0).findViewById(R.id.cancel_button).getVisibility());
    }

    @Test
    public void aCancelOfAnApprovedRequestIsRefused() {
        // An approved request is also listed on the closed tab.
        JsonObject post = storedRequest("Renovation", "security", "approved");
        RequestsAndPermissionsDetailsScreen details = openFirst("closed");
        assertEquals(View.GONE, details.findViewById(R.id.comment_view).getVisibility());
        View cancel = detailRows(details).get(0).findViewById(R.id.cancel_button);
        assertEquals(View.GONE, cancel.getVisibility());
        // the hidden button keeps its listener: a cancel that still reaches the stand-in is refused
        cancel.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refusal is shown as the generic error toast.
        waitUntil("the refusal", () -> details.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
        // The stored status stays approved, and the screen stays open because the cancel failed.
        assertEquals("approved", Backend.str(post, "status"));
        assertFalse(details.isFinishing());
    }
}
