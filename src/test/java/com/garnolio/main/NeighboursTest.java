/*
 * Robolectric tests drive the neighbours list, search, profile, dialing, blocking, inbox and chat
 * screens of the app against the backend object, whose collections the tests both seed and read
 * back, and against the app's SQLite tables. The static helpers open a screen by clicking through
 * the UI, then poll with waitUntil until its adapter holds the expected rows, because the lists
 * fill asynchronously. Started IntentServices are not run by the test host, so runService takes
 * the started intent of one class and runs the service's handler by hand. The writes and call
 * helpers post to the backend over HTTP to act as another member.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolio.main.activities.ChattingScreen;
import com.garnolio.main.activities.InboxScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.NeighborsScreen;
import com.garnolio.main.activities.UserProfileScreen;
import com.garnolio.main.database.ChatDatabaseHelper;
import com.garnolio.main.database.ContactsDatabaseHelper;
import com.garnolio.main.database.InboxDatabaseHelper;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.services.InboxService;
import com.garnolio.main.services.SaveNeighborsIntentService;
import com.garnolio.main.services.SaveThreadIntentService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Area M: neighbours (list, search, profile, call, block) and private messages (inbox, chat). */
public class NeighboursTest extends AppTest {
    /**
     * Member ids as stored on the backend: a block made on Laila Farouk's profile names
     * RESIDENT_ID, and the thread first written to Karim Nabil lists NEIGHBOUR_ID among its
     * members.
     */
    static final String RESIDENT_ID = "5f1a00000000000000010002", NEIGHBOUR_ID = "5f1a00000000000000010003";
    /**
     * Id of the seeded thread between the owner and the resident; several tests expect it to hold
     * exactly two messages before they act.
     */
    static final String RESIDENT_THREAD = "650000000000000000040001";

    /** Drawer item 1 opens the neighbours; their list comes back from the contacts table. */
    static NeighborsScreen openNeighbours(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawerList);
        // No row view is passed, so the drawer's listener gets a null view; position and id are
        // both 1.
        drawer.performItemClick(null, 1, 1);
        NeighborsScreen screen = next();
        // The neighbours load starts SaveNeighborsIntentService, and running it here fills the
        // contacts table that the first test counts.
        runService(SaveNeighborsIntentService.class);
        // The adapter is re-read on every poll, because it may not be set yet or may be replaced
        // once the neighbours arrive.
        waitUntil("the neighbours", () -> ((ListView) screen.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() >= 2);
        return screen;
    }

