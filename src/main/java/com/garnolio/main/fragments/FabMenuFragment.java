/*
 * Drives a floating action menu that lives in the host activity's layout, found through
 * getActivity().findViewById, not in this fragment's own blank layout. setupFabMenu chooses one of
 * three modes: the full menu when showFabMenu is true and the user has permissions, a single
 * add-action button for the neighbors or gate-pass screen, or a hidden FAB layout. In the full
 * menu, every button is hidden first and some are shown again according to bits of
 * UserPrefs.getCommSettings(). Each button launches an activity or swaps a fragment into
 * R.id.content. ServicesGridFragment extends this class. Every method that uses getActivity()
 * needs the fragment to be attached.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garnolio.main.R;
import com.garnolio.main.activities.BaseActivity;
import com.garnolio.main.activities.CreateEvent;
import com.garnolio.main.activities.CreateGatePass;
import com.garnolio.main.activities.CreatePostScreen;
import com.garnolio.main.activities.ManageFragment;
import com.garnolio.main.activities.NeighborsScreen;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;

public class FabMenuFragment extends Fragment {
    /**
     * Set by setupFabMenu and returned by getFabMenu. It is null until setupFabMenu has run.
     */
    FloatingActionMenu fabMenu;

    public FabMenuFragment() {
    }

    /**
     * showFabMenu takes priority; isNeighborScreen is checked only when it is false, and
     * isGatePassScreen only when both are false. Every launch from the given context adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
     * context.
     */
    public void setupFabMenu(final Context context, boolean showFabMenu, boolean isNeighborScreen, boolean isGatePassScreen) {
        final FrameLayout fabLayout = (FrameLayout) getActivity().findViewById(R.id.fab_layout);
        // Drawable alpha runs from 0 to 255, so 0 makes the backdrop fully transparent.
        fabLayout.getBackground().setAlpha(0);
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.fab_menu);
        FloatingActionButton issueBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_issue);
        FloatingActionButton serviceRequestBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_requests);
        FloatingActionButton eventBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_event);
        FloatingActionButton addDiscBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_disc);
        FloatingActionButton addMsgBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_msg);

        FloatingActionButton manageVisitorsBtn = (FloatingActionButton) getActivity().findViewById(R.id.manage_visitors);
        FloatingActionButton addActionBtn = (FloatingActionButton) getActivity().findViewById(R.id.add_action);
        FloatingActionButton merchantBtn = (FloatingActionButton) getActivity().findViewById(R.id.merchant);

        // Resets the state before a mode is chosen: the menu is invisible and closed (with
        // animation), the layout is visible and the single add-action button is hidden. Each call
        // therefore starts from the same state whatever the previous mode was.
        fabMenu.setVisibility(View.INVISIBLE);
        fabMenu.close(true);

        fabLayout.setVisibility(View.VISIBLE);
        addActionBtn.setVisibility(View.GONE);

        if (showFabMenu) {

            fabMenu.setVisibility(View.VISIBLE);

            // The backdrop alpha follows isOpened() at setup time: 240 when true, 0 otherwise.
            if (fabMenu.isOpened() == true) {
                fabLayout.getBackground().setAlpha(240);
            } else {
                fabLayout.getBackground().setAlpha(0);
                fabLayout.setOnTouchListener(null);
            }

            // Without user permissions the menu is hidden, and none of the listeners or button
            // settings below are applied.
            if (iCommunity.getInstance().getDataManager().isUserPermissions() == false) {
                fabMenu.setVisibility(View.GONE);
                return;
            }

			   // Keeps the backdrop in step with the menu: nearly opaque (240 of 255) while it is
			   // open, transparent when it is closed.
			   fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
				@Override
				public void onMenuToggle(boolean opened) {
					if (opened) {
						fabLayout.getBackground().setAlpha(240);
					} else {
						fabLayout.getBackground().setAlpha(0);

					}
				}
			});


            // All full-menu buttons start hidden and only those gated by settings bits are shown
            // again below. The issue, event and discussion buttons therefore stay hidden in this
            // mode, although they still get listeners.
            issueBtn.setVisibility(View.GONE);
            serviceRequestBtn.setVisibility(View.GONE);
            eventBtn.setVisibility(View.GONE);
            addDiscBtn.setVisibility(View.GONE);
            addMsgBtn.setVisibility(View.GONE);
            manageVisitorsBtn.setVisibility(View.GONE);
            // commSettings is read as a bit field: bit 11 shows the service-request button, bit 15
            // the manage-visitors button and bit 0 the message button. For example, 2049 (bits 0
            // and 11 set) shows only the message and service-request buttons.
            long commSettings = UserPrefs.getCommSettings();


            if (BitFlags.isBit11Set(commSettings)) {
                serviceRequestBtn.setVisibility(View.VISIBLE);
            }

            BitFlags.isBit15Set(UserPrefs.getCommSettings());

            if (BitFlags.isBit15Set(UserPrefs.getCommSettings())) {
                manageVisitorsBtn.setVisibility(View.VISIBLE);
            }

            if (BitFlags.isBit0Set(UserPrefs.getCommSettings())) {
                addMsgBtn.setVisibility(View.VISIBLE);
            }

            manageVisitorsBtn.setOnClickListener(view -> {
                Intent gatePassIntent = new Intent(context, CreateGatePass.class);
                gatePassIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(gatePassIntent);
            });


            // Closes the menu, then replaces R.id.content with a ManageFragment opened on
            // "my_issues". The transaction goes on the back stack so Back returns to the previous
            // screen.
            issueBtn.setOnClickListener(view -> {
                if (fabMenu != null) {
                    fabMenu.close(true);
                }

                Fragment fragment = new ManageFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content, fragment);

                Bundle data = new Bundle();
                data.putString("pageTitle", "Manage");
                data.putString("manage", "my_issues");

                fragment.setArguments(data);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            });

            // Closes the menu before handing off to UiHelper.openServices with the host activity.
            serviceRequestBtn.setOnClickListener(view -> {
                if (fabMenu != null) {
                    fabMenu.close(true);
                }
                UiHelper.openServices(getActivity());
            });

            eventBtn.setOnClickListener(view -> {
                Intent createEventIntent = new Intent(context, CreateEvent.class);
                createEventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(createEventIntent);
            });

            addDiscBtn.setOnClickListener(view -> {
                Intent createDiscIntent = new Intent(context, CreatePostScreen.class);
                createDiscIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(createDiscIntent);
            });

            // Opens NeighborsScreen with the message title, the same target as the
            // neighbors-screen add-action button below.
            addMsgBtn.setOnClickListener(view -> {
                Intent msgIntent = new Intent(context, NeighborsScreen.class);
                msgIntent.putExtra("neighbors_title", getString(R.string.neighbors_message_title));
                msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(msgIntent);
            });

        } else {
            // On the neighbors screen the menu is closed, and the add-action button is shown only
            // when bit 0 is set. Its listener is attached either way.
            if (isNeighborScreen) {
                fabMenu.close(true);

                long settings = UserPrefs.getCommSettings();
                if (BitFlags.isBit0Set(settings)) {
                    addActionBtn.setVisibility(View.VISIBLE);
                }

                addActionBtn.setOnClickListener(v -> {
                    Intent msgIntent = new Intent(context, NeighborsScreen.class);
                    msgIntent.putExtra("neighbors_title", getString(R.string.neighbors_message_title));
                    msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(msgIntent);
                });


            } else if (isGatePassScreen) {
                // On the gate-pass screen the add-action button is always shown and opens
                // CreateGatePass.
                addActionBtn.setVisibility(View.VISIBLE);
                addActionBtn.setOnClickListener(v -> {
                    Intent gatePass = new Intent(context, CreateGatePass.class);
                    gatePass.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gatePass);
                });
            } else {

                // Any other screen with showFabMenu false hides the whole FAB layout.
                fabLayout.setVisibility(View.GONE);
            }
        }
    }

    public FloatingActionMenu getFabMenu() {
        return fabMenu;
    }


    /**
     * The cast throws ClassCastException if the host activity is not a BaseActivity.
     */
    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment's own view is blank; the menu views it drives belong to the host activity.
        View v = inflater.inflate(R.layout.fragment_blank, container, false);

        return v;
    }

    /**
     * A null button is ignored rather than dereferenced.
     */
    public void setButtonText(Button button, String str) {

        if (button != null) {
            button.setText(str);
        }
    }

    /**
     * Switches the host's header to the inbox state. Each id must exist in the host layout,
     * otherwise findViewById returns null and the call throws.
     */
    public void showInboxLayout() {
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);

    }

    /**
     * The action depends on the fragment in R.id.content. For BusinessListingsFragment it acts
     * only when getBackStackEntryCount() returns at least 2. For TimelineFragment it goes to the home screen. Any
     * other fragment is ignored.
     */
    public void handleBackPress() {
        FragmentManager mFragmentManager = getFragmentManager();


        Fragment fragment = mFragmentManager.findFragmentById(R.id.content);

        if (fragment instanceof BusinessListingsFragment) {

            // With fewer than two entries the press does nothing here.
            if (mFragmentManager.getBackStackEntryCount() >= 2) {
                mFragmentManager.popBackStack();

            }
        } else if (fragment instanceof TimelineFragment) {
            // Starting ACTION_MAIN with CATEGORY_HOME brings up the device home screen and sends
            // this task to the background without finishing it.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }
}
