/*
 * Robolectric tests that log in as the owner, drive the gate, beach and entry pass screens, the QR
 * code screen and the identity badge dialog by clicking their views, then check the result both on
 * screen and in the records held by `backend`. Tests arrange state by editing backend collections
 * such as `gate_passes`, `beach_passes`, `entry_passes`, `identities` and the community record.
 * The helpers `drawer`, `nextOf`, `pick` and `pickDate` stand in for user taps, and `waitUntil`
 * polls for work the screens finish later. Seeded pass ids come from the static counter `made`,
 * which `firstIds` resets before each test.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnolio.main.activities.AddEntryPass;
import com.garnolio.main.activities.CreateBeachInvitation;
import com.garnolio.main.activities.CreateGatePass;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.ManageBeachPasses;
import com.garnolio.main.activities.ManageEntryPasses;
import com.garnolio.main.activities.ManageVisitors;
import com.garnolio.main.activities.QRCodeScreen;
import com.garnolio.main.fragments.ShareQrImageFragment;
import com.garnolio.main.identity.IdentityBadgeDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;


import backend.Backend;

/** Area K: gate, beach and entry passes, their QR codes and sharing, the identity badge and the geofence. */
public class PassesTest extends AppTest {
    /**
     * PALM_GROVE is the `_id` that `community()` looks up. A101 is the unit id that seeded passes
     * carry and that stored passes are checked against.
     */
    static final String PALM_GROVE = "5f1a00000000000000000001", A101 = "5f1a00000000000000001001";

    // ---- create a gate pass ----

    @Test
    public void gatePassFromTheFabMenuShowsItsQrCode() {
        // This route opens the form from the main screen's manage_visitors button, while
        // `openGatePassFromTheList` goes through drawer item 7 instead.
        MainActivity main = loginAsOwner();
        main.findViewById(R.id.manage_visitors).performClick();
        CreateGatePass gate = openGatePassForm();
        ((EditText) gate.findViewById(R.id.visitorName)).setText("Karim Adel");
        ((EditText) gate.findViewById(R.id.remarks)).setText("Brings a parcel");
        // `pick` matches popup items by their string form, so these labels must equal the
        // adapter's items exactly.
        pick(gate.findViewById(R.id.pass_type), "weekly pass");
        pick(gate.findViewById(R.id.units), "A-101");
        // Tomorrow, pushed on one more day if that falls on Calendar.FRIDAY (6).
        Calendar day = dayAhead(1, 6);
        pickDate(gate.findViewById(R.id.startDate), day);
        // The date field shows the picked day in the same yyyy-MM-dd form that `iso` builds from
        // the Calendar's own zone.
        assertEquals(iso(day), ((TextView) gate.findViewById(R.id.startDate)).getText().toString());
        gate.findViewById(R.id.actionButton).performClick();

        QRCodeScreen qr = nextOf(QRCodeScreen.class);
        // Reads the first stored gate pass as the one the form just saved.
        JsonObject pass = backend.list("gate_passes").get(0).getAsJsonObject();
        assertEquals("Karim Adel", pass.getAsJsonObject("invitee").get("name").getAsString());
        assertEquals("weekly pass", pass.getAsJsonObject("invitee").get("pass_type").getAsString());
        // The stored start date is the picked day at midnight UTC, e.g. a pick of 2027-01-05 is
        // kept as "2027-01-05T00:00:00.000Z".
        assertEquals(iso(day) + "T00:00:00.000Z", pass.getAsJsonObject("invitee").get("start_date").getAsString());
        assertEquals("Brings a parcel", pass.get("remarks").getAsString());
        // The QR url ends in /qr/<new pass id>.png, which ties the screen to the record just saved
        // rather than to any other pass.
        assertTrue(qr.getIntent().getStringExtra("url").endsWith("/qr/" + pass.get("_id").getAsString() + ".png"));
        // The GATE_PASS identifier goes with a visible share button. The identity test passes
        // "identity" and expects that button hidden.
        assertEquals("GATE_PASS", qr.getIntent().getStringExtra("share_activity_identifier"));
        assertTrue(content(qr).getView().findViewById(R.id.actionButton).isShown());
    }

