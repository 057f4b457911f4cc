/*
 * Tests the timeline and everything done to a post: reading, paging, refreshing, writing, liking,
 * commenting, reporting, deleting, pictures and links. Each test seeds or changes the backend's
 * JSON lists directly, then logs in through timeline() or loginAsOwner(), drives the screens by
 * clicks, and takes each newly started screen with next(). Checks poll with waitUntil until both
 * the views and the backend's stored JSON show the expected state. Rows are found by the texts
 * they show, searched recursively through TextViews among the laid-out children only, which is why
 * the class asks for a very tall screen. A few helpers reach into framework internals: reflection
 * for the refresh listener, and shadow objects for dialogs, started intents and content streams.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnolio.main.activities.CreatePostScreen;
import com.garnolio.main.activities.DiscussionsViewScreen;
import com.garnolio.main.activities.EventDetails;
import com.garnolio.main.activities.EventsScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.PostDetailsScreen;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.activities.UserProfileScreen;
import com.garnolio.main.fragments.TimelineFragment;
import com.garnolio.main.prefs.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/**
 * Area C: the timeline and the social parts of posts (likes, comments, reports, discussions). A tall screen, so
 * that the lists lay out all their rows.
 */
@Config(qualifiers = "h20000dp")
public class TimelineTest extends AppTest {
    /**
     * Descriptions of the seeded posts; tests find the feed's rows by these texts.
     */
    static final String LADDER = "Who has a ladder to lend this weekend?", BAKERY = "The bakery by the north gate is excellent",
            BICYCLE = "Kids bicycle, barely used";
    /**
     * Backend ids of the same seeded posts and of the resident user, used to read their stored
     * JSON through post(id) and to check intent extras.
     */
    static final String LADDER_ID = "675a0001000000000000c001", BAKERY_ID = "675a0002000000000000c002",
            BICYCLE_ID = "675a0003000000000000c003", RESIDENT_ID = "5f1a00000000000000010002";

    /** Logs in and waits until the timeline shows the seeded posts. */
    static MainActivity timeline() {
        // Of the three seeded discussions, the ladder post is shown last, so its text appearing
        // means the feed has loaded.
        MainActivity main = loginAsOwner();
        waitUntil("the feed", () -> texts(main).contains(LADDER));
        return main;
    }

