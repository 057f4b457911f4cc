/*
 * Robolectric tests cover events, announcements, the notifications tab and push messages handled
 * by FirebaseService, all against the AppTest backend. The UI tests log in, navigate by clicking,
 * then wait until backend records or on-screen texts reach an expected state. row() lays a
 * RecyclerView out on a fixed 1080x20000 canvas so holders exist even for positions that would be
 * off screen, and shown() does this for every list in a window before collecting its texts. The
 * push tests build the service directly and feed data maps through push(), then inspect the shadow
 * NotificationManager, the UserPrefs counters and local broadcasts. memberOf must run before push,
 * because push copies those values into UserPrefs just before each message.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garnolio.main.activities.CreateEvent;
import com.garnolio.main.activities.EventDetails;
import com.garnolio.main.activities.EventsScreen;
import com.garnolio.main.activities.GeneralAnnouncements;
import com.garnolio.main.activities.IssueDetails;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.activities.NotificationSettingsScreen;
import com.garnolio.main.activities.PostDetailsScreen;
import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.activities.InvoiceDetailsActivity;
import com.garnolio.main.fragments.NotificationsFragment;
import com.garnolio.main.fragments.TimelineFragment;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.pushNotifications.FirebaseService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/** Area D: events, announcements, notifications and push. */
public class EventsTest extends AppTest {
    /**
     * Ids of two seeded event posts. In the community's events list Pool cleanup sits at position
     * 1 and Spring fair at position 2, and the tests click those positions.
     */
    static final String SPRING_FAIR = "67590001000000000000e001", POOL_CLEANUP = "67590002000000000000e002";

    // ---- helpers ----

    private static boolean going(String eventId) {
        // A substring test on the going array's JSON text, so it holds whether the array stores
        // plain ids or objects containing them.
        return post(eventId).getAsJsonArray("going").toString().contains(OWNER_ID);
    }

