/*
 * Drives the app's community, unit, address, map-pin and property screens through Robolectric
 * against the seeded backend, then checks both what the screens and UserPrefs hold and what the
 * backend stored. Each test logs in with AppTest's helpers and taps the views a user would. It
 * uses waitUntil or waitForCalls to let network answers reach the main looper, and next() to start
 * each screen the app asked for. MapRenderer is swapped into the maps library's creator cache so
 * that map fragments work. A test installs it only when it needs it, and removeMapRenderer clears
 * it after every test. The private helpers below reach the switcher, popups, the address editor
 * and the delivery details the same way a user would.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garnolio.main.activities.AddCommunityScreen;
import com.garnolio.main.activities.AddPropertyScreen;
import com.garnolio.main.activities.AddUnitLocationActivity;
import com.garnolio.main.activities.BuyProperty;
import com.garnolio.main.activities.CartScreen;
import com.garnolio.main.activities.ChangeAddressScreen;
import com.garnolio.main.activities.EditProfileScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.ManageCommunitiesScreen;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.activities.OrderDetailsScreen;
import com.garnolio.main.activities.ProfileScreen;
import com.garnolio.main.activities.RequestSellProperty;
import com.garnolio.main.activities.VerifyCommunityScreen;
import com.garnolio.main.fragments.ShopTabFragment;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.state.AppState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

/** Communities, units and property: switch, join, verify, my communities, add a unit, the address, the map pin, buy/sell. */
public class CommunitiesTest extends AppTest {
    /**
     * Seeded community ids. The tests compare them with UserPrefs and with backend records shown
     * beside these names, so they must match the backend's seed.
     */
    private static final String PALM_GROVE = "5f1a00000000000000000001", CEDAR_HEIGHTS = "5f1a00000000000000000002";
    /**
     * Seeded unit ids, read with backend.get("units", ...) and used as the unit_id of the owner's
     * unit links.
     */
    private static final String A101 = "5f1a00000000000000001001", A102 = "5f1a00000000000000001002";

    // ---- switch community ----

    @Test
    public void switchingToAnotherCommunityFromTheDrawerReloadsTheSession() {
        // The seeded owner is a member of both communities, so the switcher offers two rows.
        MainActivity main = loginAsOwner();
        // openSwitcher makes the drawer's header row, taps its community view and returns the list
        // inside the popup that shows.
        ListView switcher = openSwitcher(main);
        assertEquals(Arrays.asList("Palm Grove", "Cedar Heights"), names(switcher, R.id.community));
        // The membership keeps its seeded status here. The pending and other-status tests below
        // show the tap's other two branches: verification and my communities.
        tap(switcher, 1, R.id.item_content);
        // The switch is a network call, so this waits for the app to start a screen instead of
        // idling the looper once.
        waitUntil("the main screen again", () -> started() != null);
        assertTrue(next() instanceof MainActivity);
        assertEquals("Cedar Heights", UserPrefs.getCommunityName());
        assertEquals(CEDAR_HEIGHTS, UserPrefs.getCommunityId());
        assertEquals("H-12", UserPrefs.getProperty());
        // The switch is also stored on the backend's user record, not only in UserPrefs.
        assertEquals(CEDAR_HEIGHTS, Backend.str(backend.get("users", OWNER_ID), "community_id"));
    }

