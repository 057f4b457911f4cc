package com.garnolio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        assertEquals(OWNER, UserPrefs.getEmail());
        assertEquals("Palm Grove", UserPrefs.getCommunityName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LauncherScreen launcher = typeLogin(OWNER, "wrong");
        waitUntil("the answer", () -> !launcher.findViewById(R.id.progressBar).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(UserPrefs.getAccessToken().length() <= 2);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() {
        LauncherScreen launcher = typeLogin(OWNER, "  ");
        TextInputLayout layout = launcher.findViewById(R.id.etPasswordLayout);
        assertEquals(launcher.getString(R.string.reg_password_empty), String.valueOf(layout.getError()));
        assertTrue(backend.tokensOf(OWNER_ID).isEmpty());
    }

    @Test
    public void eachBottomTabOpensItsFragment() {
        MainActivity main = loginAsOwner();
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation_bar);
        Class<?>[] expected = {MaintenanceFragment.class, ShopTabFragment.class, DiscoverFragment.class,
                NotificationsFragment.class, TimelineFragment.class};
        int[] tabs = {1, 2, 3, 4, 0};
        for (int i = 0; i < tabs.length; i++) {
            bar.setCurrentItem(tabs[i]);
            waitUntil("tab " + tabs[i], () -> true);
            assertEquals(expected[i], content(main).getClass());
        }
    }

    @Test
    public void logoutRevokesTheTokenAndReturnsToTheStart() {
        MainActivity main = loginAsOwner();
        String token = UserPrefs.getAccessToken();
        main.findViewById(R.id.logoutView).performClick();
        waitUntil("the token revoked", () -> !backend.tokensOf(OWNER_ID).contains(token));
        assertTrue(UserPrefs.getAccessToken().length() <= 2);
        assertTrue(next() instanceof LauncherScreen);
    }
}