    /** The list's row at a position, laid out. */
    private static View row(RecyclerView list, int position) {
        // Exact specs make the list take the full 1080x20000 size regardless of the window. The
        // tall height lets every row of a seeded list be laid out, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The texts of a screen with every list laid out in full. */
    private static List<String> shown(Activity activity) {
        // Walks the whole window from the decor view so lists nested in any layout get laid out
        // before texts() reads them.
        expand(activity.getWindow().getDecorView());
        return texts(activity);
    }

    private static void expand(View v) {
        // A list with an adapter is laid out through row(…, 0) and not descended into. Every such
        // list must therefore hold at least one item, or the assertion in row fails. Any other
        // ViewGroup is searched child by child.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) row((RecyclerView) v, 0);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) expand(((android.view.ViewGroup) v).getChildAt(i));
    }

    /** A pull on the list, as the user's swipe ends. */
    private static void pullToRefresh(View swipe) {
        try {
            // The refresh listener is read from SwipeRefreshLayout's private field and called
            // directly, so the app's refresh code runs without simulating a drag. Any reflection
            // failure becomes an IllegalStateException that fails the test.
            java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(RecyclerView list) {
        // Returns 0 until an adapter is set, so waits can poll a list before it is bound without a
        // null check.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Main screen -> timeline filter -> Events. */
    private static EventsScreen openEvents(MainActivity main) {
        main.findViewById(R.id.filter).performClick();
        main.findViewById(R.id.events).performClick();
        EventsScreen events = next();
        RecyclerView list = events.findViewById(R.id.my_recycler_view);
        // The screen counts as open only once the list has at least one event.
        waitUntil("the events", () -> count(list) > 0);
        return events;
    }

    private static EventDetails openSpringFair() {
        EventsScreen events = openEvents(loginAsOwner());
        RecyclerView list = events.findViewById(R.id.my_recycler_view);
        // Position 2 is Spring fair; the click goes to the row's card view, cv.
        row(list, 2).findViewById(R.id.cv).performClick();
        EventDetails details = next();
        waitUntil("the event", () -> texts(details).contains("Spring fair"));
        return details;
    }

    // ---- browse events ----

    @Test
    public void timelineFilterListsTheCommunitysEvents() {
        // A copy of Pool cleanup moved to another community under a new id and title must stay out
        // of the list; the count remains the seeded three.
        JsonObject elsewhere = post(POOL_CLEANUP).deepCopy();
        elsewhere.addProperty("_id", "67590009000000000000e009");
        elsewhere.addProperty("title", "Rooftop yoga");
        elsewhere.addProperty("community_id", "5f1a00000000000000000002");
        backend.list("posts").add(elsewhere);
        EventsScreen events = openEvents(loginAsOwner());
        RecyclerView list = events.findViewById(R.id.my_recycler_view);
        assertEquals(3, count(list));
        List<String> shown = shown(events);
        assertTrue(shown.toString(), shown.contains("Pool cleanup"));
        assertTrue(shown.contains("Spring fair"));
        assertTrue(shown.contains("Central green"));
        // Comparing indexes in the collected texts checks the listing order, not only presence.
        assertTrue(shown.indexOf("Chess night") < shown.indexOf("Pool cleanup"));
        assertFalse("other community's event", shown.contains("Rooftop yoga"));
    }

    // ---- view event, join/leave ----

    @Test
    public void anEventOpensWithItsDetailsAndTakesAComment() {
        EventDetails details = openSpringFair();
        List<String> shown = texts(details);
        assertTrue(shown.toString(), shown.contains("Food stalls and music on the green"));
        assertTrue(shown.contains("Laila Farouk"));
        // Spring fair is seeded with one person going, not the owner.
        assertEquals("1", ((TextView) details.findViewById(R.id.going_num)).getText().toString());
        ((EditText) details.findViewById(R.id.comment_edit_text)).setText("Count me in");
        details.findViewById(R.id.add_comment).performClick();
        waitUntil("the comment", () -> post(SPRING_FAIR).getAsJsonArray("comments").toString().contains("Count me in"));
        android.widget.ListView comments = details.findViewById(R.id.comment_list);
        waitUntil("the comment shown", () -> {
            // Each item view is built through the adapter because the ListView may hold no
            // laid-out children for the new comment.
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                View item = comments.getAdapter().getView(i, null, comments);
                if (item != null && item.findViewById(R.id.comment) instanceof TextView
                        && "Count me in".equals(((TextView) item.findViewById(R.id.comment)).getText().toString())) return true;
            }
            return false;
        });
    }

    @Test
    public void joiningAndLeavingAnEventFromItsPage() {
        EventDetails details = openSpringFair();
        TextView goingNum = details.findViewById(R.id.going_num);
        // The first click joins, taking the count from 1 to 2 and switching the label; the second
        // click leaves and the count returns to 1.
        details.findViewById(R.id.going_layout).performClick();
        waitUntil("joined", () -> going(SPRING_FAIR));
        waitUntil("the count", () -> goingNum.getText().toString().equals("2"));
        assertEquals(details.getString(R.string.event_going_status),
                ((TextView) details.findViewById(R.id.going_textView)).getText().toString());
        details.findViewById(R.id.going_layout).performClick();
        waitUntil("left", () -> !going(SPRING_FAIR));
        waitUntil("the count", () -> goingNum.getText().toString().equals("1"));
    }

    @Test
    public void joiningFromTheEventsList() {
        EventsScreen events = openEvents(loginAsOwner());
        RecyclerView list = events.findViewById(R.id.my_recycler_view);
        // Pool cleanup starts with nobody going, so its row shows the join label and a count of 0.
        TextView join = row(list, 1).findViewById(R.id.going_textView);
        assertEquals(events.getString(R.string.event_join_status), join.getText().toString());
        join.performClick();
        waitUntil("joined", () -> going(POOL_CLEANUP));
        // The row is fetched again inside the wait because a rebind can hand the position a
        // different holder.
        waitUntil("the row", () -> ((TextView) row(list, 1).findViewById(R.id.going_textView)).getText().toString()
                .equals(events.getString(R.string.event_going_status)));
        assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.going_num)).getText().toString());
    }