    @Test
    public void aNotificationFromTheOtherCommunitySwitchesToItThenShowsThePost() {
        // Adds a notification for the owner whose comm_id is the other community. Together with
        // the seeded notifications, the list then holds the four items waited for below.
        backend.list("notifications").add(Backend.obj("_id", Backend.newId(), "user_id", OWNER_ID,
                "sender", Backend.obj("uid", "5f1a00000000000000010002", "name", "Laila Farouk"),
                "notification", "Laila Farouk invites you to Chess night", "action", "event",
                "post_id", "67590003000000000000e003", "comm_id", CEDAR_HEIGHTS, "comm_name", "Cedar Heights",
                "index", 4, "seen", false, "n_type", "event"));
        MainActivity main = loginAsOwner();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(4);
        // Tab 4 of the bottom bar shows NotificationsFragment in R.id.content.
        waitUntil("the notifications tab", () -> content(main) instanceof com.garnolio.main.fragments.NotificationsFragment);
        RecyclerView list = content(main).getView().findViewById(R.id.notificationsRecyclerView);
        // The adapter is set before the answer arrives, so the count is checked as well.
        waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Unlike rows(), the height is EXACTLY 20000, so all four rows are laid out and
        // findViewHolderForAdapterPosition finds a holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The order of the rows is not asserted, so the row is found by its text.
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (withText(row, "Laila Farouk invites you to Chess night") != null) row.findViewById(R.id.notification_item).performClick();
        }
        // The tap starts the details screen first. The switch to the post's community comes after,
        // so it is waited for separately.
        Activity details = next();
        waitUntil("the switch", () -> CEDAR_HEIGHTS.equals(UserPrefs.getCommunityId()));
        assertEquals("Cedar Heights", UserPrefs.getCommunityName());
        assertEquals(CEDAR_HEIGHTS, Backend.str(backend.get("users", OWNER_ID), "community_id"));
        // about a second later the screen loads the post under the new community
        waitUntil("the post", () -> texts(details).contains("Bring your board"));
    }

    // ---- join a community, verify its code ----

    @Test
    public void joiningACommunityWaitsForItsCodeWhichThenAddsIt() {
        // The local login helper is used because loginAsOwner is fixed to the owner. The resident
        // starts with a single membership.
        MainActivity main = login("resident@example.com", "resident-pass-2");
        // Item 1 is counted below the drawer's header, and its row holds the register-community
        // control.
        drawerRow(main, 1).findViewById(R.id.register_community_layout).performClick();
        AddCommunityScreen add = next();
        // The progress bar hides once the districts have loaded. Tapping the district field
        // earlier would find nothing to pick.
        waitUntil("the districts", () -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        add.findViewById(R.id.communityDistricts).performClick();
        ListView districts = popupList();
        assertEquals(Arrays.asList("North District", "Lake District", "Hill District"), items(districts));
        // Position 2 is Hill District. Its only community, Cedar Heights, is picked next.
        districts.performItemClick(null, 2, 2);
        add.findViewById(R.id.communityName).performClick();
        ListView communities = popupList();
        assertEquals(Arrays.asList("Cedar Heights"), items(communities));
        communities.performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.unitName)).setText("H-14");
        add.findViewById(R.id.actionButton).performClick();
        waitUntil("the verification screen", () -> started() != null);
        // The screen that opens after a join is verification, not the main screen.
        VerifyCommunityScreen verify = next();

        JsonObject resident = backend.find("users", "email", "resident@example.com");
        // The membership already exists with status "0" before any code is entered.
        assertEquals("0", Backend.str(membership(resident, CEDAR_HEIGHTS), "status"));
        JsonObject invitation = null;
        // The invitation is found by email. If several match, the last one is kept.
        for (JsonElement e : backend.list("invitations"))
            if ("resident@example.com".equals(Backend.str(e.getAsJsonObject(), "email"))) invitation = e.getAsJsonObject();
        assertNotNull(invitation);

        ((EditText) verify.findViewById(R.id.invite_code)).setText(Backend.str(invitation, "code"));
        // Sends the code that the backend generated for that invitation.
        verify.findViewById(R.id.actionButton).performClick();
        waitUntil("the main screen", () -> started() != null);
        assertTrue(next() instanceof MainActivity);
        // The three prefs are comma-joined lists in the same order. "1,1" means both memberships
        // are now active.
        assertEquals("Palm Grove,Cedar Heights", UserPrefs.getCommunitiesList());
        assertEquals(PALM_GROVE + "," + CEDAR_HEIGHTS, UserPrefs.getCommunitiesListIds());
        assertEquals("1,1", UserPrefs.getCommunitiesStates());
        assertEquals("1", Backend.str(membership(resident, CEDAR_HEIGHTS), "status"));
        String unitId = Backend.str(invitation, "unit_id");
        assertEquals("H-14", Backend.str(backend.get("units", unitId), "unit_name"));
        // The unit named in the form was created, and the resident's link to it is active.
        assertEquals("active", Backend.str(unitLink(resident, unitId), "status"));
    }

    @Test
    public void theJoinFormRefusesMissingChoicesAndAKnownCommunity() {
        MainActivity main = loginAsOwner();
        drawerRow(main, 1).findViewById(R.id.register_community_layout).performClick();
        AddCommunityScreen add = next();
        waitUntil("the districts", () -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Tapping the community field with no district chosen sets an error on its layout instead
        // of opening a popup.
        add.findViewById(R.id.communityName).performClick();
        assertEquals(add.getString(R.string.reg_select_community_location_error),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) add.findViewById(R.id.etCommunitiesLayout)).getError()));
        // With no community chosen, the form is refused locally with a toast.
        add.findViewById(R.id.actionButton).performClick();
        assertEquals(add.getString(R.string.select_comm), ShadowToast.getTextOfLatestToast());

        // Picks the first district and its first community. With no unit typed, the form refuses
        // again and starts nothing.
        add.findViewById(R.id.communityDistricts).performClick();
        popupList().performItemClick(null, 0, 0);
        add.findViewById(R.id.communityName).performClick();
        popupList().performItemClick(null, 0, 0);
        add.findViewById(R.id.actionButton).performClick();
        assertEquals(add.getString(R.string.add_community_unit_error), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // already a member of Palm Grove: the backend says so and the app goes back to the main screen
        ((EditText) add.findViewById(R.id.unitName)).setText("A-101");
        // The owner is already a member of Palm Grove. The backend refuses, and the app returns to
        // the main screen with the account_exists toast.
        add.findViewById(R.id.actionButton).performClick();
        waitUntil("the main screen", () -> started() != null);
        assertEquals(add.getString(R.string.account_exists), ShadowToast.getTextOfLatestToast());
        // Still two memberships: the refused join added none.
        assertEquals(2, backend.get("users", OWNER_ID).getAsJsonArray("memberships").size());
    }

    @Test
    public void aCommunityPickedInAnEarlierDistrictIsDroppedWithThatDistrict() {
        MainActivity main = login("resident@example.com", "resident-pass-2");
        drawerRow(main, 1).findViewById(R.id.register_community_layout).performClick();
        AddCommunityScreen add = next();
        waitUntil("the districts", () -> add.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Picks Hill District and Cedar Heights, then switches to North District, which has no
        // community. That must drop the earlier choice.
        add.findViewById(R.id.communityDistricts).performClick();
        popupList().performItemClick(null, 2, 2);
        add.findViewById(R.id.communityName).performClick();
        popupList().performItemClick(null, 0, 0);
        // Cedar Heights was picked in Hill District; then North District, and no community in it
        add.findViewById(R.id.communityDistricts).performClick();
        popupList().performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.unitName)).setText("H-14");
        add.findViewById(R.id.actionButton).performClick();
        // Waits for any call the submit might have started, so the checks below cannot pass only
        // because an answer had not arrived yet.
        waitForCalls();
        assertEquals(add.getString(R.string.select_comm), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        JsonObject resident = backend.find("users", "email", "resident@example.com");
        // No membership and no invitation were added, so the stale community was never sent.
        assertEquals(1, resident.getAsJsonArray("memberships").size());
        for (JsonElement e : backend.list("invitations"))
            assertFalse("resident@example.com".equals(Backend.str(e.getAsJsonObject(), "email")));
    }

    @Test
    public void aPendingCommunityInTheSwitcherOpensVerificationWhichRefusesABadCode() {
        // Sets the membership to pending in the backend before login, so the app loads it with
        // status "0".
        membership(backend.get("users", OWNER_ID), CEDAR_HEIGHTS).addProperty("status", "0");
        MainActivity main = loginAsOwner();
        tap(openSwitcher(main), 1, R.id.item_content);
        VerifyCommunityScreen verify = next();
        ((EditText) verify.findViewById(R.id.invite_code)).setText("7");
        // A one-character code is refused on the screen with code_error, before any call.
        verify.findViewById(R.id.actionButton).performClick();
        assertEquals(verify.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

        ((EditText) verify.findViewById(R.id.invite_code)).setText("NOPE42");
        // A well-formed wrong code reaches the backend. The progress bar hides when its answer
        // arrives.
        verify.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> verify.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(started());
        // The membership stays pending, and no screen was started.
        assertEquals("0", Backend.str(membership(backend.get("users", OWNER_ID), CEDAR_HEIGHTS), "status"));
    }

    // ---- my communities ----

    @Test
    public void aCommunityOfAnotherStatusOpensMyCommunities() {
        // A status that is neither pending ("0") nor the seeded one sends the switcher's tap to
        // ManageCommunitiesScreen.
        membership(backend.get("users", OWNER_ID), CEDAR_HEIGHTS).addProperty("status", "2");
        MainActivity main = loginAsOwner();
        tap(openSwitcher(main), 1, R.id.item_content);
        ManageCommunitiesScreen manage = next();
        ListView list = manage.findViewById(R.id.listView);
        waitUntil("the communities", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Palm Grove", "Cedar Heights"), names(list, R.id.nav_title));
        // The verify control is hidden for that community's row, so only pending rows offer
        // verification.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.verify_layout).getVisibility());
        // UserPrefs keep each membership's status, in the same order as the communities list.
        assertEquals("1,2", UserPrefs.getCommunitiesStates());
        // The screen's action button leads to joining another community.
        manage.findViewById(R.id.actionButton).performClick();
        assertTrue(next() instanceof AddCommunityScreen);
    }

    // ---- add a unit ----

    @Test
    public void aUnitAddedFromTheDrawerWaitsForTheCommunity() {
        MainActivity main = loginAsOwner();
        // Item 1's row also holds the add-unit control.
        drawerRow(main, 1).findViewById(R.id.add_unit_layout).performClick();
        AddPropertyScreen add = next();
        ((EditText) add.findViewById(R.id.unitNumber)).setText("B");
        // "B" is refused locally with unit_missing_error. The owner's two seeded unit links are
        // unchanged.
        add.findViewById(R.id.actionButton).performClick();
        assertEquals(add.getString(R.string.unit_missing_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.get("users", OWNER_ID).getAsJsonArray("units").size());

        ((EditText) add.findViewById(R.id.unitNumber)).setText("B-205");
        add.findViewById(R.id.actionButton).performClick();
        // The screen finishes only after the backend has answered the add.
        waitUntil("the screen closes", add::isFinishing);
        assertEquals(add.getString(R.string.unit_added_msg), ShadowToast.getTextOfLatestToast());
        JsonObject unit = backend.find("units", "unit_name", "B-205");
        assertEquals(PALM_GROVE, Backend.str(unit, "community_id"));
        // The new unit belongs to the current community, and the owner's link to it starts as
        // pending.
        assertEquals("pending", Backend.str(unitLink(backend.get("users", OWNER_ID), Backend.str(unit, "_id")), "status"));
    }

    // ---- change the default address ----

    @Test
    public void theDefaultAddressIsChangedFromEditProfile() {
        // Gives the owner an active link to A102, appended after the seeded links.
        backend.get("users", OWNER_ID).getAsJsonArray("units")
                .add(Backend.obj("unit_id", A102, "member_type", 0, "status", "active"));
        ChangeAddressScreen change = openChangeAddress();
        Spinner units = change.findViewById(R.id.unit_spinner);
        // The spinner offers two units, with A-101 first.
        assertEquals(2, units.getAdapter().getCount());
        assertEquals("A-101", units.getAdapter().getItem(0));
        units.setSelection(1);
        // setSelection is applied through the main looper, so the selection is waited for before
        // saving.
        waitUntil("the selection", () -> units.getSelectedItemPosition() == 1);
        change.findViewById(R.id.actionButton).performClick();
        waitUntil("the screen closes", change::isFinishing);
        assertEquals("A-102", UserPrefs.getProperty());
        // The chosen unit's link is now the first of the owner's unit links in the backend.
        JsonElement first = backend.get("users", OWNER_ID).getAsJsonArray("units").get(0);
        assertEquals(A102, Backend.str(first.getAsJsonObject(), "unit_id"));
    }

    @Test
    public void anAddressIsRefusedWithoutAUnit() {
        // Replaces the owner's units with an empty array, so the spinner has nothing to offer.
        backend.get("users", OWNER_ID).add("units", new com.google.gson.JsonArray());
        ChangeAddressScreen change = openChangeAddress();
        change.findViewById(R.id.actionButton).performClick();
        assertEquals(change.getString(R.string.missing_unit), ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(change.isFinishing());
    }

    // ---- pin the unit on a map ----

    @Test
    public void theUnitsLocationIsSentFromTheDeliveryDetails() {
        // Grants location before the picker opens, so it does not ask. The next test covers
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, simulateLocation can deliver a fix to the picker.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<HashMap<String, String>> published = new ArrayList<>();
        // Records every map that AppState.mapSubject publishes, so the last one can be checked.
        AppState.mapSubject.subscribe(published::add);

        AddUnitLocationActivity picker = openPickerFromTheDeliveryDetails();
        // Confirm stays disabled until the picker has a location.
        assertFalse(picker.findViewById(R.id.confirmlocation_button).isEnabled());

        arriveAtTheUnit(locations);
        waitUntil("the location", () -> picker.findViewById(R.id.confirmlocation_button).isEnabled());
        picker.findViewById(R.id.confirmlocation_button).performClick();
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        // OK on the success dialog finishes the picker.
        pressOk();
        assertTrue(picker.isFinishing());

        JsonObject unit = backend.get("units", A101);
        // The coordinates are stored as the strings of the simulated fix: 30.0512 becomes
        // "30.0512".
        assertEquals("30.0512", Backend.str(unit, "latitude"));
        assertEquals("31.2401", Backend.str(unit, "longitude"));
        // The last published map names the unit and carries the same latitude.
        HashMap<String, String> last = published.get(published.size() - 1);
        assertEquals(A101, last.get("unit_id"));
        assertEquals("30.0512", last.get("latitude"));
    }

    // a picker opened without the location permission asks for it, and gets the location once it is granted
    @Test
    public void thePickerGetsTheLocationOnceThePermissionItAskedForIsGranted() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddUnitLocationActivity picker = openPickerFromTheDeliveryDetails();
        // With no permission granted, the picker requested it on opening, and Fine location is
        // among what it asked for.
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Grants the permissions in the shadow application and delivers the result by hand, as the
        // system would after the user allows them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // A condition that always holds just idles the main looper, so work started by the result
        // runs.
        waitUntil("the location request", () -> true);
        // Still disabled: granting starts a location request, but no fix has arrived yet.
        assertFalse(picker.findViewById(R.id.confirmlocation_button).isEnabled());

        arriveAtTheUnit(locations);
        waitUntil("the location", () -> picker.findViewById(R.id.confirmlocation_button).isEnabled());
    }

    /**
     * Reaches the picker the way a user does, through a cart and its delivery details.
     */
    private static AddUnitLocationActivity openPickerFromTheDeliveryDetails() {
        OrderDetailsScreen details = openDeliveryDetails();
        // The add-location row shows when the unit has no stored location. Its edit row, used
        // below, shows when it has one.
        waitUntil("the unit location", () -> details.findViewById(R.id.addlocation_linearlayout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.addlocation_button).performClick();
        return next();
    }

    private static void arriveAtTheUnit(LocationManager locations) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0512);
        here.setLongitude(31.2401);
        // Gives the fix the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void aStoredLocationIsMovedByATapOnTheMapAndConfirmed() {
        // Installed before the picker opens, so that its map fragment is made by this renderer.
        MapRenderer map = MapRenderer.install();
        JsonObject unit = backend.get("units", A101);
        // With coordinates on the unit, the delivery details show the stored location and its edit
        // link.
        unit.addProperty("latitude", "30.05");
        unit.addProperty("longitude", "31.24");
        OrderDetailsScreen details = openDeliveryDetails();
        waitUntil("the unit location", () -> details.findViewById(R.id.locationset_linearlayout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.editlocation_textview).performClick();
        AddUnitLocationActivity picker = next();
        // The picker centres the camera and puts the marker on the stored point.
        assertEquals(new LatLng(30.05, 31.24), map.camera);
        assertEquals(new LatLng(30.05, 31.24), map.marker);

        LatLng tapped = new LatLng(30.0601, 31.2502);
        // Calls the click listener that the picker registered on the map, and the marker follows
        // the tap.
        map.tap(tapped);
        assertEquals(tapped, map.marker);
        picker.findViewById(R.id.confirmlocation_button).performClick();
        // a moved pin asks first
        assertEquals(picker.getString(R.string.merchant_order_details_dialogMessage),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Kept so that the success dialog can be told apart from this confirmation.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        pressOk();
        // The success dialog appears only after the save's answer arrives.
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != confirm);
        pressOk();
        assertTrue(picker.isFinishing());
        assertEquals("30.0601", Backend.str(unit, "latitude"));
        // The saved values are the tapped point, not the stored one.
        assertEquals("31.2502", Backend.str(unit, "longitude"));
    }

    @Test
    public void leavingTheMapWithoutSavingPublishesNoLocation() {
        List<HashMap<String, String>> published = new ArrayList<>();
        AppState.mapSubject.subscribe(published::add);
        loginAsOwner();
        // Built directly with the extras for editing a stored point. Confirm is enabled because a
        // location is already given.
        AddUnitLocationActivity picker = Robolectric.buildActivity(AddUnitLocationActivity.class, new Intent()
                .putExtra("unit_id", A101).putExtra("edit_location", true)
                .putExtra("latitude", "30.05").putExtra("longitude", "31.24")).setup().get();
        assertTrue(picker.findViewById(R.id.confirmlocation_button).isEnabled());
        // Back publishes latitude "-1" and saves nothing, so the unit still has no latitude.
        picker.findViewById(R.id.back).performClick();
        assertEquals("-1", published.get(published.size() - 1).get("latitude"));
        assertNull(Backend.str(backend.get("units", A101), "latitude"));
    }

    // ---- buy a property, sell one (screens nothing starts) ----

    @Test
    public void aPurchaseRequestIsSent() {
        loginAsOwner();
        // Built directly because no screen starts it. The login before it gives the request its
        // user.
        BuyProperty buy = Robolectric.buildActivity(BuyProperty.class).setup().get();
        ((EditText) buy.findViewById(R.id.phone)).setText("+201001234567");
        ((EditText) buy.findViewById(R.id.region)).setText("New Cairo");
        // Compound and other fields are empty, so the form is refused locally and nothing reaches
        // the backend.
        buy.findViewById(R.id.actionButton).performClick();
        assertEquals(buy.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.list("property_requests").size() == 0);

        ((EditText) buy.findViewById(R.id.compound)).setText("Palm Grove");
        Spinner type = buy.findViewById(R.id.unit_type);
        // setSelection takes effect through the main looper, hence the wait.
        type.setSelection(1);
        waitUntil("the unit type", () -> type.getSelectedItemPosition() == 1);
        ((EditText) buy.findViewById(R.id.budget)).setText("3000000");
        ((EditText) buy.findViewById(R.id.contact_time)).setText("Evenings");
        ((EditText) buy.findViewById(R.id.remarks)).setText("Garden view");
        // Clears earlier dialogs, so the wait below can only be met by the dialog this submit
        // shows.
        ShadowDialog.reset();
        buy.findViewById(R.id.actionButton).performClick();
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        JsonObject request = backend.list("property_requests").get(0).getAsJsonObject();
        assertEquals(OWNER_ID, Backend.str(request, "user_id"));
        // The unit type is stored as the text of the chosen array entry, not its position.
        assertEquals(buy.getResources().getStringArray(R.array.unitTypes)[1], Backend.str(request, "unit_type"));
        assertEquals("3000000", Backend.str(request, "budget"));
        assertEquals("New Cairo", Backend.str(request, "region"));
        pressOk();
        // OK on the success dialog starts the main screen.
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void sellingShowsTheTerms() {
        loginAsOwner();
        RequestSellProperty sell = Robolectric.buildActivity(RequestSellProperty.class).setup().get();
        // The terms resource is HTML. Both sides are rendered and trimmed, so only the visible
        // text is compared.
        String terms = android.text.Html.fromHtml(sell.getString(R.string.request_sell_termsAndConditions)).toString().trim();
        assertEquals(terms, ((TextView) sell.findViewById(R.id.hyperlink)).getText().toString().trim());
    }

    // ---- helpers ----

    @After
    public void removeMapRenderer() throws Exception {
        // Runs after every test, so a test that never installed the renderer still leaves the
        // cache cleared.
        MapRenderer.uninstall();
    }

    /**
     * A plain map renderer in place of the one that Google Play services supplies to the served maps library (it is
     * not on a Robolectric device): the library's creator cache is handed one that makes map fragments whose map
     * records its camera and marker, and that a test can tap.
     */
    static final class MapRenderer implements InvocationHandler {
        /**
         * The last positions given to the map's camera and marker, recorded by invoke.
         */
        LatLng camera, marker;
        /**
         * The listener that the map was given by setOnMapClickListener, or null until then.
         */
        private zzaj clickListener;

        /**
         * Puts a proxy implementing zze into the static field that creatorCache returns. The maps
         * library then gets its calls answered by invoke.
         */
        static MapRenderer install() {
            MapRenderer renderer = new MapRenderer();
            try {
                creatorCache().set(null, renderer.proxy(zze.class));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return renderer;
        }

        /**
         * Setting the field back to null removes this renderer from the library.
         */
        static void uninstall() throws ReflectiveOperationException {
            creatorCache().set(null, null);
        }

        /**
         * The private static zzcl field of zzbz, made accessible for reading and writing.
         */
        private static Field creatorCache() throws ReflectiveOperationException {
            Field f = zzbz.class.getDeclaredField("zzcl");
            f.setAccessible(true);
            return f;
        }

        /** A tap on the map at a place. */
        void tap(LatLng place) {
            // A tap needs the picker to have registered a click listener first.
            assertNotNull("no map click listener", clickListener);
            try {
                clickListener.onMapClick(place);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * One handler serves every interface proxied here, so all the library's calls end up in
         * invoke.
         */
        private Object proxy(Class<?> type) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        /**
         * Chooses an answer first by method name, then by return type for every other call.
         */
        @Override
        public Object invoke(Object self, Method m, Object[] args) throws Throwable {
            Class<?> type = m.getReturnType();
            switch (m.getName()) {
                // Proxies route Object's methods through invoke too, so identity semantics are
                // given here.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return "MapRenderer." + m.getDeclaringClass().getSimpleName();
                // Unwraps the LayoutInflater passed as args[0] and returns an empty FrameLayout
                // made with its context, wrapped as the library expects.
                case "onCreateView": return ObjectWrapper.wrap(new android.widget.FrameLayout(
                        ((android.view.LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0])).getContext()));
                // Calls the callback's zza at once with a new delegate proxy, so the picker gets
                // its map without waiting.
                case "getMapAsync": ((zzap) args[0]).zza((IGoogleMapDelegate) proxy(IGoogleMapDelegate.class)); return null;
                case "getMap": return proxy(IGoogleMapDelegate.class);
                case "isReady": return true;
                // Records the marker's position and returns a zzt proxy, whose setPosition calls
                // update the same field.
                case "addMarker": marker = ((MarkerOptions) args[0]).getPosition(); return proxy(zzt.class);
                case "setPosition": marker = (LatLng) args[0]; return null;
                case "moveCamera":
                // A camera update arrives wrapped by the default branch below, which wrapped its
                // factory call's first argument. For example, LatLng(30.05, 31.24) goes in and the
                // same LatLng comes back out here.
                case "animateCamera": camera = (LatLng) ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null;
                case "setOnMapClickListener": clickListener = (zzaj) args[0]; return null;
                default:
            }
            // camera updates carry their place; other factories, delegates and values are plain
            if (type == IObjectWrapper.class) return ObjectWrapper.wrap(args != null && args.length > 0 ? args[0] : null);
            // Other binder interfaces get a proxy, so chained calls keep landing in invoke.
            if (type.isInterface() && android.os.IInterface.class.isAssignableFrom(type)) return proxy(type);
            // Plain defaults: false, zero or null, so calls the picker makes but no test checks do
            // nothing.
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        }
    }

    /** The latest dialog's positive button; its click arrives through the main looper. */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is idled before the caller
        // checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Logs any account in and waits for the screen the app starts, instead of peeking once as
     * loginAsOwner does.
     */
    private static MainActivity login(String email, String password) {
        typeLogin(email, password);
        waitUntil("the main screen", () -> started() != null);
        return next();
    }

    /** The community switcher, opened from the community in the drawer's header. */
    static ListView openSwitcher(MainActivity main) {
        // The header is position 0 of the HeaderViewListAdapter. Its community view opens the
        // popup that holds R.id.communities.
        ListView drawer = main.findViewById(R.id.drawerList);
        ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer).findViewById(R.id.community_view).performClick();
        return ((View) latestPopup().getContentView()).findViewById(R.id.communities);
    }

    private static ListView popupList() {
        // The district and community pickers' popups show a ListView as their whole content.
        return (ListView) latestPopup().getContentView();
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter's items as strings, with no rows made.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    private static List<String> names(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        return out;
    }

    static void tap(ListView list, int position, int id) {
        // The row is made fresh as well. Its click listener comes from the adapter's getView, so
        // performClick reaches it.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    /**
     * The user's first membership in the community, or null if there is none.
     */
    private static JsonObject membership(JsonObject user, String communityId) {
        for (JsonElement e : user.getAsJsonArray("memberships"))
            if (communityId.equals(Backend.str(e.getAsJsonObject(), "community_id"))) return e.getAsJsonObject();
        return null;
    }

    /** The owner's editor, from the photo in the drawer's header, then the profile's settings button; then the address. */
    private static ChangeAddressScreen openChangeAddress() {
        // Header photo, then profile, then its settings once they are enabled, then the editor's
        // change-address control. Each step starts the next screen.
        MainActivity main = loginAsOwner();
        ListView drawer = main.findViewById(R.id.drawerList);
        ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer).findViewById(R.id.userProfile).performClick();
        ProfileScreen profile = next();
        waitUntil("the profile", () -> profile.findViewById(R.id.profile_setting).isEnabled());
        profile.findViewById(R.id.profile_setting).performClick();
        EditProfileScreen edit = next();
        edit.findViewById(R.id.change_address).performClick();
        return next();
    }

    /** One product of the first store in the cart, then the delivery details. */
    private static OrderDetailsScreen openDeliveryDetails() {
        // Tab 2 shows ShopTabFragment. The store's name appears once the stores have loaded.
        MainActivity main = loginAsOwner();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation_bar)).setCurrentItem(2);
        waitUntil("the stores", () -> content(main) instanceof ShopTabFragment && texts(main).contains("Fresh Market"));
        View row = withText(main.getWindow().getDecorView(), "Fresh Market");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        MerchantProductsScreen products = next();
        GridView grid = products.findViewById(R.id.merchantItems);
        waitUntil("the products", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // two of the first product: above the store's minimum
        for (int i = 0; i < 2; i++)
            ((android.view.ViewGroup) grid.getAdapter().getView(0, null, grid).findViewById(R.id.quantityView)).getChildAt(2).performClick();
        // The quantity was raised on rows made fresh by the grid's adapter, so the cart relies on
        // the adapter's state, not on the laid-out rows.
        products.findViewById(R.id.proceedToCart).performClick();
        CartScreen cart = next();
        // A single order row, because all the products came from one store.
        waitUntil("the cart", () -> ((RecyclerView) cart.findViewById(R.id.ordersList)).getChildCount() == 1);
        cart.findViewById(R.id.proceedToDelivery).performClick();
        return next();
    }

}
