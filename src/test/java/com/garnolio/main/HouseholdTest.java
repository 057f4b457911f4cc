/*
 * End-to-end Robolectric tests of the household features: inviting household members, tenants and
 * neighbours through the drawer's Invite popup, adding an already registered account, withdrawing
 * pending invitations, and listing, removing and extending the unit's users on the manage-users
 * screen. Each test logs in through helpers inherited from AppTest, taps real views, and then
 * checks both what the UI shows (toasts, dialogs, popups, rows) and what the in-memory backend
 * stored (invitations, outbox mails, user unit links). Some tests seed or edit backend JSON before
 * logging in, so that the app reads that state when it loads. Server answers arrive
 * asynchronously, so each tap that calls the backend is followed by waitUntil, waitForCalls or
 * idle before anything is asserted.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.activities.CompleteProfileScreen;
import com.garnolio.main.activities.InviteHouseHoldMembers;
import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.activities.ManageUserScreen;
import com.garnolio.main.activities.SignUpForInvitedUsers;
import com.garnolio.main.activities.UseAuthenticationCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Household, tenants and invites: the drawer's Invite popup and its forms, and the unit's users. */
public class HouseholdTest extends AppTest {
    /**
     * Unit ids used by the seeded backend; the tests expect A101 to show as "A-101" in the units
     * spinner and L7 to be the unit that resident and newcomer accounts are attached to.
     */
    private static final String A101 = "5f1a00000000000000001001", A102 = "5f1a00000000000000001002", L7 = "5f1a00000000000000001003";
    /**
     * Id of a seeded user who is already registered; the add-registered-member test links this
     * account to A101 and the two-units test shows it as A-102's owner.
     */
    private static final String KARIM = "5f1a00000000000000010003";

    // ---- invite a household member ----

    @Test
    public void ownerInvitesAHouseholdMemberWhoThenSignsUpWithTheMailedCode() {
        MainActivity main = loginAsOwner();
        View invite = openInvite(main);
        // The owner's single unit is preselected, and all four options are visible because an
        // owner in a community with the tenant setting may use each of them.
        assertEquals("A-101", ((Spinner) invite.findViewById(R.id.units)).getSelectedItem());
        for (int option : new int[]{R.id.invite_household, R.id.invite_tenant, R.id.invite_neighbour, R.id.manage_users})
            assertEquals(View.VISIBLE, invite.findViewById(option).getVisibility());

        // The household form is a separate popup, so later checks read latestPopup() and not the
        // Invite popup.
        View form = openForm(invite, R.id.invite_household);
        fill(form, "Mona", "Hassan", "01001112233", "mona@example.com");
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        // Success is reported in a custom dialog's message_textview, not a toast, and the form
        // popup is dismissed.
        assertEquals(main.getString(R.string.invite_secondary_success), text(ShadowDialog.getLatestDialog(), R.id.message_textview));
        assertFalse(latestPopup().isShowing());

        // The stored mobile shows the normalisation: the typed "01001112233" loses its leading 0
        // and gains the "+20" prefix, giving "+201001112233". Numbers and booleans are compared as
        // strings because values() reads them with Backend.str, so member_type 1 becomes "1" and
        // used false becomes "false".
        JsonObject invitation = backend.find("invitations", "email", "mona@example.com");
        assertEquals(Arrays.asList("secondary", "1", OWNER_ID, A101, "Mona", "+201001112233", "false"),
                values(invitation, "type", "member_type", "inviter_id", "unit_id", "firstname", "mobile", "used"));
        // The code saved on the invitation must equal the one in the outbox mail, since the
        // sign-up below types the stored code as the invitee would type the mailed one.
        String code = invitation.get("code").getAsString();
        assertEquals(code, mailTo("mona@example.com").get("code").getAsString());

        // Mona uses the code she was mailed, and her account joins the owner's household.
        main.findViewById(R.id.logoutView).performClick();
        // Logging out is complete only once the backend holds no tokens for the owner; checking
        // the launcher before then could race the request.
        waitUntil("the log-out", () -> backend.tokensOf(OWNER_ID).isEmpty());
        LauncherScreen launcher = next();
        launcher.findViewById(R.id.use_code).performClick();
        UseAuthenticationCode useCode = next();
        ((EditText) useCode.findViewById(R.id.invite_code)).setText(code);
        useCode.findViewById(R.id.verify).performClick();
        // Verifying the code calls the backend, so the sign-up activity starts only after the
        // answer arrives.
        waitUntil("the sign-up form", () -> started() != null);
        SignUpForInvitedUsers signUp = next();
        assertEquals("mona@example.com", ((TextView) signUp.findViewById(R.id.email)).getText().toString());
        // The sign-up form is filled through the activity's content root because its fields live
        // in the activity's layout, not in a popup.
        type(signUp.findViewById(android.R.id.content), R.id.password, "mona-pass-7");
        type(signUp.findViewById(android.R.id.content), R.id.confirm_password, "mona-pass-7");
        type(signUp.findViewById(android.R.id.content), R.id.dateOfBirth, "3/3/2001");
        ((RadioButton) signUp.findViewById(R.id.female)).setChecked(true);
        ((CheckBox) signUp.findViewById(R.id.termsAndConditionsCheckBox)).setChecked(true);
        signUp.findViewById(R.id.actionButton).performClick();
        waitUntil("the account", () -> backend.find("users", "email", "mona@example.com") != null);
        JsonObject mona = backend.find("users", "email", "mona@example.com");
        // The new account is bound to the inviter: primary_id points to the owner, and the first
        // unit entry is the invited unit A101.
        assertEquals(OWNER_ID, mona.get("primary_id").getAsString());
        assertEquals(A101, mona.getAsJsonArray("units").get(0).getAsJsonObject().get("unit_id").getAsString());
    }