    @Test
    public void aFailedJoinIsUndoneOnTheList() {
        EventsScreen events = openEvents(loginAsOwner());
        RecyclerView list = events.findViewById(R.id.my_recycler_view);
        // Removing the post from the backend makes the join request fail. The row must then fall
        // back to the join label and a count of 0.
        backend.list("posts").remove(post(POOL_CLEANUP));
        row(list, 1).findViewById(R.id.going_textView).performClick();
        waitUntil("the undo", () -> ((TextView) row(list, 1).findViewById(R.id.going_textView)).getText().toString()
                .equals(events.getString(R.string.event_join_status)));
        assertEquals("0", ((TextView) row(list, 1).findViewById(R.id.going_num)).getText().toString());
    }

    @Test
    public void onlyTheAuthorDeletesAnEventFromItsPage() {
        EventsScreen events = openEvents(loginAsOwner());
        row(events.findViewById(R.id.my_recycler_view), 2).findViewById(R.id.cv).performClick();
        EventDetails other = next();
        waitUntil("the event", () -> texts(other).contains("Spring fair"));
        // Spring fair was written by someone else, so its report button is hidden.
        assertEquals("not the author's", View.GONE, other.findViewById(R.id.report).getVisibility());
        row(events.findViewById(R.id.my_recycler_view), 1).findViewById(R.id.cv).performClick();
        EventDetails mine = next();
        waitUntil("the event", () -> texts(mine).contains("Pool cleanup"));
        // Pool cleanup is the owner's own event. Item 0 of the report dialog deletes it, and only
        // that post may disappear.
        mine.findViewById(R.id.report).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitUntil("the event deleted", () -> post(POOL_CLEANUP) == null);
        assertNotNull(post(SPRING_FAIR));
    }

    // ---- create event ----

    private static CreateEvent openCreateEvent() {
        MainActivity main = loginAsOwner();
        main.findViewById(R.id.add_event).performClick();
        return next();
    }

    private static void pickDateAndTimes(CreateEvent create) {
        pickDateAndTimes(create, 10);
    }

    /**
     * The date is daysAhead from now in the device's calendar. The times are fixed at 10:30 to
     * 13:00, and the stored start_date is checked for that start. Each always-true wait serves
     * only as a pause after a dialog's positive button, before the next field is tapped.
     */
    private static void pickDateAndTimes(CreateEvent create, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        create.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picked value", () -> true);
        create.findViewById(R.id.from).performClick();
        TimePickerDialog from = (TimePickerDialog) ShadowDialog.getLatestDialog();
        from.updateTime(10, 30);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picked value", () -> true);
        create.findViewById(R.id.to).performClick();
        TimePickerDialog to = (TimePickerDialog) ShadowDialog.getLatestDialog();
        to.updateTime(13, 0);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the picked value", () -> true);
    }

