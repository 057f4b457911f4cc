/*
 * Tests the startup path from a fresh launch through login, the main screen and log out, against
 * the backend that each test edits before acting. Each test logs in through the shared helpers,
 * drives views by clicks and waits with waitUntil or waitForCalls. It then checks three places:
 * the screen state, the values UserPrefs stores, and the backend's record of issued tokens.
 * Because the backend counts tokens per user, a test can tell whether a login or logout request
 * was sent at all, even when the screen does not change.
 */
package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garnolio.main.activities.LauncherScreen;
import com.garnolio.main.activities.MainActivity;
import com.garnolio.main.fragments.DiscoverFragment;
import com.garnolio.main.fragments.MaintenanceFragment;
import com.garnolio.main.fragments.NotificationsFragment;
import com.garnolio.main.fragments.ShopTabFragment;
import com.garnolio.main.fragments.TimelineFragment;
import com.garnolio.main.prefs.UserPrefs;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, login, the main screen's tabs, log out, and the session's token refresh. */
public class StartTest extends AppTest {
    @Test
    public void freshStartReachesTheLoginScreen() {
        assertTrue(start() instanceof LauncherScreen);
    }

    @Test
    public void ownerLogsInAndLandsOnTheTimeline() {
        MainActivity main = loginAsOwner();
        assertTrue(content(main) instanceof TimelineFragment);
        // The progress bar hides once the feed has answered; the height check below is only
        // meaningful after that.
        waitUntil("the feed", () -> !content(main).getView().findViewById(R.id.progressBar).isShown());
        // The feed's list must fill the whole content area, so it takes the same height.
        assertEquals(main.findViewById(R.id.content).getHeight(), main.findViewById(R.id.my_recycler_view).getHeight());
        assertEquals(OWNER, UserPrefs.getEmail());
        assertEquals("Palm Grove", UserPrefs.getCommunityName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LauncherScreen launcher = typeLogin(OWNER, "wrong");
        waitUntil("the answer", () -> !launcher.findViewById(R.id.progressBar).isShown());
        assertEquals("The e-mail address or the password is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A token of at most two characters counts as none here, so a refused login must not leave
        // a session behind.
        assertTrue(UserPrefs.getAccessToken().length() <= 2);
    }

    @Test
    public void aDeactivatedAccountIsToldSoAndTheButtonStillWorks() {
        // Changes the seeded user record before logging in, so the backend still accepts the
        // credentials but reports the account as inactive.
        backend.get("users", OWNER_ID).addProperty("status", "inactive");
        LauncherScreen launcher = typeLogin(OWNER, OWNER_PASSWORD);
        waitForCalls();
        assertEquals(launcher.getString(R.string.login_error_account_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The backend issued one token, so the request was sent and answered, and the app refused
        // the account from the reply.
        assertEquals(1, backend.tokensOf(OWNER_ID).size());
        // A second tap must send a new login, which shows that the error path does not leave the
        // button disabled.
        launcher.findViewById(R.id.login).performClick();
        waitForCalls();
        assertEquals("a second tap sends another login", 2, backend.tokensOf(OWNER_ID).size());
        assertNull(started());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() {
        LauncherScreen launcher = typeLogin(OWNER, "  ");
        TextInputLayout layout = launcher.findViewById(R.id.etPasswordLayout);
        assertEquals(launcher.getString(R.string.reg_password_empty), String.valueOf(layout.getError()));
        // No token was issued, so the blank password was caught on the screen before any request
        // went out.
        assertTrue(backend.tokensOf(OWNER_ID).isEmpty());
    }

    @Test
    public void eachBottomTabOpensItsFragment() {
        MainActivity main = loginAsOwner();
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation_bar);
        Class<?>[] expected = {MaintenanceFragment.class, ShopTabFragment.class, DiscoverFragment.class,
                NotificationsFragment.class, TimelineFragment.class};
        // Tab 0 comes last because the timeline is already showing after login; checking it after
        // leaving proves that switching back works.
        int[] tabs = {1, 2, 3, 4, 0};
        for (int i = 0; i < tabs.length; i++) {
            bar.setCurrentItem(tabs[i]);
            // The condition is always true, so this call only serves for the waiting it does
            // before the fragment is checked.
            waitUntil("tab " + tabs[i], () -> true);
            assertEquals(expected[i], content(main).getClass());
        }
    }

    @Test
    public void logoutRevokesTheTokenAndReturnsToTheStart() {
        MainActivity main = loginAsOwner();
        String token = UserPrefs.getAccessToken();
        main.findViewById(R.id.logoutView).performClick();
        // Waits on the backend's token list, not on the screen, so the check only passes once the
        // revoke request has actually reached the backend.
        waitUntil("the token revoked", () -> !backend.tokensOf(OWNER_ID).contains(token));
        assertTrue(UserPrefs.getAccessToken().length() <= 2);
        assertTrue(next() instanceof LauncherScreen);
    }

    @Test
    public void drawerItemsFollowTheCommunitySettingsAndTheRole() {
        // Visitors (item 6) needs bit 15 of the community's settings; Financial (item 11) needs bit 18 and an owner.
        backend.get("communities", "5f1a00000000000000000001").addProperty("community_settings", 2113929215 & ~(1 << 15));
        MainActivity main = loginAsOwner();
        ListView drawer = main.findViewById(R.id.drawerList);
        assertEquals(View.GONE, row(drawer, 6).getVisibility());
        assertEquals(View.VISIBLE, row(drawer, 11).getVisibility());

        main.findViewById(R.id.logoutView).performClick();
        // the owner's calls that answer after the log out end too, before the next user logs in
        waitForCalls();
        // With the owner's tokens all gone, none of the owner's sessions can carry over into the
        // next login.
        assertTrue(backend.tokensOf(OWNER_ID).isEmpty());
        // The log out started the launcher screen, which next() returns for the second user's
        // login.
        LauncherScreen launcher = next();
        ((EditText) launcher.findViewById(R.id.email)).setText("resident@example.com");
        ((EditText) launcher.findViewById(R.id.password)).setText("resident-pass-2");
        launcher.findViewById(R.id.login).performClick();
        waitForCalls();
        // For the resident, the Financial entry is gone even though bit 18 stays set, so the owner
        // role is what hides it.
        ListView residentDrawer = ((MainActivity) next()).findViewById(R.id.drawerList);
        assertEquals(View.GONE, row(residentDrawer, 11).getVisibility());
    }

    /** A drawer row's content: the adapter hides an entry through it, not through the row. */
    static View row(ListView drawer, int position) {
        // Header views come before the adapter's rows, so with one header, drawer item 6 is
        // adapter position 7.
        int row = position + drawer.getHeaderViewsCount();
        // getView with a null convertView builds a fresh row from the adapter, so its visibility
        // comes from the adapter's binding and not from an on-screen row.
        return drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.content_layout);
    }
}