    // A gate pass dated today is generated and stored
    @Test
    public void gatePassDatedTodayIsGenerated() {
        // Gson's `add` replaces any seeded `gate_passSchedule` with an empty array, so the
        // schedule holds no per-weekday entries.
        community().add("gate_passSchedule", new JsonArray());
        // the form counts the picked day in the device's zone
        inUtc(() -> {
            CreateGatePass gate = openGatePassFromTheList(loginAsOwner());
            ((EditText) gate.findViewById(R.id.visitorName)).setText("Karim Adel");
            pick(gate.findViewById(R.id.pass_type), "one day pass");
            pick(gate.findViewById(R.id.units), "A-101");
            // No weekday skip here: the pick is today exactly as the clock gives it inside the
            // block.
            Calendar today = Calendar.getInstance();
            pickDate(gate.findViewById(R.id.startDate), today);
            gate.findViewById(R.id.actionButton).performClick();
            nextOf(QRCodeScreen.class);
            JsonObject pass = backend.list("gate_passes").get(0).getAsJsonObject();
            // Both sides use `today` created inside the block, so the expected yyyy-MM-dd and the
            // stored day come from the same zone setting.
            assertEquals(iso(today) + "T00:00:00.000Z", pass.getAsJsonObject("invitee").get("start_date").getAsString());
        });
    }

    /**
     * Checks two refusals in turn: a date tap before any unit is chosen, then a submit with a name
     * made only of spaces.
     */
    @Test
    public void gatePassFormRefusesMissingDataAndADateBeforeTheUnit() {
        CreateGatePass gate = openGatePassFromTheList(loginAsOwner());
        // No unit has been picked yet, so the date tap only raises the unit-not-selected toast.
        gate.findViewById(R.id.startDate).performClick();
        assertEquals(gate.getString(R.string.gate_pass_unitNotSelectedError), ShadowToast.getTextOfLatestToast());

        pick(gate.findViewById(R.id.pass_type), "one day pass");
        pick(gate.findViewById(R.id.units), "A-101");
        pickDate(gate.findViewById(R.id.startDate), dayAhead(1, 6));
        ((EditText) gate.findViewById(R.id.visitorName)).setText("   ");
        gate.findViewById(R.id.actionButton).performClick();
        assertEquals(gate.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());
        // An always-true wait passes through `waitUntil` once before the store is checked, and the
        // store must still hold no gate pass.
        waitUntil("a moment", () -> true);
        assertEquals(0, backend.list("gate_passes").size());
    }

    @Test
    public void gatePassWindowBlocksTheScheduledDayAndStopsAtTheMaxDays() {
        // A weekday offset of 0 never matches Calendar.DAY_OF_WEEK, whose values run 1 to 7, so
        // this is simply tomorrow.
        Calendar blocked = dayAhead(1, 0);
        // Blocks exactly that weekday, so the date picked next falls on a closed day.
        community().add("gate_passSchedule", weekBlocking(blocked));
        community().addProperty("gp_maxDays", 30);
        CreateGatePass gate = openGatePassFromTheList(loginAsOwner());
        pick(gate.findViewById(R.id.units), "A-101");
        pickDate(gate.findViewById(R.id.startDate), blocked);
        // A refused day leaves the field empty and raises the invalid-day toast.
        assertEquals("", ((TextView) gate.findViewById(R.id.startDate)).getText().toString());
        assertEquals(gate.getString(R.string.create_pass_invalide_selected_day), ShadowToast.getTextOfLatestToast());

        // The latest dialog is still the picker that `pickDate` opened, and its max date is read
        // from it.
        long max = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
        // 30 × 24 × 3600 = 2,592,000 fits an int, and the final `1000L` makes the product a long:
        // 2,592,000,000 ms ahead of now.
        long thirtyDays = System.currentTimeMillis() + 30 * 24 * 3600 * 1000L;
        // One minute of slack allows for the time between the form setting its limit and this line
        // reading the clock.
        assertTrue("max date " + max, Math.abs(max - thirtyDays) < 60_000);
    }