    @Test
    public void anEventCreatedFromThePlusButtonIsListed() {
        CreateEvent create = openCreateEvent();
        ((EditText) create.findViewById(R.id.title)).setText("Movie night");
        ((EditText) create.findViewById(R.id.description)).setText("Open-air screening");
        ((EditText) create.findViewById(R.id.location)).setText("Amphitheatre");
        ((EditText) create.findViewById(R.id.cost)).setText("20");
        pickDateAndTimes(create);
        create.findViewById(R.id.actionButton).performClick();
                waitUntil("the event stored", () -> backend.find("posts", "title", "Movie night") != null);
        JsonObject stored = backend.find("posts", "title", "Movie night");
        assertEquals("event", stored.get("type").getAsString());
        assertEquals("Amphitheatre", stored.get("location").getAsString());
        assertEquals("20", stored.get("cost").getAsString());
        // T10:30 comes from the from-time picked in pickDateAndTimes.
        assertTrue(stored.get("start_date").getAsString().contains("T10:30"));
        assertEquals(OWNER_ID, stored.getAsJsonObject("author").get("user_id").getAsString());
        // After sending, the form starts MainActivity; the wait polls without consuming the
        // intent, which is then taken and checked.
        waitUntil("the main page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEventWithoutLocationOrDescriptionIsNotSent() {
        CreateEvent create = openCreateEvent();
        ((EditText) create.findViewById(R.id.title)).setText("No place");
        ((EditText) create.findViewById(R.id.description)).setText("Somewhere");
        pickDateAndTimes(create);
        create.findViewById(R.id.actionButton).performClick();
        // The first send has no location and gets the location error toast. The second has a
        // location but an empty description. Neither may store a post, checked both by title and
        // by location.
        assertEquals(create.getString(R.string.loc_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.location)).setText("Gym");
        ((EditText) create.findViewById(R.id.description)).setText("");
        create.findViewById(R.id.actionButton).performClick();
        waitUntil("nothing", () -> true);
        assertNull(backend.find("posts", "title", "No place"));
        assertNull(backend.find("posts", "location", "Gym"));
    }

    // An event dated today is not refused for its date when sent
    @Test
    public void anEventDatedTodayPassesTheDateCheck() {
        // the form counts the picked day in the device's zone
        inUtc(() -> {
            CreateEvent create = openCreateEvent();
            ((EditText) create.findViewById(R.id.title)).setText("Coffee morning");
            ((EditText) create.findViewById(R.id.description)).setText("Coffee and cake");
            ((EditText) create.findViewById(R.id.location)).setText("Clubhouse");
            // Zero days ahead picks today's date.
            pickDateAndTimes(create, 0);
            create.findViewById(R.id.actionButton).performClick();
            assertFalse("today refused", ShadowToast.showedToast(create.getString(R.string.date_error)));
        });
    }

    // ---- notifications list, sync, badge ----

    @Test
    public void loginSyncsTheUnseenCountAndTheNotificationsTabResetsIt() {
        List<Intent> badges = new ArrayList<>();
        // The receiver is registered on the application before login so it catches every badge
        // broadcast. The last one received carries the current count.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badges.add(intent);
            }
        }, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        MainActivity main = loginAsOwner();
        // The login sync leaves two unseen notifications in the seed data.
        waitUntil("the sync", () -> UserPrefs.getNotificationCounter() == 2);
        assertEquals(2, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation_bar);
        // Tab 4 is the notifications tab. Opening it must reset both the stored counter and the
        // badge to 0.
        bar.setCurrentItem(4);
        waitUntil("the notifications tab", () -> content(main) instanceof NotificationsFragment);
        NotificationsFragment fragment = (NotificationsFragment) content(main);
        RecyclerView list = fragment.getView().findViewById(R.id.notificationsRecyclerView);
        waitUntil("the notifications", () -> count(list) == 3);
        assertEquals(0, UserPrefs.getNotificationCounter());
        assertEquals(0, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
        List<String> shown = shown(main);
        assertTrue(shown.toString(), shown.contains("New announcement: Gate hours"));
        assertTrue(shown.contains("Laila Farouk invites you to Spring fair"));
        assertTrue(shown.contains("Laila Farouk liked your post"));
        // Row 0 is still unseen and shows its marker; row 2 is already seen and hides it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notSeenView).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.notSeenView).getVisibility());
    }

    // ---- open a notification, announcements ----

    private static RecyclerView notificationsOf(MainActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(4);
        waitUntil("the notifications tab", () -> content(main) instanceof NotificationsFragment);
        RecyclerView list = content(main).getView().findViewById(R.id.notificationsRecyclerView);
        waitUntil("the notifications", () -> count(list) == 3);
        return list;
    }

