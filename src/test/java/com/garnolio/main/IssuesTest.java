/*
 * Robolectric UI tests for the issues area drive the real activities and fragments against an
 * in-memory backend that the tests seed and then inspect. Helpers store issue posts directly in
 * the backend's "posts" list. Other helpers walk from the drawer to the category grid, the report
 * form, the my-issues list and the details screen, and each returns only after the asynchronous
 * load has filled the relevant adapter. The tests then click views and answer dialogs, and check
 * both the rendered text and the JSON the app wrote back. Each test seeds its data before logging
 * in, so the screens find it when they load.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.activities.CreateIssue;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.PublicIssuesScreen;
import com.garnolio.main.fragments.IssuesFragment2;
import com.garnolio.main.fragments.IssuesFragment3;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Issues (area F): categories, report an issue, my issues, public issues, details, cancel, reopen. */
public class IssuesTest extends AppTest {
    /**
     * Ids of seeded records: RESIDENT_ID is a second user whose issues must stay out of the
     * owner's lists, UNIT_A101 is the unit every stored issue is tied to, and PALM_GROVE is the
     * community they belong to.
     */
    static final String RESIDENT_ID = "5f1a00000000000000010002", UNIT_A101 = "5f1a00000000000000001001";
    static final String PALM_GROVE = "5f1a00000000000000000001";

    // ---- helpers ----

    /** An issue as the stand-in stores it (what POST issue makes), newer than the ones stored before it. */
    static JsonObject storedIssue(String authorId, String category, String description, boolean isPublic, String status, long updated) {
        // Name, email and mobile are copied from the seeded user record, so whatever a screen
        // shows for the author matches that user.
        JsonObject author = backend.get("users", authorId);
        // One fresh id serves as both _id and public_id.
        String id = Backend.newId();
        // title, category and category_name all hold the category text, so tests can compare a row
        // title with a category name. status_last_updated and _ts both take the updated time,
        // which later tests shift to move an issue past the reopen limit.
        JsonObject post = Backend.obj("_id", id, "public_id", id, "type", "issue", "p_type", "issue",
                "community_id", PALM_GROVE,
                "author", Backend.obj("user_id", authorId, "name", Backend.str(author, "name"), "member_type", "member",
                        "email", Backend.str(author, "email"), "mobile", new String[]{Backend.str(author, "mobile")}),
                "title", category, "description", description, "category", category, "category_name", category,
                "public", isPublic, "unit", Backend.obj("unit_id", UNIT_A101, "unit_name", "A-101"),
                "location", "Main gate", "location_flag", false, "latitude", 0, "longitude", 0,
                "status", status, "status_last_updated", iso(updated), "_ts", iso(updated));
        // The empty arrays let screens read images, likes, comments and reporters without missing
        // fields; the comment test relies on comments starting at size 0.
        post.add("images", new JsonArray());
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        post.add("reporters", new JsonArray());
        // The returned object is the very element added to the list, so a test can poll its status
        // or comments later to see changes the app made through the backend.
        backend.list("posts").add(post);
        return post;
    }