    @Test
    public void unitWithoutAnIdentityBadgeCannotMakePasses() {
        // Drops the first identity record, the one `identity()` reads, so the unit picked next has
        // no badge behind it.
        backend.list("identities").remove(0);
        CreateGatePass gate = openGatePassFromTheList(loginAsOwner());
        pick(gate.findViewById(R.id.units), "A-101");
        // The badge check ends after the pick, so the test waits for a dialog that is showing and
        // holds a message_textview.
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_textview) != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(gate.getString(R.string.createGate_warning_message),
                ((TextView) warning.findViewById(R.id.message_textview)).getText().toString());
        // The submit button stays disabled while the warning is up.
        assertFalse(gate.findViewById(R.id.actionButton).isEnabled());
        warning.findViewById(R.id.close_button).performClick();
        // Closing the warning finishes the form itself, not only the dialog.
        assertTrue(gate.isFinishing());
    }

    // ---- geofence ----

    @Test
    public void geofenceTurnsAwayAFixOutsideTheCommunityAndLetsOneInside() {
        // ORs bit 25 (33,554,432) into the settings mask. 2113929215 has that bit clear, so the
        // stored value is 2147483647.
        community().addProperty("community_settings", 2113929215 | (1 << 25));
        // Location permissions and enabled GPS and network providers must be in place before
        // login, or the form would never get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = loginAsOwner();

        // 300 m from the community's point (radius 500 m): the form, untouchable until the fix came, is let in
        main.findViewById(R.id.manage_visitors).performClick();
        CreateGatePass near = openGatePassForm();
        // Until a fix arrives the form window carries FLAG_NOT_TOUCHABLE, so taps cannot reach it.
        assertTrue(untouchable(near));
        // 0.0027° of latitude is about 0.0027 × 111,000 m ≈ 300 m north of the point, with the
        // longitude unchanged.
        shadowOf(locations).simulateLocation(fix(30.0444 + 0.0027, 31.2357));
        // The simulated fix is delivered on the main looper, so it must be idled before the window
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(untouchable(near));
        // Inside the radius, no alert dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // 5 km away: the out-of-range dialog, whose OK goes back to the main screen
        main.findViewById(R.id.manage_visitors).performClick();
        openGatePassForm();
        // 0.045° of latitude is about 0.045 × 111,000 m ≈ 5 km, well past the 500 m radius.
        shadowOf(locations).simulateLocation(fix(30.0444 + 0.045, 31.2357));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog outside = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.geo_location_oustide_boundries_error_message), shadowOf(outside).getMessage().toString());
        // The OK button of the out-of-range alert starts MainActivity, which the next started
        // intent confirms.
        outside.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    // ---- list and cancel gate passes ----

    @Test
    public void gatePassesListedFromTheDrawerAndAnUnusedOneCancelled() {
        ListView list = twoGatePassesListed();
        // Rows follow the seeded order here because both passes are unused and the earlier day was
        // seeded first.
        assertEquals("Karim Adel", text(list, 0, R.id.name));
        assertEquals("weekly pass", text(list, 0, R.id.pass_type));
        assertEquals("Mona Said", text(list, 1, R.id.name));

        // The shared helper checks both the server's list and the on-screen rows after removal.
        removeTheSecondGatePass(list);
    }

    // A visitor pass removed while the access token has expired is gone from the server and the list
    @Test
    public void gatePassRemovedWithAnExpiredToken() {
        ListView list = twoGatePassesListed();
        // Expiring the current token makes the delete request meet a rejected token first. The
        // same helper must still see the pass gone, so removal has to get through once a new token
        // is in place.
        backend.expire(com.garnolio.main.prefs.UserPrefs.getAccessToken());
        removeTheSecondGatePass(list);
    }

    /** Two unused gate passes, listed from the drawer. */
    private static ListView twoGatePassesListed() {
        // Both passes are unused (0) and get the ids ending e000 and e001, since `made` is reset
        // before each test.
        gatePass("Karim Adel", "weekly pass", "2027-01-05", 0);
        gatePass("Mona Said", "one day pass", "2027-01-07", 0);
        // Drawer position 7 opens ManageVisitors. `drawer`'s generic return type casts the started
        // activity to whatever the caller assigns it to.
        ManageVisitors visitors = drawer(loginAsOwner(), 7);
        ListView list = visitors.findViewById(R.id.invitee_list);
        // The list loads after the screen opens, so the test waits until the adapter exists and
        // holds both rows.
        waitUntil("the passes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** Removes the second pass and sees it gone from the server and the list. */
    private static void removeTheSecondGatePass(ListView list) {
        // Row 1 is Mona Said. Removal asks for confirmation in an AlertDialog before anything is
        // sent.
        row(list, 1).findViewById(R.id.removeInvitation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posts, before the wait for one
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the pass removed", () -> list.getAdapter().getCount() == 1);
        // The server list shrinks to one, and the remaining row is the unused pass that was not
        // touched.
        assertEquals(1, backend.list("gate_passes").size());
        assertEquals("Karim Adel", text(list, 0, R.id.name));
    }

    @Test
    public void usedGatePassCannotBeCancelled() {
        // `used` = 1 marks the pass as already used.
        gatePass("Karim Adel", "weekly pass", "2027-01-05", 1);
        ManageVisitors visitors = drawer(loginAsOwner(), 7);
        ListView list = visitors.findViewById(R.id.invitee_list);
        waitUntil("the passes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        row(list, 0).findViewById(R.id.removeInvitation).performClick();
        // A used pass gets an error dialog instead of a confirmation, and the stored record stays.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(visitors.getString(R.string.manage_gate_delete_error), shadowOf(error).getMessage().toString());
        assertEquals(1, backend.list("gate_passes").size());
    }

    @Test
    public void emptyGatePassListSaysSo() {
        ManageVisitors visitors = drawer(loginAsOwner(), 7);
        waitUntil("the empty text", () -> visitors.findViewById(R.id.no_passes).isShown());
        // With no passes, the empty text shows and the list never gets an adapter.
        assertNull(((ListView) visitors.findViewById(R.id.invitee_list)).getAdapter());
    }

    // ---- show and share a pass's QR code ----

    @Test
    public void gatePassQrCodeIsDownloadedAndSharedThroughTheFileProvider() throws Exception {
        // With `made` reset, this pass takes the first id, 5f1a0000000000000007e000, which the url
        // below checks.
        gatePass("Karim Adel", "weekly pass", "2027-01-05", 0);
        ManageVisitors visitors = drawer(loginAsOwner(), 7);
        ListView list = visitors.findViewById(R.id.invitee_list);
        waitUntil("the passes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping a row's item_content, not its remove button, opens that pass's QR screen.
        row(list, 0).findViewById(R.id.item_content).performClick();
        QRCodeScreen qr = nextOf(QRCodeScreen.class);
        assertTrue(qr.getIntent().getStringExtra("url").endsWith("/qr/5f1a0000000000000007e000.png"));
        ImageView image = content(qr).getView().findViewById(R.id.full_image);
        // The image starts as the placeholder drawable. The test waits until its bitmap comes from
        // anything other than R.drawable.placeholder, meaning the QR image has arrived.
        waitUntil("the QR image, not the placeholder",
                () -> shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.placeholder);

        // Storage and camera permissions are granted only now, after display, so the share step is
        // the part that needs them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShareQrImageFragment share = (ShareQrImageFragment) content(qr);
        share.getView().findViewById(R.id.actionButton).performClick();
        // Sharing saves the image first, so the chooser intent is waited for rather than expected
        // at once.
        waitUntil("the chooser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri must come from the app's FileProvider authority, not be a raw file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garnolio.main.provider", uri.getAuthority());
        // The shared file sits in the "Lyve" folder of external storage under the Uri's last path
        // segment, and must be non-empty.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "Lyve"), uri.getLastPathSegment());
        assertTrue(saved.getPath(), saved.length() > 0);
    }

    @Test
    public void identityQrCodeHasNoShareButtonAndBackFollowsTheIdentifier() {
        loginAsOwner();
        // Built directly rather than opened from a list. Only the identifier and a url are
        // supplied.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeScreen.class)
                .putExtra("share_activity_identifier", "identity").putExtra("url", "qr.png");
        QRCodeScreen qr = org.robolectric.Robolectric.buildActivity(QRCodeScreen.class, intent).setup().get();
        // The "identity" identifier hides the share button.
        assertFalse(content(qr).getView().findViewById(R.id.actionButton).isShown());
        // Back from an identity QR screen starts MainActivity.
        qr.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- create a beach pass ----

    @Test
    public void beachPassFromTheBeachListShowsItsQrCode() {
        // Drawer position 8 opens ManageBeachPasses. The empty text showing means the initial load
        // has finished.
        ManageBeachPasses beach = drawer(loginAsOwner(), 8);
        waitUntil("the empty text", () -> beach.findViewById(R.id.no_passes).isShown());
        beach.findViewById(R.id.add_visitor).performClick();
        CreateBeachInvitation create = nextOf(CreateBeachInvitation.class);
        ((EditText) create.findViewById(R.id.visitor_name)).setText("Hana Ali");
        pick(create.findViewById(R.id.units), "A-101");
        // Picking a unit starts the badge check. Submit is enabled and the progress bar hidden
        // only once it ends.
        waitUntil("the badge check", () -> create.findViewById(R.id.actionButton).isEnabled()
                && !create.findViewById(R.id.progressBar).isShown());
        // Two days ahead, with no weekday skipped.
        Calendar day = dayAhead(2, 0);
        pickDate(create.findViewById(R.id.startDate), day);
        create.findViewById(R.id.actionButton).performClick();

        QRCodeScreen qr = nextOf(QRCodeScreen.class);
        JsonObject pass = backend.list("beach_passes").get(0).getAsJsonObject();
        assertEquals("Hana Ali", pass.getAsJsonObject("invitee").get("name").getAsString());
        assertEquals(A101, pass.get("unit_id").getAsString());
        // Only the first 10 characters of the stored date are compared, so the time part does not
        // matter.
        assertEquals(iso(day), pass.get("date").getAsString().substring(0, 10));
        assertEquals("beach_pass", qr.getIntent().getStringExtra("share_activity_identifier"));
        assertTrue(qr.getIntent().getStringExtra("url").endsWith("/qr/" + pass.get("_id").getAsString() + ".png"));
    }

    /**
     * Checks a blocked weekday first, then a day already holding five passes.
     */
    @Test
    public void beachPassRefusedPastTheDailyLimitAndOnABlockedDay() {
        Calendar day = dayAhead(3, 0);
        // Five unused passes for one day three days ahead, with ids e000 to e004.
        for (int i = 0; i < 5; i++) beachPass("Guest " + i, iso(day) + "T10:00:00.000Z", false);
        Calendar blocked = dayAhead(1, 0);
        community().add("beach_passSchedule", weekBlocking(blocked));
        ManageBeachPasses beach = drawer(loginAsOwner(), 8);
        beach.findViewById(R.id.add_visitor).performClick();
        CreateBeachInvitation create = nextOf(CreateBeachInvitation.class);
        ((EditText) create.findViewById(R.id.visitor_name)).setText("Hana Ali");

        // A blocked day leaves the field empty, so the submit that follows is refused as missing
        // data.
        pickDate(create.findViewById(R.id.startDate), blocked);
        assertEquals("", ((TextView) create.findViewById(R.id.startDate)).getText().toString());
        create.findViewById(R.id.actionButton).performClick();
        assertEquals(create.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());

        // This day is open in the schedule and gets past the date check. The refusal comes at
        // submit with the limit toast, and the store still holds five.
        pickDate(create.findViewById(R.id.startDate), day);
        create.findViewById(R.id.actionButton).performClick();
        waitUntil("the limit toast", () -> create.getString(R.string.limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, backend.list("beach_passes").size());
    }

    @Test
    public void beachPassBadgeCheckRetriesAfterTheTokenIsRefreshed() {
        ManageBeachPasses beach = drawer(loginAsOwner(), 8);
        beach.findViewById(R.id.add_visitor).performClick();
        CreateBeachInvitation create = nextOf(CreateBeachInvitation.class);
        // The token expires after the form opens but before the unit is picked, so the badge
        // check's request is the one that meets it.
        backend.expire(com.garnolio.main.prefs.UserPrefs.getAccessToken());
        pick(create.findViewById(R.id.units), "A-101");
        // The submit button enabling shows that the check completed after the retry.
        waitUntil("the badge check", () -> create.findViewById(R.id.actionButton).isEnabled());
        // The access token now held is one of the owner's tokens on the backend, so a fresh token
        // replaced the expired one.
        assertTrue(backend.tokensOf(OWNER_ID).contains(com.garnolio.main.prefs.UserPrefs.getAccessToken()));
        assertEquals(0, backend.list("beach_passes").size());
    }

    // ---- list and remove beach passes ----

    @Test
    public void beachPassesListedNewestFirstAndOneRemoved() {
        // Seeded out of date order, with Salma's pass marked used, to test both the sort and the
        // used-pass refusal.
        beachPass("Hana Ali", "2027-01-05T10:00:00.000Z", false);
        beachPass("Omar Nabil", "2027-01-09T10:00:00.000Z", false);
        beachPass("Salma Fawzy", "2027-01-07T10:00:00.000Z", true);
        ManageBeachPasses beach = drawer(loginAsOwner(), 8);
        ListView list = beach.findViewById(R.id.invitee_list);
        waitUntil("the passes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Newest date first: 2027-01-09, then 01-07, then 01-05.
        assertEquals("Omar Nabil", text(list, 0, R.id.name));
        assertEquals("Salma Fawzy", text(list, 1, R.id.name));
        assertEquals("Hana Ali", text(list, 2, R.id.name));
        assertEquals("A-101", text(list, 0, R.id.unit_name));

        // Row 1 is Salma's used pass. It is refused with a toast and no confirmation dialog.
        row(list, 1).findViewById(R.id.removeInvitation).performClick();
        assertEquals(beach.getString(R.string.pass_used_error), ShadowToast.getTextOfLatestToast());

        // Row 0 is Omar's unused pass, removed after confirming.
        row(list, 0).findViewById(R.id.removeInvitation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the pass removed", () -> list.getAdapter().getCount() == 2);
        assertEquals(2, backend.list("beach_passes").size());
        for (JsonElement e : backend.list("beach_passes"))
            assertNotEquals("Omar Nabil", e.getAsJsonObject().getAsJsonObject("invitee").get("name").getAsString());
        // After removal Salma's pass moves up to the top row.
        assertEquals("Salma Fawzy", text(list, 0, R.id.name));

        // A beach pass row opens the QR screen with the beach_pass identifier.
        row(list, 0).findViewById(R.id.item_content).performClick();
        QRCodeScreen qr = nextOf(QRCodeScreen.class);
        assertEquals("beach_pass", qr.getIntent().getStringExtra("share_activity_identifier"));
    }

    // ---- entry passes ----

    @Test
    public void entryPassesListedAddedAndRemoved() {
        // Ids e000 (Gas company) and e001 (Internet provider). The list shows the later date
        // first.
        entryPass("Gas company", "2027-01-03", 0);
        entryPass("Internet provider", "2027-01-06", 0);
        // Drawer position 9 opens ManageEntryPasses.
        ManageEntryPasses entries = drawer(loginAsOwner(), 9);
        ListView list = entries.findViewById(R.id.invitee_list);
        waitUntil("the passes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Internet provider", text(list, 0, R.id.name));
        assertEquals("Gas company", text(list, 1, R.id.name));

        entries.findViewById(R.id.add_visitor).performClick();
        AddEntryPass add = nextOf(AddEntryPass.class);
        ((EditText) add.findViewById(R.id.utilityProvider)).setText("Water meter reader");
        ((EditText) add.findViewById(R.id.remarks)).setText("Morning");
        Calendar day = dayAhead(2, 0);
        pickDate(add.findViewById(R.id.requestDate), day);
        // A saved entry pass finishes the form, so the test waits for isFinishing before reading
        // the store.
        add.findViewById(R.id.actionButton).performClick();
        waitUntil("the form closed", add::isFinishing);
        // The new record is appended after the two seeded ones, at index 2.
        JsonObject made = backend.list("entry_passes").get(2).getAsJsonObject();
        assertEquals("Water meter reader", made.getAsJsonObject("invitee").get("name").getAsString());
        assertEquals(iso(day) + "T00:00:00.000Z", made.getAsJsonObject("invitee").get("start_date").getAsString());
        // No unit is picked on this form, yet the record carries A101.
        assertEquals(A101, made.get("unit_id").getAsString());

        // Row 1 is still Gas company, because the list was not reloaded after the add. Its id is
        // e000, which the lookup below checks is gone.
        row(list, 1).findViewById(R.id.removeInvitation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the pass removed", () -> list.getAdapter().getCount() == 1);
        assertEquals(2, backend.list("entry_passes").size());
        assertNull(backend.find("entry_passes", "_id", "5f1a0000000000000007e000"));
    }

    @Test
    public void entryPassNeedsAProviderOfTwoLettersAndADate() {
        ManageEntryPasses entries = drawer(loginAsOwner(), 9);
        entries.findViewById(R.id.add_visitor).performClick();
        AddEntryPass add = nextOf(AddEntryPass.class);
        ((EditText) add.findViewById(R.id.utilityProvider)).setText("G");
        pickDate(add.findViewById(R.id.requestDate), dayAhead(1, 0));
        add.findViewById(R.id.actionButton).performClick();
        assertEquals(add.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, backend.list("entry_passes").size());
    }

    // ---- identity badge ----

    @Test
    public void identityBadgeShowsTheUnitsQrCodeAndRefreshesIt() {
        MainActivity main = loginAsOwner();
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 11, 11);
        shadowOf(Looper.getMainLooper()).idle();
        IdentityBadgeDialog badge = (IdentityBadgeDialog) main.getSupportFragmentManager().findFragmentByTag("identityBadge");
        assertNotNull(badge);
        Dialog dialog = badge.getDialog();
        // The badge fills in after loading, signalled by the unit name text.
        waitUntil("the badge", () -> "A-101".equals(((TextView) dialog.findViewById(R.id.unitName)).getText().toString()));
        assertEquals("Omar Hassan", ((TextView) dialog.findViewById(R.id.userName)).getText().toString());
        Object firstQr = ((ImageView) dialog.findViewById(R.id.qrImage)).getDrawable();
        assertNotNull(firstQr);
        // The seeded qr_content is kept so that a change on the backend can be detected after the
        // refresh.
        String seeded = identity().get("qr_content").getAsString();

        // Advancing the main looper clock by 12 s runs the countdown's posted ticks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // 12 s into the 30 s count: 18 on the tick, 17 just after it
        int left = Integer.parseInt(((TextView) dialog.findViewById(R.id.countDown)).getText().toString());
        assertTrue("count down " + left, left == 17 || left == 18);

        // A further 18 s brings the total to the full 30 s. The test then waits until the backend
        // holds a new qr_content and the ImageView has a different drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        waitUntil("the refreshed badge", () -> !seeded.equals(identity().get("qr_content").getAsString())
                && ((ImageView) dialog.findViewById(R.id.qrImage)).getDrawable() != firstQr);
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void identityBadgeListsTheUnitsWhenThereAreSeveral() {
        // Adds a second active unit membership to the owner, along with an identity record for it,
        // so the badge has two units to list.
        JsonObject owner = backend.get("users", OWNER_ID);
        owner.getAsJsonArray("units").add(Backend.obj("unit_id", "5f1a00000000000000001002", "member_type", 2, "status", "active",
                "start_date", "2026-01-01T00:00:00.000Z", "end_date", "2027-12-31T00:00:00.000Z"));
        backend.list("identities").add(Backend.obj("_id", "5f1a0000000000000006a002", "user_id", OWNER_ID,
                "unit_id", "5f1a00000000000000001002", "qr_content", "ID-A102-seed"));
        MainActivity main = loginAsOwner();
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 11, 11);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((IdentityBadgeDialog) main.getSupportFragmentManager().findFragmentByTag("identityBadge")).getDialog();
        android.widget.LinearLayout units = dialog.findViewById(R.id.units);
        // Each unit becomes one child view of the units layout, and its first child is the label.
        waitUntil("the units", () -> units.getChildCount() == 2);
        assertEquals("A-102", ((TextView) ((android.view.ViewGroup) units.getChildAt(1)).getChildAt(0)).getText().toString());
        // Choosing a unit shows the QR container and switches the unit name to that unit.
        units.getChildAt(1).performClick();
        assertTrue(dialog.findViewById(R.id.qrImageContainer).isShown());
        assertEquals("A-102", ((TextView) dialog.findViewById(R.id.unitName)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.qrImage)).getDrawable());
    }

    // ---- helpers ----

    /** Taps drawer item n (ListView position n: the header view is position 0) and returns the screen it opens. */
    private static <T extends android.app.Activity> T drawer(MainActivity main, int item) {
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, item, item);
        // The caller's assignment fixes T. If the started activity is of another type, the cast
        // fails with ClassCastException.
        return next();
    }

    /**
     * Drawer position 7, then the list's add button, then a wait for the form's pass types.
     */
    private static CreateGatePass openGatePassFromTheList(MainActivity main) {
        ManageVisitors visitors = drawer(main, 7);
        visitors.findViewById(R.id.add_visitor).performClick();
        return openGatePassForm();
    }

    /** The gate pass form, once its pass types have come (the submit button is enabled then). */
    private static CreateGatePass openGatePassForm() {
        CreateGatePass gate = nextOf(CreateGatePass.class);
        // The submit button is enabled only once the pass types have loaded, so tests can fill the
        // form right after this returns.
        waitUntil("the pass types", () -> gate.findViewById(R.id.actionButton).isEnabled());
        return gate;
    }

    /**
     * Waits until the next started intent names the expected activity, using a peek that does not
     * take it off the queue, then returns the activity from `next()`.
     */
    private static <T extends android.app.Activity> T nextOf(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return next();
    }

    /** Taps a field that opens a popup list and picks the item with this text. */
    private static void pick(View field, String text) {
        // The click opens a popup whose content view is a ListView. The latest popup window is
        // assumed to be that one.
        field.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                // Clicks with a freshly built row view at the matching position, then idles so the
                // selection's listeners run.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                waitUntil("the answer", () -> true);
                return;
            }
        // No item matched, so the test fails with the missing label.
        throw new AssertionError(text + " is not in the list");
    }

    /** Taps a date field and sets the day in the date picker it opens. */
    private static void pickDate(View field, Calendar day) {
        field.performClick();
        // The tap must have opened a DatePickerDialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, the same as DatePicker's, so the fields pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A day some days ahead, moved on past the weekday given (Calendar.DAY_OF_WEEK; 0 for none). */
    private static Calendar dayAhead(int days, int notOn) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Moves on at most one day. For example, with notOn = 6 a Friday becomes Saturday, and a
        // notOn of 0 never matches.
        if (c.get(Calendar.DAY_OF_WEEK) == notOn) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    private static String iso(Calendar day) {
        // Locale.US keeps the digits ASCII, and the Calendar's own zone keeps the formatted day
        // equal to its fields.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(day.getTimeZone());
        return f.format(day.getTime());
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter instead of reading an on-screen child. Clicks on
        // it run the listeners the adapter binds.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** A pass schedule: every weekday allowed ("1") but the given day's ("-1"). */
    private static JsonArray weekBlocking(Calendar day) {
        // Weekday keys are "1" to "7" as in Calendar.DAY_OF_WEEK, with Sunday = 1. For a Tuesday
        // the entry for day "3" gets "-1" and the rest "1".
        JsonArray week = new JsonArray();
        for (int d = 1; d <= 7; d++)
            week.add(Backend.obj("day", String.valueOf(d), "value", d == day.get(Calendar.DAY_OF_WEEK) ? "-1" : "1"));
        return week;
    }

    private static JsonObject community() {
        // Tests edit the returned object in place and rely on the screens seeing those edits.
        return backend.get("communities", PALM_GROVE);
    }

    private static JsonObject identity() {
        // The first identity record, the one `unitWithoutAnIdentityBadgeCannotMakePasses` removes.
        return backend.list("identities").get(0).getAsJsonObject();
    }

    /**
     * Count of ids handed out in the current test. It is static, so `firstIds` must reset it
     * before each test for ids to start at e000.
     */
    private static int made;

    @org.junit.Before
    public void firstIds() {
        made = 0;
    }

    private static String id() {
        // Appends the counter as three lowercase hex digits: 0 gives …7e000 and 10 gives …7e00a.
        return String.format("5f1a0000000000000007e%03x", made++);
    }

    /** A gate pass of the owner for A-101, as the backend keeps one. */
    private static void gatePass(String name, String type, String day, int used) {
        // The pass keeps `used` as an int, so 0 is unused and 1 is used, with an empty remarks
        // field.
        String id = id();
        backend.list("gate_passes").add(Backend.obj("_id", id, "user_id", OWNER_ID, "unit_id", A101, "unit_name", "A-101",
                "used", used, "remarks", "",
                "invitee", Backend.obj("name", name, "pass_type", type, "start_date", day + "T00:00:00.000Z")));
    }

    private static void beachPass(String name, String date, boolean used) {
        // The code is "C" plus the id from index 20 on. Both `uses` and `used` follow the one
        // flag.
        String id = id();
        backend.list("beach_passes").add(Backend.obj("_id", id, "user_id", OWNER_ID, "unit_id", A101,
                "unit", Backend.obj("unit_id", A101, "unit_name", "A-101"), "invitee", Backend.obj("name", name),
                "uses", used ? 1 : 0, "used", used, "code", "C" + id.substring(20), "date", date, "type", "beach"));
    }

    private static void entryPass(String name, String day, int used) {
        // The same record layout as a gate pass, but with no pass_type on the invitee.
        backend.list("entry_passes").add(Backend.obj("_id", id(), "user_id", OWNER_ID, "unit_id", A101, "unit_name", "A-101",
                "used", used, "remarks", "", "invitee", Backend.obj("name", name, "start_date", day + "T00:00:00.000Z")));
    }

    private static boolean untouchable(android.app.Activity a) {
        // Reads the window's current flags. A set FLAG_NOT_TOUCHABLE means taps do not reach the
        // activity.
        return (a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }

    private static Location fix(double lat, double lng) {
        // A GPS fix with 5 m accuracy, stamped with the current wall-clock time and elapsed
        // realtime, the fields a Location needs to count as complete.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