    @Test
    public void anAnnouncementNotificationOpensTheAnnouncements() {
        MainActivity main = loginAsOwner();
        // Row 0 is the announcement notification.
        row(notificationsOf(main), 0).findViewById(R.id.notification_item).performClick();
        GeneralAnnouncements announcements = next();
        waitUntil("the announcements", () -> shown(announcements).contains("Gate hours"));
        List<String> shown = shown(announcements);
        assertTrue(shown.contains("Water outage"));
        assertTrue(shown.contains("The south gate now closes at 23:00"));
        assertFalse(shown.contains("Elevator service"));
        assertTrue(shown.indexOf("Gate hours") < shown.indexOf("Water outage"));
        // The new announcement reuses Gate hours' images and is added to community PG after the
        // screen has loaded, so only a refresh can show it.
        backend.list("announcements").add(Backend.obj("_id", Backend.newId(), "comm_id", PG, "title", "Pool opens",
                "content", "The pool opens on Friday", "images", backend.find("announcements", "title", "Gate hours").get("images")));
        pullToRefresh(announcements.findViewById(R.id.swipeToRefresh));
        waitUntil("the new announcement", () -> shown(announcements).contains("Pool opens"));
        shown = shown(announcements);
        assertTrue(shown.indexOf("Pool opens") < shown.indexOf("Gate hours"));
        // After the refresh the new one comes first and Gate hours appears once, so the refresh
        // replaces the list instead of appending to it.
        assertEquals(1, shown.stream().filter("Gate hours"::equals).count());
    }

    @Test
    public void anEventNotificationOpensThePostAndASocialOneIsMarkedSeen() {
        MainActivity main = loginAsOwner();
        RecyclerView list = notificationsOf(main);
        // Row 1 is the event invitation; it starts the post screen with the event's id and type.
        row(list, 1).findViewById(R.id.notification_item).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostDetailsScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(SPRING_FAIR, opened.getStringExtra("post_id"));
        assertEquals("event", opened.getStringExtra("type"));
        // Row 2 is the social notification: the click must mark it seen on the server and switch
        // the main screen to the timeline.
        row(list, 2).findViewById(R.id.notification_item).performClick();
        waitUntil("seen", () -> backend.find("notifications", "_id", "67590021000000000000b001").get("seen").getAsBoolean());
        waitUntil("the timeline", () -> content(main) instanceof TimelineFragment);
    }

    @Test
    public void aSocialNotificationRemovedOnTheServerStillOpensTheTimeline() {
        MainActivity main = loginAsOwner();
        RecyclerView list = notificationsOf(main);
        // With the record deleted, marking it seen fails on the server. crashesDuring must record
        // no crash, and the timeline must still open.
        backend.list("notifications").remove(backend.find("notifications", "_id", "67590021000000000000b001"));
        assertEquals("[]", crashesDuring(() -> {
            row(list, 2).findViewById(R.id.notification_item).performClick();
            waitForCalls();
        }).toString());
        assertTrue(content(main) instanceof TimelineFragment);
    }

    @Test
    public void anOpenedEventNotificationIsNotCountedAgainAtTheNextSync() {
        MainActivity main = loginAsOwner();
        waitUntil("the login's sync", () -> UserPrefs.getNotificationCounter() == 2);
        // Opening the event notification should mark it seen, so the next sync counts only the
        // unseen announcement.
        row(notificationsOf(main), 1).findViewById(R.id.notification_item).performClick();
        PostDetailsScreen post = next();
        waitUntil("the event", () -> shown(post).contains("Spring fair"));
        // A switch of community syncs the notifications again; the announcement alone is still unseen.
        CommunitiesTest.tap(CommunitiesTest.openSwitcher(main), 1, R.id.item_content);
        // Waiting for a positive count first ensures the sync has run before the exact value is
        // checked.
        waitUntil("the next sync", () -> UserPrefs.getNotificationCounter() > 0);
        assertEquals(1, UserPrefs.getNotificationCounter());
    }

    // ---- notification settings ----