    /** The row of the list whose name text is that. */
    static View rowOf(ListView list, String name) {
        // The name must match exactly and the first matching row wins; with no match the test
        // fails here, at the lookup.
        for (View row : rows(list)) if (text(row, R.id.name).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    /** Runs the started service of that class as the host would (other started services are passed over). */
    static void runService(Class<? extends IntentService> cls) {
        // A list is used so the lambda, which can capture only effectively final locals, can hand
        // the found intent out.
        List<Intent> seen = new ArrayList<>();
        waitUntil(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Each getNextStartedService call takes an intent off the queue, so intents of other
            // classes read before the match are dropped and a later runService will not see them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    seen.add(i);
                    // Stopping at the first match leaves any later started intents queued for the
                    // next call.
                    return true;
                }
            }
            // False makes waitUntil poll again, as the service may be started only after the
            // screen's network call returns.
            return false;
        });
        // handleIntent runs the service's work with the captured intent on the test thread, so its
        // results are in place when this returns.
        Robolectric.buildIntentService(cls, seen.get(0)).create().handleIntent();
        // The condition is already true, so this step adds only whatever waitUntil itself does
        // before checking it.
        waitUntil("the service's broadcast", () -> true);
    }

    /** The row views of a list, bound by its adapter (header rows left out). */
    static List<View> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<View> out = new ArrayList<>();
        // Positions run from after the headers to before the footers: with one header, six items
        // and one footer they are 1 to 4. Passing a null convertView makes the adapter build a
        // fresh row each time, so these views are not the ones attached to the ListView.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }


    /**
     * A linear scan of the backend's threads by _id; it returns null when none matches, so a
     * caller chaining on the result fails there.
     */
    static JsonObject thread(String id) {
        for (JsonElement e : backend.list("threads"))
            if (id.equals(e.getAsJsonObject().get("_id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /**
     * Collects the first column of each result row as a string, in cursor order; an empty result
     * gives an empty list. The cursor is closed by the try block, and the helper only after it.
     */
    static List<String> dbColumn(android.database.sqlite.SQLiteOpenHelper helper, String sql) {
        List<String> out = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        helper.close();
        return out;
    }

    /** Another member writes to the owner through the backend, as her own app would (message body as JSON). */
    static void writes(String email, String password, String message) throws Exception {
        // A password grant with a form-encoded body; the access_token of the answer is then sent
        // as a query parameter on the message post.
        JsonObject login = call("auth/token", "grant_type=password&username=" + email + "&password=" + password,
                "application/x-www-form-urlencoded");
        // The message JSON picks its target: member_id writes to a member, while id adds to an
        // existing thread, as the tests below use both.
        call("v1/message?access_token=" + login.get("access_token").getAsString(), message, "application/json");
    }

    static JsonObject call(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the response code sends the request; any answer other than 200 fails the test
        // before the body is read.
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Opens the inbox from the header icon. */
    static InboxScreen openInbox(MainActivity main) {
        main.findViewById(R.id.inbox_layout).performClick();
        InboxScreen inbox = next();
        ListView list = inbox.findViewById(R.id.listView);
        // Waits only for at least one thread, so callers that need a particular order check it
        // themselves.
        waitUntil("the threads", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return inbox;
    }

    static ChattingScreen openFirstChat(InboxScreen inbox) {
        ListView list = inbox.findViewById(R.id.listView);
        // With no extra writes, the first thread in the inbox is the resident's, the one the chat
        // tests expect.
        list.performItemClick(null, 0, 0);
        ChattingScreen chat = next();
        ListView messages = chat.findViewById(R.id.chattingListView);
        // Exactly two rows, the seeded messages of RESIDENT_THREAD, so a later count is measured
        // from two.
        waitUntil("the thread", () -> messages.getAdapter() != null && rows(messages).size() == 2);
        return chat;
    }

    // drawer -> neighbours, stored in the contacts table, then searched on the server.
    @Test
    public void drawerListsTheNeighboursAndSearchFindsOne() {
        NeighborsScreen screen = openNeighbours(loginAsOwner());
        ListView list = screen.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, R.id.name) + " / " + text(row, R.id.property));
        assertTrue(names.containsAll(List.of("Laila Farouk / L-7", "Karim Nabil / A-102")));
        // Omar Hassan is the owner, so the owner is not listed among his own neighbours.
        assertFalse(names.contains("Omar Hassan / A-101"));
        // Every listed neighbour must also be stored in the contacts table, one row each.
        assertEquals(names.size(), new ContactsDatabaseHelper(screen).getContacts().size());
        assertTrue(UserPrefs.isSaved());

        ((EditText) screen.findViewById(R.id.search_editText)).setText("KAR");
        waitUntil("the search", () -> list.getAdapter().getCount() == 1);
        assertEquals("Karim Nabil", text(rows(list).get(0), R.id.name));
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        NeighborsScreen screen = openNeighbours(loginAsOwner());
        ListView list = screen.findViewById(R.id.listView);
        ((EditText) screen.findViewById(R.id.search_editText)).setText("zz");
        // "zz" matches no neighbour, so the list empties and the emptyResult text shows instead.
        waitUntil("the search", () -> list.getAdapter().getCount() == 0);
        TextView empty = screen.findViewById(R.id.emptyResult);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(screen.getString(R.string.neighbors_empty), empty.getText().toString());
    }

    // offline, the neighbours stored by the last sync are shown and filtered on the device.
    @Test
    public void offlineTheStoredNeighboursAreShownAndFilteredLocally() {
        MainActivity main = loginAsOwner();
        int count = openNeighbours(main).<ListView>findViewById(R.id.listView).getAdapter().getCount();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        NeighborsScreen offline = next();
        ListView list = offline.findViewById(R.id.listView);
        // Asserted with no wait, so the stored neighbours must already be bound when the screen
        // comes up.
        assertEquals(count, list.getAdapter().getCount());
        ((EditText) offline.findViewById(R.id.search_editText)).setText("lai");
        // Also with no wait: offline, the filter is applied at once on the device, and the
        // lower-case "lai" picks Laila Farouk only.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Laila Farouk", text(rows(list).get(0), R.id.name));
    }

    // a neighbour's name opens the profile; a long press on the phone dials; block is stored.
    @Test
    public void neighbourProfileDialsAndBlocks() {
        NeighborsScreen screen = openNeighbours(loginAsOwner());
        rowOf(screen.findViewById(R.id.listView), "Laila Farouk").findViewById(R.id.name).performClick();
        UserProfileScreen profile = next();
        // The phone field filling means the profile has loaded; a hidden progress bar alone could
        // come before that.
        waitUntil("the profile", () -> !profile.findViewById(R.id.progressBar).isShown()
                && ((TextView) profile.findViewById(R.id.phone)).length() > 0);
        assertTrue(texts(profile).containsAll(List.of("Laila Farouk", "Doctor", "+201007654321")));

        profile.findViewById(R.id.phone).performLongClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+201007654321", dial.getDataString());

        profile.findViewById(R.id.more).performClick();
        View dialog = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The neighbour is not blocked yet, so the dialog offers block and hides unblock.
        assertEquals(View.GONE, dialog.findViewById(R.id.unblock).getVisibility());
        dialog.findViewById(R.id.block).performClick();
        // The profile screen finishes once the block call succeeds.
        waitUntil("the block", profile::isFinishing);
        assertEquals(1, backend.list("blocks").size());
        // The block record names the blocked neighbour as member_id.
        assertEquals(RESIDENT_ID, backend.list("blocks").get(0).getAsJsonObject().get("member_id").getAsString());
    }

    // the owner hid the mobile and the about text; the neighbour sees neither on the owner's profile.
    @Test
    public void aNeighbourDoesNotSeeWhatTheOwnerHid() {
        // The owner's privacy flags are set on the backend record before the neighbour logs in, so
        // her first load of the profile already carries them.
        backend.get("users", OWNER_ID).addProperty("show_mobile", false);
        backend.get("users", OWNER_ID).addProperty("show_description", false);
        typeLogin("neighbour@example.com", "neighbour-pass-3");
        waitUntil("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NeighborsScreen screen = openNeighbours(next());
        rowOf(screen.findViewById(R.id.listView), "Omar Hassan").findViewById(R.id.name).performClick();
        UserProfileScreen profile = next();
        // Name, profession and OWNER prove the profile has loaded, so the two checks below cannot
        // pass merely because it is still empty.
        waitUntil("the profile", () -> texts(profile).containsAll(List.of("Omar Hassan", "Engineer", OWNER)));
        assertFalse(texts(profile).contains("+201001234567"));
        assertFalse(texts(profile).contains("Owner of A-101"));
    }

    // the send button of a neighbour's row looks the thread up and opens the chat on it.
    @Test
    public void sendButtonOfANeighbourOpensTheThreadWithHer() {
        NeighborsScreen screen = openNeighbours(loginAsOwner());
        rowOf(screen.findViewById(R.id.listView), "Laila Farouk").findViewById(R.id.send_msg).performClick();
        waitUntil("the chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChattingScreen chat = next();
        // An existing thread is handed to the chat through the msg_id extra.
        assertEquals(RESIDENT_THREAD, chat.getIntent().getStringExtra("msg_id"));
        ListView messages = chat.findViewById(R.id.chattingListView);
        waitUntil("the thread", () -> messages.getAdapter() != null && rows(messages).size() == 2);
        assertEquals("The gate code changed too", text(rows(messages).get(1), R.id.message));
    }

    // No thread yet: the chat opens empty and the first message starts the thread.
    @Test
    public void firstMessageToANeighbourStartsTheThread() {
        NeighborsScreen screen = openNeighbours(loginAsOwner());
        rowOf(screen.findViewById(R.id.listView), "Karim Nabil").findViewById(R.id.send_msg).performClick();
        waitUntil("the chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChattingScreen chat = next();
        // With no thread yet the chat gets "0" as msg_id.
        assertEquals("0", chat.getIntent().getStringExtra("msg_id"));
        ((EditText) chat.findViewById(R.id.messages_edit_text)).setText("Hi Karim");
        chat.findViewById(R.id.send).performClick();
        ListView messages = chat.findViewById(R.id.chattingListView);
        waitUntil("the message", () -> messages.getAdapter() != null && rows(messages).size() == 1);
        assertEquals("Hi Karim", text(rows(messages).get(0), R.id.message));
        // The new thread is the second in the backend's threads collection, after the seeded one.
        JsonObject created = thread(backend.list("threads").get(1).getAsJsonObject().get("_id").getAsString());
        assertTrue(created.getAsJsonArray("members").toString().contains(NEIGHBOUR_ID));
        assertEquals(1, created.getAsJsonArray("messages").size());
    }

    // header icon -> inbox, newest first, stored in the inbox table; the unread counter resets.
    @Test
    public void inboxListsTheThreadsNewestFirst() throws Exception {
        // A message to the owner by member_id starts a new thread, which makes Karim Nabil's
        // conversation the newest.
        writes("neighbour@example.com", "neighbour-pass-3", "{\"member_id\":\"" + OWNER_ID + "\",\"text\":\"Thanks for the ladder\"}");
        MainActivity main = loginAsOwner();
        // Set after login and before the inbox opens, so the reset seen below comes from opening
        // the inbox.
        UserPrefs.setMessageCounter(3);
        InboxScreen inbox = openInbox(main);
        assertEquals(0, UserPrefs.getMessageCounter());
        List<String> shown = new ArrayList<>();
        for (View row : rows((ListView) inbox.findViewById(R.id.listView))) shown.add(text(row, R.id.name) + ": " + text(row, R.id.msg));
        // Karim Nabil's thread comes first because it was just written.
        assertEquals(List.of("Karim Nabil: Thanks for the ladder", "Laila Farouk: The gate code changed too"), shown);
        runService(InboxService.class);
        // Ordering by id gives insertion order, which must match the newest-first order shown.
        assertEquals(List.of("Karim Nabil", "Laila Farouk"),
                dbColumn(new InboxDatabaseHelper(inbox), "SELECT name FROM inbox ORDER BY id"));
    }

    // in the inbox, an unread conversation's name is bold and a read one's is not
    @Test
    public void inboxShowsAnUnreadConversationsNameBold() throws Exception {
        writes("neighbour@example.com", "neighbour-pass-3", "{\"member_id\":\"" + OWNER_ID + "\",\"text\":\"Thanks for the ladder\"}");
        // Adding the owner to seen_by marks the resident thread as read, while Karim Nabil's new
        // thread stays unread.
        thread(RESIDENT_THREAD).getAsJsonArray("seen_by").add(OWNER_ID);
        InboxScreen inbox = openInbox(loginAsOwner());
        ListView list = inbox.findViewById(R.id.listView);
        android.graphics.Typeface bold = com.garnolio.main.application.iCommunity.getInstance().getHelveticaBold();
        // Compared by identity with the application's bold typeface, so an equal but separate
        // typeface would fail.
        assertSame("unread name font", bold, ((TextView) rowOf(list, "Karim Nabil").findViewById(R.id.name)).getTypeface());
        assertNotSame("read name font", bold, ((TextView) rowOf(list, "Laila Farouk").findViewById(R.id.name)).getTypeface());
    }

    // inbox row -> chat; the thread is stored; a sent message and a reply (on the broadcast) appear.
    @Test
    public void chatSendsAndReceivesMessages() throws Exception {
        ChattingScreen chat = openFirstChat(openInbox(loginAsOwner()));
        ListView messages = chat.findViewById(R.id.chattingListView);
        runService(SaveThreadIntentService.class);
        assertEquals(1, new ChatDatabaseHelper(chat).getChats().size());
        // The stored chat carries the other member's id, not the owner's.
        assertEquals(RESIDENT_ID, new ChatDatabaseHelper(chat).getChats().get(0).getUserId());

        ((EditText) chat.findViewById(R.id.messages_edit_text)).setText("Yes, until 10 pm");
        chat.findViewById(R.id.send).performClick();
        // The two seeded messages plus the one just sent.
        waitUntil("my message", () -> rows(messages).size() == 3);
        assertEquals("Yes, until 10 pm", text(rows(messages).get(2), R.id.message));
        JsonArray stored = thread(RESIDENT_THREAD).getAsJsonArray("messages");
        // The sent message is stored on the backend as the third of the thread, with the owner as
        // author.
        assertEquals(OWNER_ID, stored.get(2).getAsJsonObject().get("user_id").getAsString());

        writes("resident@example.com", "resident-pass-2", "{\"id\":\"" + RESIDENT_THREAD + "\",\"text\":\"Great, thanks\"}");
        // A badge broadcast naming this thread, with type "message", is what makes the open chat
        // load the resident's reply.
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("threadId", RESIDENT_THREAD);
        badge.putExtra("type", "message");
        chat.sendBroadcast(badge);
        waitUntil("her reply", () -> rows(messages).size() == 4);
        assertEquals("Great, thanks", text(rows(messages).get(3), R.id.message));
    }

    @Test
    public void anEmptyMessageIsRefusedBeforeAnyCall() {
        ChattingScreen chat = openFirstChat(openInbox(loginAsOwner()));
        chat.findViewById(R.id.send).performClick();
        // An empty text is turned away with this toast, and the thread on the backend keeps its
        // two messages.
        assertEquals(chat.getString(R.string.msg_error2), ShadowToast.getTextOfLatestToast());
        assertEquals(2, thread(RESIDENT_THREAD).getAsJsonArray("messages").size());
    }

    @Test
    public void aBlockedNeighbourCannotBeWritten() {
        ChattingScreen chat = openFirstChat(openInbox(loginAsOwner()));
        JsonObject block = new JsonObject();
        block.addProperty("user_id", RESIDENT_ID);
        block.addProperty("member_id", OWNER_ID);
        // Added after the chat opened, so only the send meets the block: the resident (user_id)
        // has blocked the owner (member_id).
        backend.list("blocks").add(block);
        ((EditText) chat.findViewById(R.id.messages_edit_text)).setText("Hello?");
        chat.findViewById(R.id.send).performClick();
        // The wait ends once the send button is enabled again after the refused call.
        waitUntil("the refusal", () -> chat.findViewById(R.id.send).isEnabled());
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.msg_error_403)));
        assertEquals(2, thread(RESIDENT_THREAD).getAsJsonArray("messages").size());
    }
}