    /**
     * Keeps storage order and matches on type "issue" and author.user_id. The report tests take
     * element 0 as the new issue, which holds because they seed no owner issue beforehand.
     */
    static List<JsonObject> issuesOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if ("issue".equals(Backend.str(p, "type")) && userId.equals(Backend.str(p.getAsJsonObject("author"), "user_id")))
                out.add(p);
        }
        return out;
    }

    /**
     * Depth-first walk that collects the trimmed text of every visible TextView, including
     * EditTexts and buttons. It descends only into visible ViewGroups, so text under a GONE or
     * INVISIBLE container is skipped.
     */
    static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(String.valueOf(((TextView) v).getText()).trim());
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Drawer item 10: the issue categories, once they have loaded. */
    static GridView openIssueCategories(MainActivity main) {
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 10, 10);
        // The drawer click swaps the content fragment, so the test waits for the type to change
        // before reading its view.
        waitUntil("the issues screen", () -> content(main) instanceof IssuesFragment2);
        GridView grid = content(main).getView().findViewById(R.id.categoriesGridView);
        // An adapter with at least one item is the sign that the categories have arrived; without
        // this wait the caller could click an empty grid.
        waitUntil("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** From the main screen to the report form of the first category, with its areas loaded. */
    static CreateIssue openReportForm() {
        // Logs in as the owner first. Position 0 is "Street lighting" in the seeded data, which
        // the report test later checks as the issue title.
        GridView grid = openIssueCategories(loginAsOwner());
        // The grid is never laid out in the test, so a view for position 0 is built from the
        // adapter and passed to the click.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        CreateIssue form = next();
        // The action button enabling is taken as the signal that the area list has loaded.
        waitUntil("the areas", () -> form.findViewById(R.id.actionButton).isEnabled());
        return form;
    }

    /**
     * A Spinner tells its listener about a new selection only after it has been laid out. So after
     * setSelection, the whole decor view is measured and laid out at a fixed 1080x1920, and idling
     * the main looper runs the queued selection callback.
     */
    static void select(Activity screen, int spinnerId, int position) {
        Spinner spinner = screen.findViewById(spinnerId);
        spinner.setSelection(position);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer item 10, then the "my issues" row, once the list has loaded. */
    static RecyclerView openMyIssues(MainActivity main) {
        openIssueCategories(main);
        // The "my issues" row belongs to the categories fragment, so openIssueCategories must run
        // first.
        content(main).getView().findViewById(R.id.myIssuesView).performClick();
        waitUntil("my issues", () -> content(main) instanceof IssuesFragment3);
        RecyclerView list = content(main).getView().findViewById(R.id.my_recycler_view);
        // Only a non-null adapter is required, so the list may be empty when this returns.
        waitUntil("the issues", () -> list.getAdapter() != null);
        return list;
    }

    /** My issues -> the first row -> its details, once loaded. */
    static IssueDetails openMyFirstIssue() {
        RecyclerView list = openMyIssues(loginAsOwner());
        // Callers seed exactly one owner issue, so row 0 is that issue.
        rows(list).get(0).findViewById(R.id.content_item).performClick();
        IssueDetails details = next();
        // The comment list gets its adapter once the issue has loaded.
        waitUntil("the issue", () -> ((RecyclerView) details.findViewById(R.id.commentRecyclerView)).getAdapter() != null);
        return details;
    }

    /**
     * Row 0 of the comment list is the header that shows the issue's own fields; comments start at
     * row 1.
     */
    static View header(IssueDetails details) {
        return rows(details.findViewById(R.id.commentRecyclerView)).get(0);
    }

    // ---- issue categories ----

    @Test
    public void drawerItemTenShowsTheCommunitysIssueCategories() {
        MainActivity main = loginAsOwner();
        GridView grid = openIssueCategories(main);
        List<String> shown = new ArrayList<>();
        // Titles are read in adapter order, so the assertion below checks both which categories
        // appear and their order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            shown.add(text(grid.getAdapter().getView(i, null, grid), R.id.title));
        // "_MyIssues" is no category to report under; the other community's category isn't shown
        assertEquals(List.of("Street lighting", "Landscaping"), shown);
        assertEquals(main.getString(R.string.issue_report), ((TextView) main.findViewById(R.id.pageTitleHeader)).getText().toString());
    }

    // ---- report an issue ----

    @Test
    public void aPublicIssueWithAreaAndPicturesIsReported() throws Exception {
        // Storage and camera are granted up front so attaching pictures raises no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // community setting bit 14 hides the public/private choice; this community offers it
        JsonObject community = backend.get("communities", PALM_GROVE);
        // Only bit 14 is cleared and the other settings bits are kept. This must happen before the
        // form opens, because the visibility of the choice is checked right after.
        community.addProperty("community_settings", community.get("community_settings").getAsInt() & ~(1 << 14));
        CreateIssue form = openReportForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.issue_type_view).getVisibility());
        ((EditText) form.findViewById(R.id.description)).setText("The lamp by the gate is out");
        // Area position 1 is the one stored as "Central green" below.
        select(form, R.id.location, 1);
        // Ticking this box marks the issue public, which the "public" assertion below checks.
        form.findViewById(R.id.type_checkbox).performClick();

        form.findViewById(R.id.attach).performClick();
        pickPictures(form, "lamp-1.png", "lamp-2.png");
        waitUntil("the pictures", () -> ((GridView) form.findViewById(R.id.selectedImagesGridView)).getAdapter() != null);

        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the issue stored", () -> !issuesOf(OWNER_ID).isEmpty());
        JsonObject issue = issuesOf(OWNER_ID).get(0);
        assertEquals("Street lighting", Backend.str(issue, "title"));
        assertEquals("The lamp by the gate is out", Backend.str(issue, "description"));
        assertEquals("Central green", Backend.str(issue, "location"));
        // A named area keeps location_flag false, unlike the current-location case.
        assertEquals(false, issue.get("location_flag").getAsBoolean());
        assertTrue(issue.get("public").getAsBoolean());
        assertEquals("A-101", Backend.str(issue.getAsJsonObject("unit"), "unit_name"));
        assertEquals(2, issue.getAsJsonArray("images").size());
        assertEquals("open", Backend.str(issue, "status"));
        // The success toast comes after the issue is stored, and the next screen started is the
        // main activity.
        waitUntil("the confirmation", () -> form.getString(R.string.issue_reported_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void theCurrentLocationIsSentAsAMapLink() {
        // Both location permissions are granted before the form opens, so ticking current location
        // needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        CreateIssue form = openReportForm();
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ((EditText) form.findViewById(R.id.description)).setText("Broken sprinkler");
        form.findViewById(R.id.current_location).performClick();
        // Choosing current location hides the area spinner.
        assertEquals(View.GONE, form.findViewById(R.id.location).getVisibility());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.05);
        here.setLongitude(31.24);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The latest dialog, shown while the fix is awaited, closing is the sign that the
        // simulated location arrived.
        waitUntil("the fix", () -> !ShadowDialog.getLatestDialog().isShowing());

        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the issue stored", () -> !issuesOf(OWNER_ID).isEmpty());
        JsonObject issue = issuesOf(OWNER_ID).get(0);
        // The location becomes a maps link of the form latitude,longitude (30.05,31.24), and
        // location_flag turns true.
        assertEquals("https://www.google.co.id/maps/@30.05,31.24", Backend.str(issue, "location"));
        assertTrue(issue.get("location_flag").getAsBoolean());
        assertEquals(30.05, issue.get("latitude").getAsDouble(), 1e-9);
        assertEquals(31.24, issue.get("longitude").getAsDouble(), 1e-9);
        // The public box was never ticked, so the issue is private.
        assertFalse(issue.get("public").getAsBoolean());
    }

    @Test
    public void withOnlyApproximateLocationAllowedCurrentLocationWithoutAFixIsRefused() {
        CreateIssue form = openReportForm();
        // No location permission is granted here, so ticking current location makes the form
        // request it.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((EditText) form.findViewById(R.id.description)).setText("Broken sprinkler");
        form.findViewById(R.id.current_location).performClick();
        // the user answers the permission request with "approximate": precise location is denied
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The results array follows the order of the requested permissions: the first (precise) is
        // denied and the second (approximate) is granted.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // The submit button stays usable, so the refusal has to come from the missing fix, not a
        // hidden button.
        assertEquals(View.VISIBLE, form.findViewById(R.id.actionButton).getVisibility());
        form.findViewById(R.id.actionButton).performClick();
        // After pending calls settle, the loc_error toast shows and nothing has been stored.
        waitForCalls();
        assertEquals(form.getString(R.string.loc_error), ShadowToast.getTextOfLatestToast());
        assertTrue(issuesOf(OWNER_ID).isEmpty());
    }

    @Test
    public void anEmptyReportIsRefusedAndGpsOffAsksToTurnItOn() {
        CreateIssue form = openReportForm();
        // With an empty description the refusal toast appears at once, with no backend call.
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(form.getString(R.string.create_error), ShadowToast.getTextOfLatestToast());
        // GPS is switched off before the checkbox is ticked, so the turn-on dialog appears.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // GPS is off: the dialog asks to turn it on; "No" goes back to the area list
        CheckBox current = form.findViewById(R.id.current_location);
        current.performClick();
        assertEquals(form.getString(R.string.gps_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The negative button unticks the box and shows the area spinner again.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(current.isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.location).getVisibility());
        waitUntil("no call", () -> true);
        assertTrue(issuesOf(OWNER_ID).isEmpty());
    }

    // ---- my issues ----

    @Test
    public void myIssuesListsTheOwnersIssuesNewestFirst() {
        // All three issues share one timestamp, so the order comes from storage: the last stored
        // shows first. "Fallen tree" (Landscaping, stored third) is row 0 and "Lamp out" (Street
        // lighting, stored first) is row 1. The resident's issue is left out, which gives 2 rows.
        long now = System.currentTimeMillis();
        storedIssue(OWNER_ID, "Street lighting", "Lamp out", false, "closed", now);
        storedIssue(RESIDENT_ID, "Landscaping", "Dry lawn", true, "open", now);
        storedIssue(OWNER_ID, "Landscaping", "Fallen tree", true, "open", now);
        MainActivity main = loginAsOwner();
        List<View> rows = rows(openMyIssues(main));
        assertEquals(2, rows.size());
        assertEquals("Landscaping", text(rows.get(0), R.id.title));
        assertEquals(main.getString(R.string.my_issues_status, "open"), text(rows.get(0), R.id.issueStatus));
        assertEquals("Street lighting", text(rows.get(1), R.id.title));
        assertEquals(main.getString(R.string.my_issues_status, "closed"), text(rows.get(1), R.id.issueStatus));
        assertEquals(main.getString(R.string.my_issues), ((TextView) main.findViewById(R.id.pageTitleHeader)).getText().toString());
    }

    // ---- public issues ----

    @Test
    public void timelineFilterListsThePublicIssuesOfTheCommunity() {
        long now = System.currentTimeMillis();
        storedIssue(RESIDENT_ID, "Landscaping", "The lawn by the pool is dry", true, "open", now);
        storedIssue(RESIDENT_ID, "Street lighting", "A private complaint", false, "open", now);
        storedIssue(OWNER_ID, "Street lighting", "Lamp out on the north road", true, "open", now);
        MainActivity main = loginAsOwner();
        // The filter menu's requests_issues entry opens the public issues screen.
        main.findViewById(R.id.filter).performClick();
        main.findViewById(R.id.requests_issues).performClick();
        PublicIssuesScreen screen = next();
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Waits for more than two rows. The assertions then search the texts of all rows instead
        // of fixed positions.
        waitUntil("the public issues", () -> rows(list).size() > 2);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) shown.addAll(textsOf(row));
        assertTrue(shown.toString(), shown.contains("Lamp out on the north road"));
        assertTrue(shown.toString(), shown.contains("The lawn by the pool is dry"));
        // The resident's private issue must not appear, even though it belongs to the same
        // community.
        assertFalse(shown.toString(), shown.contains("A private complaint"));
        assertEquals(screen.getString(R.string.issues_public_title), ((TextView) screen.findViewById(R.id.pageTitleHeader)).getText().toString());

        // someone else's public issue opens in the issue details
        for (View row : rows(list))
            if (textsOf(row).contains("The lawn by the pool is dry")) row.findViewById(R.id.description).performClick();
        // The click above opens the details of the resident's issue, not the owner's.
        IssueDetails details = next();
        waitUntil("the issue", () -> ((RecyclerView) details.findViewById(R.id.commentRecyclerView)).getAdapter() != null);
        assertEquals("The lawn by the pool is dry", text(header(details), R.id.requestDescription));
    }

    // ---- details, cancel, reopen ----

    @Test
    public void anOpenIssueShowsItsDetailsAndIsCancelled() {
        // An open private issue. Its header shows no reopen option and offers cancel.
        JsonObject issue = storedIssue(OWNER_ID, "Street lighting", "Lamp out by the gate", false, "open", System.currentTimeMillis());
        IssueDetails details = openMyFirstIssue();
        View header = header(details);
        assertEquals("Street lighting", text(header, R.id.requestTitle));
        assertEquals("Lamp out by the gate", text(header, R.id.requestDescription));
        assertEquals(details.getString(R.string.my_issues_location, "Main gate"), text(header, R.id.issueLocation));
        assertEquals(details.getString(R.string.my_issues_status, "open"), text(header, R.id.issueStatus));
        assertEquals(View.GONE, header.findViewById(R.id.reopen_container).getVisibility());

        header.findViewById(R.id.cancelService).performClick();
        // Cancelling asks for confirmation; the positive button goes ahead.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Polls the stored object itself, which the backend changes in place.
        waitUntil("the issue cancelled", () -> "cancelled".equals(Backend.str(issue, "status")));
        waitUntil("the screen left", details::isFinishing);
        assertEquals(details.getString(R.string.my_issues_cancel_confirmation_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedIssueIsReopenedWithinTheLimitButNotCancelled() {
        // Closed just now, so it is inside the reopen limit.
        JsonObject issue = storedIssue(OWNER_ID, "Street lighting", "Lamp out by the gate", false, "closed", System.currentTimeMillis());
        IssueDetails details = openMyFirstIssue();
        // a closed issue can't be cancelled: the stand-in refuses and the screen stays
        header(details).findViewById(R.id.cancelService).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The backend refuses to cancel a closed issue, and the app shows the generic error toast.
        waitUntil("the refusal", () -> details.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("closed", Backend.str(issue, "status"));
        assertFalse(details.isFinishing());

        // The header is fetched again, because a reload can rebuild the rows.
        View header = header(details);
        assertEquals(View.VISIBLE, header.findViewById(R.id.reopen_container).getVisibility());
        header.findViewById(R.id.reopen_button).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the issue reopened", () -> "open".equals(Backend.str(issue, "status")));
        // The header is looked up on every poll, because after the reload the old row view no
        // longer shows the new status.
        waitUntil("the screen reloaded", () -> details.getString(R.string.my_issues_status, "open").equals(text(header(details), R.id.issueStatus)));
        assertEquals(View.GONE, header(details).findViewById(R.id.reopen_container).getVisibility());
    }

    @Test
    public void anIssueClosedLongerThanTheLimitCannotBeReopened() {
        // 10L * 86400000L is ten days in milliseconds (864,000,000); the L suffixes keep the
        // arithmetic in long. Together with the previous test this places the reopen limit between
        // zero and ten days after closing.
        storedIssue(OWNER_ID, "Street lighting", "Lamp out by the gate", false, "closed", System.currentTimeMillis() - 10L * 86400000L);
        IssueDetails details = openMyFirstIssue();
        assertEquals(details.getString(R.string.my_issues_status, "closed"), text(header(details), R.id.issueStatus));
        assertEquals(View.GONE, header(details).findViewById(R.id.reopen_container).getVisibility());
    }

    @Test
    public void aCommentOnAnIssueIsStoredAndShown() {
        // The comment is stored on this object, whose comments array starts empty.
        JsonObject issue = storedIssue(OWNER_ID, "Street lighting", "Lamp out by the gate", false, "open", System.currentTimeMillis());
        IssueDetails details = openMyFirstIssue();
        ((EditText) details.findViewById(R.id.comment)).setText("Still dark tonight");
        details.findViewById(R.id.send).performClick();
        waitUntil("the comment stored", () -> issue.getAsJsonArray("comments").size() == 1);
        // Two rows means the header plus the new comment.
        waitUntil("the comment shown", () -> rows(details.findViewById(R.id.commentRecyclerView)).size() == 2);
        assertTrue(textsOf(rows(details.findViewById(R.id.commentRecyclerView)).get(1)).contains("Still dark tonight"));
    }
}