    @Test
    public void notificationSettingsAreSavedFromEditProfile() {
        MainActivity main = loginAsOwner();
        android.widget.ListView drawer = main.findViewById(R.id.drawerList);
        // The drawer's first item holds the edit-profile button. The chain goes profile, then its
        // settings, then the notification-settings screen.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.editProfile).performClick();
        Activity profile = next();
        waitUntil("the profile", () -> profile.findViewById(R.id.profile_setting).isEnabled());
        profile.findViewById(R.id.profile_setting).performClick();
        Activity edit = next();
        edit.findViewById(R.id.change_notification).performClick();
        NotificationSettingsScreen settings = next();
        CheckBox messages = settings.findViewById(R.id.messages);
        // messages starts checked. The clicks turn messages and event_replies off and leave the
        // rest on. The asserts show event_replies stored as my_event_reply.
        assertTrue(messages.isChecked());
        messages.performClick();
        settings.findViewById(R.id.event_replies).performClick();
        settings.findViewById(R.id.actionButton).performClick();
        JsonObject stored = backend.find("users", "_id", OWNER_ID).getAsJsonObject("notification_settings");
        waitUntil("saved", () -> !stored.get("messages").getAsBoolean());
        assertFalse(stored.get("my_event_reply").getAsBoolean());
        assertTrue(stored.get("discussion").getAsBoolean());
        assertTrue(stored.get("my_going_event_reply").getAsBoolean());
    }

    // ---- push ----

    private static FirebaseService service() {
        // Each call builds and creates a fresh service instance through Robolectric.
        return Robolectric.buildService(FirebaseService.class).create().get();
    }