    /**
     * The return type is inferred from the caller, so a wrong id or a view of another type fails
     * at the assignment, not here.
     */
    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled off screen or not yet laid out is
        // never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A fresh list for each row, so a text found in one row cannot match a later row.
            List<String> out = new java.util.ArrayList<>();
            collectTexts(child, out);
            if (out.contains(text)) return child;
        }
        // Thrown as an AssertionError, so a missing row fails the test like a failed assert.
        throw new AssertionError("no row shows " + text);
    }

    private static void collectTexts(View v, List<String> out) {
        // EditText and Button are TextViews too, so their texts are collected as well, trimmed to
        // match the constants.
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()).trim());
        // Walks the views depth-first, so texts come in layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The user's pull-to-refresh gesture on a list: the spinner shows and the listener runs. */
    static void pullToRefresh(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        // setRefreshing only shows the spinner and does not notify the listener, so the listener
        // is called by hand below.
        swipe.setRefreshing(true);
        try {
            // Reads SwipeRefreshLayout's private listener field; if the library renames it, every
            // pull fails with IllegalStateException.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A post by the resident, newer than the seeded ones. */
    static JsonObject addPost(String type, String description) {
        // A deep copy of the ladder post keeps its author and other fields; changing the copy
        // leaves the seeded post untouched.
        JsonObject post = backend.find("posts", "_id", LADDER_ID).deepCopy();
        String id = Backend.newId();
        // Both id fields get the same new id, so the post can be looked up by either.
        post.addProperty("_id", id);
        post.addProperty("public_id", id);
        post.addProperty("type", type);
        post.addProperty("description", description);
        // The copy starts with no comments, unlike the ladder post it came from.
        post.add("comments", new JsonArray());
        // Appended directly to the backend's stored list, so the app only sees the post on its
        // next fetch.
        backend.list("posts").add(post);
        return post;
    }

    static boolean hasUser(JsonArray array, String key, String userId) {
        for (JsonElement e : array)
            if (e.isJsonObject() ? userId.equals(e.getAsJsonObject().get(key).getAsString()) : userId.equals(e.getAsString()))
                return true;
        return false;
    }

    /** Taps the first item of the dialog that is showing. */
    static void chooseInDialog(int item) {
        // The latest dialog may be one that was already dismissed, so it must also be showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a dialog shows", dialog != null && dialog.isShowing());
        // Clicks the item at the given index, which callers pick by the dialog's order of options.
        shadowOf(dialog).clickOnItem(item);
    }

    /** Opens a post of the timeline by tapping its text, and waits for its details and comments. */
    static PostDetailsScreen openPost(MainActivity main, String text) {
        // The tap goes to the description view, which is the part that opens the details screen.
        row(list(main, R.id.my_recycler_view), text).findViewById(R.id.description).performClick();
        PostDetailsScreen details = next();
        // The details screen loads the post by itself, so its text shows up only after its own
        // request returns.
        waitUntil("the post", () -> texts(details).contains(text));
        return details;
    }

    @Test
    public void timelineShowsTheFeedNewestFirstWithTheAd() {
        MainActivity main = timeline();
        assertTrue(content(main) instanceof TimelineFragment);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains(BICYCLE) && texts.contains(BAKERY));
        // Newest first: the bicycle post is above the bakery post, which is above the ladder post.
        assertTrue(texts.indexOf(BICYCLE) < texts.indexOf(BAKERY) && texts.indexOf(BAKERY) < texts.indexOf(LADDER));
        assertTrue(texts.contains("Laila Farouk") && texts.contains("Omar Hassan"));
        // the bakery post: one like (the owner's), no comments; the ladder post: two comments
        View bakery = row(list(main, R.id.my_recycler_view), BAKERY);
        // The seeded bakery post already holds one like.
        assertEquals("1", ((TextView) bakery.findViewById(R.id.likes_counter)).getText().toString());
        assertEquals("2", ((TextView) row(list(main, R.id.my_recycler_view), LADDER).findViewById(R.id.comments_counter)).getText().toString());
        // an event row shows its place and cost, a discussion row no event fields
        assertTrue(row(list(main, R.id.my_recycler_view), "Central green").findViewById(R.id.event_cost).isShown());
        // None of the event fields may show on a discussion row.
        for (int id : new int[]{R.id.event_date, R.id.event_location, R.id.event_cost, R.id.joinEventCounter})
            assertFalse(row(list(main, R.id.my_recycler_view), LADDER).findViewById(id).isShown());
        // the header's ad opens the advertiser's site
        View ad = main.findViewById(R.id.adsImageView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only intents
        // started after this one.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example.com/", browser.getDataString());
    }

    /** On a phone-sized screen, scrolling to the end of the first page asks for the next one. */
    @Test
    @Config(qualifiers = "h640dp")
    public void scrollingDownLoadsTheNextPage() {
        // Twelve newer notes plus the six seeded posts make eighteen, more than one page.
        for (int i = 0; i < 12; i++) addPost("discussion", "Note number " + i);
        MainActivity main = loginAsOwner();
        RecyclerView feed = list(main, R.id.my_recycler_view);
        // One item before the posts plus a first page of ten posts gives 11 adapter items.
        waitUntil("the first page", () -> feed.getAdapter().getItemCount() == 1 + 10);
        waitUntil("the next page", () -> {
            // The screen here is phone-sized, so rows do not all fit; each poll scrolls further
            // until the list reaches its end and asks for more.
            feed.scrollBy(0, 300);
            return feed.getAdapter().getItemCount() > 1 + 10;
        });
        // the seeded posts, older than the twelve notes, came with the second page
        waitUntil("the ladder post", () -> {
            feed.scrollBy(0, 200);
            return texts(main).contains(LADDER);
        });
    }

    @Test
    public void callsRefusedAtOnceAllRefreshTheSessionUntilItIsRevoked() {
        MainActivity main = timeline();
        waitForCalls();
        String token = UserPrefs.getAccessToken();
        // The backend now refuses this token, so the next calls fail until the session is
        // refreshed.
        backend.expire(token);
        addPost("discussion", "Fresh news from the lake");
        // the feed pulled and the profile opened at once: both calls are refused, and each refreshes the session
        pullToRefresh(main);
        com.garnolio.main.activities.ProfileScreen profile = ProfileTest.openProfile(main);
        waitForCalls();
        waitUntil("the refreshed feed", () -> texts(main).contains("Fresh news from the lake"));
        assertTrue(texts(main).containsAll(Arrays.asList(LADDER, BAKERY, BICYCLE)));
        // An enabled settings button shows the profile loaded despite the refused first call.
        assertTrue(profile.findViewById(R.id.profile_setting).isEnabled());
        // No screen was started, so the app stayed logged in after the refresh.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNotEquals(token, UserPrefs.getAccessToken());
        // The new token is one the backend issued for the owner.
        assertTrue(backend.tokensOf(OWNER_ID).contains(UserPrefs.getAccessToken()));

        // once the session is revoked its refresh token is refused, and the app returns to the start
        backend.revoke(UserPrefs.getAccessToken());
        ProfileTest.openProfile(main);
        waitForCalls();
        assertEquals(main.getString(R.string.need_to_login), ShadowToast.getTextOfLatestToast());
        assertTrue(next() instanceof com.garnolio.main.activities.LauncherScreen);
        // The stored token is cleared as well, at most two characters long.
        assertTrue(UserPrefs.getAccessToken().length() <= 2);
    }

    @Test
    public void theFilterOpensAllDiscussionsWithoutEvents() {
        MainActivity main = timeline();
        main.findViewById(R.id.filter).performClick();
        // The filter shows its options first, then the discussions option starts its screen.
        main.findViewById(R.id.discussions).performClick();
        DiscussionsViewScreen screen = next();
        assertEquals("all_discussions", screen.getIntent().getStringExtra("type"));
        waitUntil("the discussions", () -> texts(screen).containsAll(Arrays.asList(LADDER, BAKERY, BICYCLE)));
        // The event post is left out of the discussions list but still shows on the timeline.
        assertFalse(texts(screen).contains("Food stalls and music on the green"));
        assertTrue(texts(main).contains("Food stalls and music on the green"));
        // a discussion opens from the list
        row(list(screen, R.id.my_recycler_view), LADDER).findViewById(R.id.description).performClick();
        PostDetailsScreen details = next();
        // The list passes the tapped post's backend id to the details screen.
        assertEquals(LADDER_ID, details.getIntent().getStringExtra("post_id"));
        waitUntil("its comments", () -> texts(details).contains("I have one, ring me"));
        // the other filters lead to the events and the public issues
        main.findViewById(R.id.filter).performClick();
        // The main screen's filter still works while other screens are on top of it in the test.
        main.findViewById(R.id.events).performClick();
        assertEquals(com.garnolio.main.activities.EventsScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.requests_issues).performClick();
        assertEquals(com.garnolio.main.activities.PublicIssuesScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostWrittenInTheWriteBoxIsStoredAndShown() {
        MainActivity main = timeline();
        main.findViewById(R.id.post_view).performClick();
        CreatePostScreen create = next();
        ((EditText) create.findViewById(R.id.description)).setText("Lost cat near the lake, grey and shy");
        create.findViewById(R.id.actionButton).performClick();
        // The backend starts with six posts, so seven means the new one was stored; it is
        // appended, at index 6.
        waitUntil("the post stored", () -> backend.list("posts").size() == 7);
        JsonObject stored = backend.list("posts").get(6).getAsJsonObject();
        assertEquals("discussion", stored.get("type").getAsString());
        // The author is the logged-in owner, taken from the session, not typed in.
        assertEquals(OWNER_ID, stored.getAsJsonObject("author").get("user_id").getAsString());
        // Storing the post starts the main screen again; this waits for that start before next()
        // takes it.
        waitUntil("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity again = next();
        waitUntil("the new post in the feed", () -> texts(again).contains("Lost cat near the lake, grey and shy"));
    }

    @Test
    public void aPostWithTwoPicturesIsStoredWithThem() throws Exception {
        // Granted up front, so the attach button goes straight to its options instead of asking
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        MainActivity main = timeline();
        main.findViewById(R.id.post_view).performClick();
        CreatePostScreen create = next();
        create.findViewById(R.id.attach).performClick();
        // Option 0 leads to the content picker, as the action check below confirms.
        chooseInDialog(0);
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // Two items in the ClipData, as a multi-select picker returns them, should give two stored
        // images.
        picked.setClipData(new android.content.ClipData("pictures", new String[]{"image/png"}, new android.content.ClipData.Item(android.net.Uri.fromFile(picture("a.png")))));
        picked.getClipData().addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(picture("b.png"))));
        // Delivers the picker's result to the screen as the system would after a choice.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, picked);
        waitUntil("the pictures", () -> true);
        ((EditText) create.findViewById(R.id.description)).setText("Our garden this morning");
        create.findViewById(R.id.actionButton).performClick();
        waitUntil("the post stored", () -> backend.list("posts").size() == 7);
        JsonObject stored = backend.list("posts").get(6).getAsJsonObject();
        assertEquals("Our garden this morning", stored.get("description").getAsString());
        assertEquals(2, stored.getAsJsonArray("images").size());
    }

    @Test
    public void aPostWithoutTextIsRefused() {
        MainActivity main = timeline();
        main.findViewById(R.id.post_view).performClick();
        CreatePostScreen create = next();
        create.findViewById(R.id.actionButton).performClick();
        // The condition is always true; the call only gives a request time to go out, and the
        // count check below proves none did.
        waitUntil("no call", () -> true);
        assertEquals(create.getString(R.string.create_error), ShadowToast.getTextOfLatestToast());
        assertEquals(6, backend.list("posts").size());
    }

    @Test
    public void aPostOpensWithItsComments() {
        PostDetailsScreen details = openPost(timeline(), LADDER);
        waitUntil("the comments", () -> texts(details).containsAll(Arrays.asList("I have one, ring me", "Thanks, will do")));
    }

    @Test
    public void aCommentIsAddedToThePost() {
        PostDetailsScreen details = openPost(timeline(), BAKERY);
        ((EditText) details.findViewById(R.id.comment)).setText("Their croissants are the best");
        details.findViewById(R.id.send).performClick();
        EditText input = details.findViewById(R.id.comment);
        waitUntil("the comment shown", () -> input.length() == 0 && texts(details).contains("Their croissants are the best"));
        JsonArray comments = post(BAKERY_ID).getAsJsonArray("comments");
        // The bakery post had no comments, so exactly one means a single send.
        assertEquals(1, comments.size());
        assertEquals(OWNER_ID, comments.get(0).getAsJsonObject().get("user_id").getAsString());
        assertEquals("1", ((TextView) details.findViewById(R.id.comments_counter)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        PostDetailsScreen details = openPost(timeline(), LADDER);
        details.findViewById(R.id.send).performClick();
        waitUntil("no call", () -> true);
        // The ladder post still has its two seeded comments.
        assertEquals(2, post(LADDER_ID).getAsJsonArray("comments").size());
        // The send button stays enabled after the empty tap.
        assertTrue(details.findViewById(R.id.send).isEnabled());
    }

    @Test
    public void likingAndUnlikingFromTheTimeline() {
        MainActivity main = timeline();
        RecyclerView feed = list(main, R.id.my_recycler_view);
        // The owner has not liked the ladder post yet, so this tap adds a like and the counter
        // goes from 0 to 1.
        row(feed, LADDER).findViewById(R.id.like_layout).performClick();
        waitUntil("the like", () -> hasUser(post(LADDER_ID).getAsJsonArray("likes"), "user_id", OWNER_ID)
                && "1".contentEquals(((TextView) row(feed, LADDER).findViewById(R.id.likes_counter)).getText()));
        // The owner already liked the bakery post, so the same tap takes the like back and the
        // counter drops to 0.
        row(feed, BAKERY).findViewById(R.id.like_layout).performClick();
        waitUntil("the like taken back", () -> post(BAKERY_ID).getAsJsonArray("likes").size() == 0
                && "0".contentEquals(((TextView) row(feed, BAKERY).findViewById(R.id.likes_counter)).getText()));
    }

    @Test
    public void aReportedPostLeavesTheFeed() {
        MainActivity main = timeline();
        RecyclerView feed = list(main, R.id.my_recycler_view);
        // The owner wrote the bicycle post, so its row offers no report button.
        assertEquals(View.INVISIBLE, row(feed, BICYCLE).findViewById(R.id.report).getVisibility());
        row(feed, LADDER).findViewById(R.id.report).performClick();
        // Option 0 of the report dialog files the report.
        chooseInDialog(0);
        waitUntil("the post gone", () -> !texts(main).contains(LADDER));
        // Reporters are stored as plain id strings, hence the null key.
        assertTrue(hasUser(post(LADDER_ID).getAsJsonArray("reporters"), null, OWNER_ID));
        pullToRefresh(main);
        waitUntil("the refreshed feed", () -> !((SwipeRefreshLayout) main.findViewById(R.id.swipeToRefresh)).isRefreshing());
        // After a refresh the backend still leaves the reported post out for this user.
        assertFalse(texts(main).contains(LADDER));
        assertTrue(texts(main).contains(BAKERY));
    }

    @Test
    public void theAuthorDeletesTheirPost() {
        PostDetailsScreen details = openPost(timeline(), BICYCLE);
        // On the author's own post, the same button's first option deletes it.
        details.findViewById(R.id.report).performClick();
        chooseInDialog(0);
        // post(id) gives null once the backend no longer holds the post.
        waitUntil("the post deleted", () -> post(BICYCLE_ID) == null);
        waitUntil("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = next();
        waitUntil("the feed", () -> texts(main).contains(LADDER));
        assertFalse(texts(main).contains(BICYCLE));
    }

    /** The row of a ListView that shows the text. */
    static View listRow(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new java.util.ArrayList<>();
            collectTexts(list.getChildAt(i), out);
            if (out.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Comment options (edit, delete) of the user's own comment: the event screen offers them (its comment list);
     * it is started as the events list starts it.
     */
    @Test
    public void anOwnCommentIsEditedThenDeleted() {
        String eventId = "67590001000000000000e001";
        JsonArray comments = post(eventId).getAsJsonArray("comments");
        // Adds two comments to the event's stored array before login: the first by the owner, the
        // second by the resident.
        comments.add(Backend.obj("_id", "675a0103000000000000c103", "index", 0, "user_id", OWNER_ID, "user_name", "Omar Hassan",
                "member_type", "member", "user_email", OWNER, "comment", "Count me in", "images", null));
        comments.add(Backend.obj("_id", "675a0104000000000000c104", "index", 1, "user_id", RESIDENT_ID, "user_name", "Laila Farouk",
                "member_type", "member", "user_email", "resident@example.com", "comment", "See you there", "images", null));
        // main screen -> timeline filter -> Events -> the event
        MainActivity main = loginAsOwner();
        main.findViewById(R.id.filter).performClick();
        main.findViewById(R.id.events).performClick();
        EventsScreen events = next();
        RecyclerView eventList = events.findViewById(R.id.my_recycler_view);
        // The adapter is set only after the events load, so it is checked for null before counting
        // its three rows.
        waitUntil("the events", () -> eventList.getAdapter() != null && eventList.getAdapter().getItemCount() == 3);
        // The third of the three event rows is the one carrying these comments.
        rows(eventList).get(2).findViewById(R.id.cv).performClick();
        EventDetails details = next();
        android.widget.ListView list = details.findViewById(R.id.comment_list);
        waitUntil("the comments", () -> texts(details).containsAll(Arrays.asList("Count me in", "See you there")));
        // edit
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // In the options dialog, item 1 is edit and item 0 is delete.
        chooseInDialog(1);
        waitUntil("the edit field", () -> listRow(list, "Count me in").findViewById(R.id.edit_view).isShown());
        View row = listRow(list, "Count me in");
        assertTrue(row.findViewById(R.id.comment_edit_text).isShown());
        // Only the comment being edited switches to its edit field.
        assertFalse(listRow(list, "See you there").findViewById(R.id.comment_edit_text).isShown());
        ((EditText) row.findViewById(R.id.comment_edit_text)).setText("Count me and my son in");
        row.findViewById(R.id.update).performClick();
        // The change is read from the stored comment, which shows the update reached the backend.
        waitUntil("the comment changed", () -> "Count me and my son in".equals(comments.get(0).getAsJsonObject().get("comment").getAsString()));
        waitUntil("the comment shown", () -> texts(details).contains("Count me and my son in"));
        // someone else's comment offers no options
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        // The earlier options dialog may still be the latest one, so no dialog or a hidden one
        // both mean no options were offered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // delete
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        chooseInDialog(0);
        waitUntil("the comment deleted", () -> comments.size() == 1);
        waitUntil("the list without it", () -> !texts(details).contains("Count me and my son in"));
        assertTrue(texts(details).contains("See you there"));
    }

    static android.webkit.WebResourceRequest request(String url) {
        // A minimal main-frame GET request with a user gesture, used to call the request-taking
        // overload of shouldOverrideUrlLoading.
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /** A post's picture opens full size; a long press offers to save it, which stores it in the gallery
     * (the device's media store, here a stream that the first picture stored is written to). */
    @Test
    public void aPictureOpensFullSizeAndOffersToSave() {
        MainActivity main = timeline();
        com.denzcoskun.imageslider.ImageSlider slider = row(list(main, R.id.my_recycler_view), BAKERY).findViewById(R.id.carousel_view);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The slider keeps its pages in a ViewPager nested inside it, found by type.
        androidx.viewpager.widget.ViewPager slides = findChild(slider, androidx.viewpager.widget.ViewPager.class);
        slides.getChildAt(0).performClick();
        // The full-size pager is ready once it has the image adapter and a laid-out page.
        waitUntil("the full-size picture", () -> main.getViewPager().getAdapter() instanceof com.garnolio.main.adapters.ImagePagerAdapter
                && main.getViewPager().getChildCount() > 0);
        assertEquals(View.VISIBLE, main.getExpandedImageLayout().getVisibility());
        main.getViewPager().getChildAt(0).findViewById(R.id.infoView).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save image", options.getListView().getAdapter().getItem(0).toString());
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        // The stream is registered for the media store item with id 1, so the first picture saved
        // writes its bytes here.
        shadowOf(main.getContentResolver()).registerOutputStream(
                android.net.Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        chooseInDialog(0);
        // Saving shows a progress dialog while the picture downloads; it closes when the save
        // ends.
        android.app.ProgressDialog saving = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.save_image__dialog_title), shadowOf(saving).getTitle().toString());
        waitUntil("the download ended", () -> !saving.isShowing());
        // Bytes reached the stream, so the picture was written to the gallery.
        assertTrue(gallery.size() > 0);
        // The resolver recorded no deletes, so the saved entry was not removed again.
        assertTrue(shadowOf(main.getContentResolver()).getDeleteStatements().isEmpty());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T findChild(View v, Class<T> type) {
        // Depth-first, so the first matching view in layout order wins; the cast holds because
        // isInstance was checked. Null means no view of that type exists.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findChild(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** A link in a post opens in the in-app browser, which hands phone, mail and intent links on. */
    @Test
    public void aLinkInAPostOpensInTheAppsBrowser() {
        // The link points at the backend's own server, so the in-app browser loads it without
        // reaching outside.
        String link = backend.url() + "v1/min/version";
        addPost("discussion", "Minutes of the meeting: " + link);
        MainActivity main = timeline();
        row(list(main, R.id.my_recycler_view), "Minutes of the meeting: " + link).findViewById(R.id.richLinkView).performClick();
        com.garnolio.main.activities.WebViewActivity browser = next();
        android.webkit.WebView web = browser.findViewById(R.id.webview);
        // The browser screen loads the tapped link itself.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A phone link is handled by the app (true) and handed to the dialer.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+201001234567"));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+201001234567", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:board@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // An intent link with a fallback address makes the browser load the decoded fallback
        // instead of starting the app the link names.
        assertTrue(client.shouldOverrideUrlLoading(web, request(
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscanner;end")));
        assertEquals("https://example.com/scanner", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAuthorsNameOpensTheirProfile() {
        MainActivity main = timeline();
        RecyclerView feed = list(main, R.id.my_recycler_view);
        row(feed, LADDER).findViewById(R.id.username).performClick();
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Another user's name opens their profile, with their id passed as an extra.
        assertEquals(UserProfileScreen.class.getName(), other.getComponent().getClassName());
        assertEquals(RESIDENT_ID, other.getStringExtra("userId"));
        row(feed, BICYCLE).findViewById(R.id.username).performClick();
        Intent mine = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The owner's own name opens the owner's profile screen, with no user id passed.
        assertEquals(ProfileScreen.class.getName(), mine.getComponent().getClassName());
        assertNull(mine.getStringExtra("userId"));
    }
}