    @Test
    public void aNewOwnerInvitesHouseholdMembersAfterCompletingTheProfile() {
        // This account has no completed profile, so logging in opens CompleteProfileScreen;
        // skipping it leads to the screen for inviting household members.
        typeLogin("newcomer@example.com", "newcomer-pass-3");
        waitUntil("the complete-profile screen", () -> started() != null);
        CompleteProfileScreen profile = next();
        profile.findViewById(R.id.skipStep).performClick();
        InviteHouseHoldMembers screen = next();
        View form = screen.findViewById(android.R.id.content);

        // An empty first name is rejected on the client with a toast, before any backend call, so
        // no waiting is needed here.
        fill(form, "", "Samir", "+201004445566", "hala@example.com");
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.reg_firstName_empty), ShadowToast.getTextOfLatestToast());

        fill(form, "Hala", "Samir", "+201004445566", "hala@example.com");
        form.findViewById(R.id.actionButton).performClick();
        // Passing null accepts any AlertDialog; the success dialog is kept so that the second
        // invite below can wait for a different instance.
        AlertDialog done = awaitAlert(null);
        assertEquals(screen.getString(R.string.invite_houseHold_success_message), shadowOf(done).getMessage().toString());
        // The positive button means "invite another": after the click is run on the looper, the
        // form is cleared for a new entry.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", ((EditText) form.findViewById(R.id.firstName)).getText().toString());

        fill(form, "Yusuf", "Samir", "+201004445567", "yusuf@example.com");
        form.findViewById(R.id.actionButton).performClick();
        // Waiting for a dialog other than the first makes sure this is the second invite's answer.
        // The negative button ends the flow and opens MainActivity.
        awaitAlert(done).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(next() instanceof MainActivity);

        // Both invitations name the newcomer as inviter, the L7 unit and member type 1, the type
        // used for household members.
        String newcomer = Backend.str(backend.find("users", "email", "newcomer@example.com"), "_id");
        for (String email : new String[]{"hala@example.com", "yusuf@example.com"})
            assertEquals(Arrays.asList(newcomer, L7, "1"), values(backend.find("invitations", "email", email), "inviter_id", "unit_id", "member_type"));
    }

    // ---- add a registered member ----

    @Test
    public void inviteOfSomeoneAlreadyRegisteredOffersToAddTheirAccount() {
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_household);
        fill(form, "Karim", "Nabil", "01009998887", "neighbour@example.com");
        form.findViewById(R.id.actionButton).performClick();
        // The email belongs to an account that already exists, so the app offers to add that
        // account instead of sending an invitation.
        AlertDialog offer = awaitAlert(null);
        assertEquals(main.getString(R.string.invite_houseHold_already_registered), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        View registered = latestPopup().getContentView();
        // The registered-user popup is filled from the existing account. Its mobile is masked down
        // to the last four digits: "01009998887" shows as "******8887".
        assertEquals(Arrays.asList("Karim", "Nabil", "neighbour@example.com", "******8887"),
                Arrays.asList(text(registered, R.id.firstName), text(registered, R.id.lastName), text(registered, R.id.email), text(registered, R.id.mobile)));
        // The email is locked because it identifies the account being added.
        assertFalse(registered.findViewById(R.id.email).isEnabled());
        registered.findViewById(R.id.add).performClick();
        waitUntil("the answer", () -> main.getString(R.string.invite_secondary_success).equals(ShadowToast.getTextOfLatestToast()));

        // Adding a registered user creates a pending household link (member type 1) on that
        // account for A101 and mails the user, but stores no invitation record.
        JsonObject link = unitLink(backend.get("users", KARIM), A101);
        assertEquals(Arrays.asList("1", "pending"), values(link, "member_type", "status"));
        assertNotNull(mailTo("neighbour@example.com"));
        assertNull(backend.find("invitations", "email", "neighbour@example.com"));
    }

    // ---- invite a tenant ----

    @Test
    public void ownerInvitesATenantForTheChosenDates() {
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_tenant);
        // Only the tenant form shows the start-date field; the household form reuses the layout
        // without it.
        assertEquals(View.VISIBLE, form.findViewById(R.id.startDate).getVisibility());
        fill(form, "Tarek", "Adel", "01112223344", "tarek@example.com");
        // The end date is one year after today, so it is valid whatever day the test runs on.
        LocalDate today = LocalDate.now(), end = today.plusYears(1);
        pickDate(form, R.id.startDate, today);
        pickDate(form, R.id.endDate, end);
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> main.getString(R.string.invite_tenant_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestPopup().isShowing());

        JsonObject invitation = backend.find("invitations", "email", "tarek@example.com");
        // Tenants get member type 2, and the chosen dates are stored in ISO form through
        // LocalDate.toString, e.g. "2025-03-05" for 5 March 2025.
        assertEquals(Arrays.asList("tenant", "2", OWNER_ID, A101, "+201112223344", today.toString(), end.toString(), "false"),
                values(invitation, "type", "member_type", "inviter_id", "unit_id", "mobile", "start_date", "end_date", "used"));
        assertNotNull(mailTo("tarek@example.com"));
    }

    @Test
    public void aPendingTenantCanBeWithdrawnToInviteAnother() {
        // An unused tenant invitation for A101 is seeded before login, so the unit already has a
        // pending tenant when the new invite is sent.
        JsonObject pending = pendingTenant("Rania", "Fahmy", "rania@example.com");
        MainActivity main = loginAsOwner();
        View form = tenantForm(main, "Tarek", "tarek@example.com");
        form.findViewById(R.id.actionButton).performClick();
        // Instead of a toast, the first submit opens a popup listing the pending tenant; waiting
        // for its username view tells it apart from the form popup.
        waitUntil("the pending tenant", () -> latestPopup().getContentView().findViewById(R.id.username) != null);
        View withdraw = latestPopup().getContentView();
        assertEquals("Rania Fahmy", text(withdraw, R.id.username));
        // Deleting the pending tenant removes its invitation from the backend and closes the
        // popup.
        withdraw.findViewById(R.id.delete).performClick();
        waitUntil("the withdrawal", () -> !latestPopup().isShowing());
        assertNull(backend.find("invitations", "_id", Backend.str(pending, "_id")));

        // The same form, still filled, now succeeds because no pending tenant remains.
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> main.getString(R.string.invite_tenant_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.find("invitations", "email", "tarek@example.com"));
    }

    // ---- manage the unit's users ----

    @Test
    public void manageUsersListsTheUnitsPeopleAndRemovesThem() {
        JsonObject tenant = activeTenant();
        MainActivity main = loginAsOwner();
        ManageUserScreen screen = openManageUsers(main);
        RecyclerView list = screen.findViewById(R.id.usersRecyclerView);
        // Rows come in sections: a section header, then each user as "name type". The active
        // tenant seeded above appears under Active, and the seeded pending invitation under
        // Pending.
        assertEquals(Arrays.asList("Active", "Omar Hassan Owner", "Tarek Adel Tenant", "Pending", "Sara Hassan Resident"), rowTexts(list));
        List<View> rows = boundRows(list);
        // Row 1 is the owner, whose delete button is hidden so that the owner cannot remove
        // themselves.
        assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.delete).getVisibility());

        // Removing the tenant at row 2 deletes A101's link from the tenant's account; the list
        // shrinks from 5 rows to 4.
        remove(rows.get(2));
        waitUntil("the tenant removed", () -> rowTexts(list).size() == 4);
        assertEquals(Arrays.asList("Active", "Omar Hassan Owner", "Pending", "Sara Hassan Resident"), rowTexts(list));
        assertNull(unitLink(tenant, A101));

        // After the first removal the pending invitation sits at index 3. Withdrawing it deletes
        // the invitation with that code and leaves the Pending header with no rows under it.
        remove(boundRows(list).get(3));
        waitUntil("the invitation withdrawn", () -> rowTexts(list).size() == 3);
        assertEquals(Arrays.asList("Active", "Omar Hassan Owner", "Pending"), rowTexts(list));
        assertNull(backend.find("invitations", "code", "HM4821"));
    }

    @Test
    public void anOwnerOfTwoUnitsPicksTheUnitWhoseUsersToManage() {
        // A second, active owner link (member type 0) to A102 is added to the owner before login,
        // so the manage-users screen shows its unit picker.
        backend.get("users", OWNER_ID).getAsJsonArray("units").add(Backend.obj("unit_id", A102, "member_type", 0, "status", "active"));
        ManageUserScreen screen = openManageUsers(loginAsOwner());
        RecyclerView list = screen.findViewById(R.id.usersRecyclerView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unitView).getVisibility());
        assertEquals("A-101", text(screen.findViewById(R.id.unitView), R.id.unitNumber));

        screen.findViewById(R.id.unitNumber).performClick();
        ListView units = (ListView) latestPopup().getContentView();
        assertEquals(Arrays.asList("A-101", "A-102"), Arrays.asList(units.getItemAtPosition(0), units.getItemAtPosition(1)));
        // Picking position 1 of the unit list selects A-102; the list then reloads that unit's
        // users and the picker shows the new unit.
        units.performItemClick(null, 1, 1);
        waitUntil("A-102's users", () -> rowTexts(list).contains("Karim Nabil Owner"));
        assertEquals(Arrays.asList("Active", "Omar Hassan Owner", "Karim Nabil Owner"), rowTexts(list));
        assertEquals("A-102", text(screen.findViewById(R.id.unitView), R.id.unitNumber));
    }

    @Test
    public void ownerExtendsTheTenantsLease() {
        JsonObject tenant = activeTenant();
        MainActivity main = loginAsOwner();
        ManageUserScreen screen = openManageUsers(main);
        // Row 2 is the seeded tenant, whose row has the extend button because a tenant has a lease
        // to extend.
        View row = boundRows(screen.findViewById(R.id.usersRecyclerView)).get(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.extend).getVisibility());
        row.findViewById(R.id.extend).performClick();
        View popup = latestPopup().getContentView();

        // Submitting without a new end date is rejected with a toast before any backend call.
        popup.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.manage_users_extendTenancy_error), ShadowToast.getTextOfLatestToast());

        LocalDate end = LocalDate.now().plusYears(2);
        pickDate(popup, R.id.endDateView, end);
        // The picked date is shown as dd/MM/yy with two-digit fields; for example 5 March 2027
        // gives "05/03/27", since 2027 % 100 = 27.
        assertEquals(String.format("%02d/%02d/%02d", end.getDayOfMonth(), end.getMonthValue(), end.getYear() % 100), text(popup, R.id.endDateView));
        popup.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> screen.getString(R.string.request_submitted_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(end.toString(), unitLink(tenant, A101).get("end_date").getAsString());
    }

    @Test
    public void aSecondLeaseExtensionNeedsADateOfItsOwn() {
        JsonObject tenant = activeTenant();
        ManageUserScreen screen = openManageUsers(loginAsOwner());
        View row = boundRows(screen.findViewById(R.id.usersRecyclerView)).get(2);
        row.findViewById(R.id.extend).performClick();
        View first = latestPopup().getContentView();
        // The first extension sets an end date two years ahead; the backend is then reset to nine
        // months so that any resend of that first date would show up on the server.
        pickDate(first, R.id.endDateView, LocalDate.now().plusYears(2));
        first.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> screen.getString(R.string.request_submitted_success).equals(ShadowToast.getTextOfLatestToast()));
        // The lease is set back on the server, so that a resent date would show.
        String end = LocalDate.now().plusMonths(9).toString();
        unitLink(tenant, A101).addProperty("end_date", end);

        row.findViewById(R.id.extend).performClick();
        View second = latestPopup().getContentView();
        // A new extend popup starts with an empty date, so it does not carry over the date picked
        // in the first one.
        assertEquals("", text(second, R.id.endDateView));
        second.findViewById(R.id.actionButton).performClick();
        waitForCalls();
        assertEquals(screen.getString(R.string.manage_users_extendTenancy_error), ShadowToast.getTextOfLatestToast());
        // The error keeps the popup open and the server's end date unchanged, which shows the old
        // date was not sent again.
        assertTrue(latestPopup().isShowing());
        assertEquals(end, unitLink(tenant, A101).get("end_date").getAsString());
    }

    @Test
    public void manageUsersOpensForAnOwnerWhoHadNoUnitAtLogin() {
        JsonObject owner = backend.get("users", OWNER_ID);
        JsonArray units = owner.getAsJsonArray("units");
        // The owner's units are emptied before login, so the app starts with no unit for this
        // owner.
        owner.add("units", new JsonArray());
        MainActivity main = loginAsOwner();
        waitForCalls();
        // The owner's unit is linked to the account after the login.
        owner.add("units", units);
        // The manage-users option is still offered after the units are linked back.
        View manage = openInvite(main).findViewById(R.id.manage_users);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        ManageUserScreen screen = next();
        waitForCalls();
        // The screen must stay open after its calls finish, which means it loaded the units that
        // were linked after login.
        assertFalse(screen.isFinishing());
    }

    // ---- invite a neighbour to the app ----

    @Test
    public void memberInvitesANeighbourToTheAppWithAMessage() {
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_neighbour);
        fill(form, "Dina", "Mostafa", "01223334455", "dina@example.com");
        // Neighbour invites carry a free-text welcome message, which is stored on the app invite
        // and sent as the mail's text.
        type(form, R.id.welcome_txt, "Join us at Palm Grove!");
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> main.getString(R.string.invite_neighbor_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestPopup().isShowing());

        JsonObject invite = backend.find("app_invites", "email", "dina@example.com");
        assertEquals(Arrays.asList(OWNER_ID, "Dina", "+201223334455", "Join us at Palm Grove!"),
                values(invite, "inviter_id", "firstname", "mobile", "message"));
        assertEquals("Join us at Palm Grove!", mailTo("dina@example.com").get("text").getAsString());
    }

    // ---- rules ----

    @Test
    public void aResidentMayOnlyInviteNeighbours() {
        typeLogin("resident@example.com", "resident-pass-2");
        waitUntil("the main screen", () -> started() != null);
        View invite = openInvite(next());
        // The resident's unit L7 is shown as "L-7" and is the only unit preselected.
        assertEquals("L-7", ((Spinner) invite.findViewById(R.id.units)).getSelectedItem());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_neighbour).getVisibility());
        for (int option : new int[]{R.id.invite_household, R.id.invite_tenant, R.id.manage_users})
            assertEquals(View.GONE, invite.findViewById(option).getVisibility());
    }

    @Test
    public void tenantInvitesNeedTheCommunitysTenantSetting() {
        JsonObject community = backend.get("communities", "5f1a00000000000000000001");
        // Clearing bit 29 of the community's settings hides the tenant option, while household
        // invites stay available.
        community.addProperty("community_settings", community.get("community_settings").getAsLong() & ~(1L << 29));
        View invite = openInvite(loginAsOwner());
        assertEquals(View.GONE, invite.findViewById(R.id.invite_tenant).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_household).getVisibility());
    }

    @Test
    public void householdFormRefusesMissingOrInvalidDataAndKnownInvitees() {
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_household);
        // The invitation count is taken before the invalid entries, so the checks below can show
        // that none of them reached the backend.
        int invitations = backend.list("invitations").size();
        fill(form, "Mona", "", "01001112233", "mona@example.com");
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(main.getString(R.string.missing_data), ShadowToast.getTextOfLatestToast());
        // A four-digit mobile fails the client-side mobile check with its own toast, separate from
        // the missing-data message for empty fields.
        fill(form, "Mona", "Hassan", "0100", "mona@example.com");
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(main.getString(R.string.reg_mobile_valid), ShadowToast.getTextOfLatestToast());
        // The button is still enabled after a client-side rejection, so the user can correct the
        // fields and try again.
        assertTrue(form.findViewById(R.id.actionButton).isEnabled());
        assertEquals(invitations, backend.list("invitations").size());

        // Sara's invitation to the unit is still open.
        fill(form, "Sara", "Hassan", "01005550101", "sara@example.com");
        // An invitee with an open invitation to the unit is refused by the backend with the
        // account-exists dialog, and no second invitation is stored.
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.account_exists), text(ShadowDialog.getLatestDialog(), R.id.message_textview));
        assertEquals(invitations, backend.list("invitations").size());
    }

    @Test
    public void aFullUnitTakesNoMoreMembers() {
        // Four more pending household invitations to A101 fill the unit, so the next invite is
        // refused with the unit-full message.
        for (int i = 0; i < 4; i++) pendingMember("Guest" + i, "guest" + i + "@example.com");
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_household);
        fill(form, "Mona", "Hassan", "01001112233", "mona@example.com");
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.invite_unitMaxReached), text(ShadowDialog.getLatestDialog(), R.id.message_textview));
        assertNull(backend.find("invitations", "email", "mona@example.com"));
    }

    @Test
    public void tenantInvitesNeedBothDatesAndAFreeUnit() {
        MainActivity main = loginAsOwner();
        View form = openForm(openInvite(main), R.id.invite_tenant);
        fill(form, "Tarek", "Adel", "01112223344", "tarek@example.com");
        // Only a start date is picked; a missing end date is rejected on the client with a date
        // error.
        pickDate(form, R.id.startDate, LocalDate.now());
        form.findViewById(R.id.actionButton).performClick();
        assertEquals(main.getString(R.string.invite_error_date), ShadowToast.getTextOfLatestToast());
        assertNull(backend.find("invitations", "email", "tarek@example.com"));

        // Seeding an active tenant after the form opened means the backend, not the client, finds
        // the unit already rented on the next submit.
        activeTenant();
        pickDate(form, R.id.endDate, LocalDate.now().plusMonths(6));
        form.findViewById(R.id.actionButton).performClick();
        waitUntil("the answer", () -> main.getString(R.string.unit_already_rented).equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open after the refusal so the owner can change it.
        assertTrue(latestPopup().isShowing());
        assertNull(backend.find("invitations", "email", "tarek@example.com"));
    }

    // ---- helpers ----

    /** The drawer's Invite item (row 3), once the user's units have loaded into the popup's spinner. */
    private static View openInvite(MainActivity main) {
        // Drawer positions count header views, so the Invite item at row 3 is at 3 plus the number
        // of headers; with one header that is position 4.
        ListView drawer = main.findViewById(R.id.drawerList);
        int position = 3 + drawer.getHeaderViewsCount();
        // The row is built from the adapter so its content layout can be checked as visible before
        // it is clicked.
        View row = drawer.getAdapter().getView(position, null, drawer);
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_layout).getVisibility());
        drawer.performItemClick(row, position, position);
        View popup = latestPopup().getContentView();
        Spinner units = popup.findViewById(R.id.units);
        // The spinner is filled from a backend call; asserting or tapping options before it has
        // items would race that load.
        waitUntil("the units", () -> units.getAdapter() != null && units.getCount() > 0);
        return popup;
    }

    /** Taps an option of the Invite popup and returns the form it opens. */
    private static View openForm(View invite, int option) {
        invite.findViewById(option).performClick();
        return latestPopup().getContentView();
    }

    /**
     * Opens the tenant form and fills it with fixed last name and mobile and a lease from today to
     * one year ahead, leaving it ready to submit.
     */
    private static View tenantForm(MainActivity main, String firstName, String email) {
        View form = openForm(openInvite(main), R.id.invite_tenant);
        fill(form, firstName, "Adel", "01112223344", email);
        pickDate(form, R.id.startDate, LocalDate.now());
        pickDate(form, R.id.endDate, LocalDate.now().plusYears(1));
        return form;
    }

    /**
     * Opens the manage-users screen from the Invite popup and waits until its list has at least
     * one item, so callers can read rows at once.
     */
    private static ManageUserScreen openManageUsers(MainActivity main) {
        openInvite(main).findViewById(R.id.manage_users).performClick();
        ManageUserScreen screen = next();
        RecyclerView list = screen.findViewById(R.id.usersRecyclerView);
        waitUntil("the unit's users", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return screen;
    }

    /**
     * Waits for an AlertDialog that is not the given one; passing the dialog already seen lets a
     * test wait for the next answer when several share one layout.
     */
    private static AlertDialog awaitAlert(Dialog previous) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the date field's picker and picks the day. */
    private static void pickDate(View form, int field, LocalDate day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so the LocalDate month (1 to 12) is lowered by
        // one; March, month 3, is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs what the main looper has queued (a dialog's button click arrives through it). */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Sets the four shared fields by id; because every form uses the same ids, this fills
     * household, tenant and neighbour forms alike.
     */
    private static void fill(View form, String firstName, String lastName, String mobile, String email) {
        type(form, R.id.firstName, firstName);
        type(form, R.id.lastName, lastName);
        type(form, R.id.mobile, mobile);
        type(form, R.id.email, email);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Each row as the user reads it: a section's name, or a user's name and type. */
    private static List<String> rowTexts(RecyclerView list) {
        // Header rows are told apart from user rows by whether a category_name view is present; a
        // user row gives e.g. "Tarek Adel Tenant".
        List<String> out = new ArrayList<>();
        for (View row : boundRows(list))
            out.add(row.findViewById(R.id.category_name) != null ? text(row, R.id.category_name)
                    : text(row, R.id.username) + " " + text(row, R.id.memberType));
        return out;
    }

    /** Taps a user's delete button and confirms. */
    private static void remove(View row) {
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        row.findViewById(R.id.delete).performClick();
        // The confirm dialog is read directly because it opens synchronously on the delete click;
        // the positive click is then run through the looper.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads each key through Backend.str, so numbers and booleans come back as strings and whole
     * records can be compared with one list.
     */
    private static List<String> values(JsonObject o, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) out.add(Backend.str(o, key));
        return out;
    }

    /**
     * Returns the outbox mail addressed to the email, which the tests use to check that a mail was
     * sent and what it holds.
     */
    private static JsonObject mailTo(String email) {
        return backend.find("outbox", "to", email);
    }

    /** A tenant who rents A-101 from the owner: an account with an active lease of the unit. */
    private static JsonObject activeTenant() {
        // The tenant is added straight to the backend's user list before login; tests read lease
        // changes later through the returned object.
        JsonObject tenant = Backend.obj("_id", Backend.newId(), "email", "tarek.adel@example.com", "password", "tenant-pass-1",
                "firstname", "Tarek", "lastname", "Adel", "name", "Tarek Adel", "mobile", "+201112223344",
                "status", "active", "verified", true, "community_id", "5f1a00000000000000000001",
                "images", Backend.obj("original", "", "resized_160", "", "resized_300", ""));
        JsonArray units = new JsonArray();
        // The lease began three months ago and ends in nine, so it is active on any run date and
        // counts as a current tenancy.
        units.add(Backend.obj("unit_id", A101, "member_type", 2, "status", "active",
                "start_date", LocalDate.now().minusMonths(3).toString(), "end_date", LocalDate.now().plusMonths(9).toString()));
        tenant.add("units", units);
        tenant.add("memberships", new JsonArray());
        backend.list("users").add(tenant);
        return tenant;
    }

    /** An owner's invitation of a household member to A-101 that is not used yet. */
    private static void pendingMember(String firstName, String email) {
        // Each pending invitation gets a fresh id and a code cut from a new id, so repeated calls
        // do not collide.
        backend.list("invitations").add(Backend.obj("_id", Backend.newId(), "code", Backend.newId().substring(18), "type", "secondary",
                "member_type", 1, "inviter_id", OWNER_ID, "community_id", "5f1a00000000000000000001", "unit_id", A101,
                "firstname", firstName, "lastname", "Hassan", "email", email, "mobile", "+201001234567", "used", false, "verified", false));
    }

    /** An owner's invitation of a tenant to A-101 that is not used yet. */
    private static JsonObject pendingTenant(String firstName, String lastName, String email) {
        // The fixed code and today-based dates make this a current, unused tenant invitation that
        // blocks a second tenant invite until it is withdrawn.
        JsonObject invitation = Backend.obj("_id", Backend.newId(), "code", "TN0001", "type", "tenant", "member_type", 2,
                "inviter_id", OWNER_ID, "community_id", "5f1a00000000000000000001", "unit_id", A101,
                "firstname", firstName, "lastname", lastName, "email", email, "mobile", "1001234567",
                "start_date", LocalDate.now().toString(), "end_date", LocalDate.now().plusYears(1).toString(),
                "used", false, "verified", false);
        backend.list("invitations").add(invitation);
        return invitation;
    }
}