    private static void push(FirebaseService service, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // set here: a late answer to an earlier test's login may have rewritten them on the main looper
        UserPrefs.setCommunitiesListIds(memberIds);
        UserPrefs.setCommunitiesStates(memberStates);
        service.onMessageReceived(new RemoteMessage(data, null));
        // The always-true wait serves only as a pause for work the service posted to the main
        // looper before the caller asserts.
        waitUntil("the main looper", () -> true);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /** The screen the latest posted notification opens. */
    private static Intent tapped() {
        List<android.app.Notification> all = notifications().getAllNotifications();
        // Takes the newest posted notification; it fails if none has been posted. The shadow
        // exposes the intent saved in its content PendingIntent.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    private static List<String> broadcasts(String action) {
        List<String> got = new ArrayList<>();
        // Registers on the local broadcast manager and returns the list it fills, so callers must
        // register before the push they want to see.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * Set by memberOf and written to UserPrefs by push on every call; both must be set before the
     * first push.
     */
    private static String memberIds, memberStates;

    /** The signed-in user's communities and their states, as login stores them. */
    private static void memberOf(String ids, String states) {
        memberIds = ids;
        memberStates = states;
    }

    /**
     * Two community ids used as memberships in memberOf and as community_id in pushes; PG is also
     * the comm_id of the announcement added in the announcements test.
     */
    static final String PG = "5f1a00000000000000000001", CH = "5f1a00000000000000000002";

    @Test
    public void aPushCountsBroadcastsAndPostsANotificationThatOpensThePost() {
        // Both communities are active (state 1), so a push for CH is counted, broadcast and shown.
        memberOf(PG + "," + CH, "1,1");
        List<String> received = broadcasts("notificationsReceived");
        int before = UserPrefs.getNotificationCounter();
        FirebaseService service = service();
        push(service, "type", "event", "message", "Spring fair starts soon", "item_id", SPRING_FAIR,
                "sender_id", "5f1a00000000000000010002", "sender_name", "Laila Farouk", "index", "7", "community_id", CH);
        // One event push raises the notification counter by one and sends exactly one
        // notificationsReceived broadcast.
        assertEquals(before + 1, UserPrefs.getNotificationCounter());
        assertEquals(1, received.size());
        assertEquals(1, notifications().size());
        android.app.Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("Spring fair starts soon", shadowOf(posted).getContentText().toString());
        Intent open = tapped();
        assertEquals(PostDetailsScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(SPRING_FAIR, open.getStringExtra("post_id"));
        // The push's community_id is passed on as the communityId extra, so the screen opens in
        // that community.
        assertEquals(CH, open.getStringExtra("communityId"));
        assertEquals("event", open.getStringExtra("type"));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        memberOf(PG, "1");
        FirebaseService service = service();
        Object[][] cases = {
                {"issue", IssueDetails.class}, {"discussion", PostDetailsScreen.class},
                {"request", com.garnolio.main.activities.ServicesDetailsScreen.class},
                {"announcement", GeneralAnnouncements.class}, {"message", ChattingScreen.class},
                {"profile", com.garnolio.main.activities.ProfileScreen.class},
                {"cheque", com.garnolio.main.activities.FinancialScreen.class},
                {"cheques_requests", com.garnolio.main.activities.FinancialRequestDetails.class},
                {"service", MainActivity.class}, {"shop", MerchantProductsScreen.class},
                {"family", com.garnolio.main.activities.InviteHouseHoldMembers.class},
                {"social", MainActivity.class}, {"invitation_entry", MainActivity.class},
                {"invoice_dunning", InvoiceDetailsActivity.class},
                {"request_permission", com.garnolio.main.activities.RequestsAndPermissionsDetailsScreen.class},
                {"project", com.garnolio.main.activities.ProjectDetailsScreen.class}};
        for (Object[] c : cases) {
            // Clearing all notifications before each case makes a size of 1 mean that this push
            // posted exactly one.
            notificationManager().cancelAll();
            push(service, "type", (String) c[0], "message", "m " + c[0], "item_id", "x1", "index", "1", "community_id", PG);
            assertEquals((String) c[0], 1, notifications().size());
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), tapped().getComponent().getClassName());
        }
        // Without an item_id, a service push opens MainActivity with a services_page navigation
        // extra, and a shop push does the same with shop_page.
        push(service, "type", "service", "message", "m", "index", "1", "community_id", PG);
        assertEquals("services_page", tapped().getStringExtra("navigation_extra"));
        push(service, "type", "shop", "message", "m", "index", "1", "community_id", PG);
        assertEquals(MainActivity.class.getName(), tapped().getComponent().getClassName());
        assertEquals("shop_page", tapped().getStringExtra("navigation_extra"));
        push(service, "type", "message", "message", "hi", "item_id", "t9", "index", "1", "community_id", PG);
        // For a message push, item_id becomes the msg_id extra of the chat screen.
        assertEquals("t9", tapped().getStringExtra("msg_id"));
    }

    @Test
    public void messagesAndRateOrdersCountApartAndInactiveCommunitiesShowNothing() {
        // PG is active and CH is not (state 0). A message for CH raises the message counter only,
        // leaves the notification counter alone and posts nothing.
        memberOf(PG + "," + CH, "1,0");
        List<String> rate = broadcasts("rateOrderNotificationsReceived");
        FirebaseService service = service();
        int notifications = UserPrefs.getNotificationCounter(), messages = UserPrefs.getMessageCounter();
        push(service, "type", "message", "message", "hello", "item_id", "t1", "index", "2", "community_id", CH);
        assertEquals(messages + 1, UserPrefs.getMessageCounter());
        assertEquals(notifications, UserPrefs.getNotificationCounter());
        assertEquals("not shown for a community whose state is not 1", 0, notifications().size());
        // A shopOrR push stores the order id, sends the rate-order broadcast and posts under id
        // 123, all without touching the notification counter.
        push(service, "type", "shopOrR", "message", "Rate your order", "item_id", "o5", "sender_name", "Green Co",
                "index", "3", "community_id", PG);
        assertEquals(notifications, UserPrefs.getNotificationCounter());
        assertEquals("o5", UserPrefs.getRateOrderId());
        assertEquals(1, rate.size());
        assertNotNull(notifications().getNotification(123));
        assertEquals("o5", tapped().getStringExtra("rate_order_id"));
        // A non-numeric index makes the service drop the push, so the counter is unchanged.
        push(service, "type", "event", "message", "x", "index", "not a number", "community_id", PG);
        assertEquals("a bad index is dropped", notifications, UserPrefs.getNotificationCounter());
        // A push without a type adds no notification; the count stays at 1, the rate-order one.
        push(service, "message", "no type", "index", "1", "community_id", PG);
        assertEquals(1, notifications().size());
        // An update push carries no index or community and leaves both the posted notifications
        // and the counter unchanged.
        push(service, "type", "newupdate", "message", "New version");
        assertEquals("an update posts nothing", 1, notifications().size());
        assertEquals(notifications, UserPrefs.getNotificationCounter());
    }
}
