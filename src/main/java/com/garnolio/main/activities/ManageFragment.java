/*
 * Hosts a two-tab segmented control that swaps the child fragment in R.id.fragment_content between
 * ServicesGridFragment and IssuesFragment2. onCreateView inflates the layout, adjusts the host
 * activity's header, reads the arguments and binds the buttons. onActivityCreated runs after it:
 * it tints the controls from UserPrefs, attaches the tab listeners and picks a starting tab from
 * the "manage" argument. Colors from UserPrefs are applied only when non-empty, since
 * Color.parseColor needs a color string.
 */
package com.garnolio.main.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.FabMenuFragment;
import com.garnolio.main.fragments.ServicesGridFragment;
import com.garnolio.main.fragments.IssuesFragment2;
import com.garnolio.main.prefs.UserPrefs;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ManageFragment extends FabMenuFragment {
    RadioButton inboxButton;
    RadioButton issuesButton;
    SegmentedGroup segmentedGroup;
    Fragment currentFragment;

    Bundle bundle;

    @Override
    public void onActivityCreated(Bundle savedDataMap) {
        super.onActivityCreated(savedDataMap);



        if(!UserPrefs.getHeaderTextColor().equals(""))
            segmentedGroup.setTintColor(Color.parseColor(UserPrefs.getHeaderTextColor()));

        inboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                inboxButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // The tapped tab's text takes the header background color and the other tab takes
                // the header text color. Both prefs must be set for either tab's color to change.
                if (!UserPrefs.getHeaderBgColor().equals("") && !UserPrefs.getHeaderTextColor().equals("")) {
                    inboxButton.setTextColor(Color.parseColor(UserPrefs.getHeaderBgColor()));
                    issuesButton.setTextColor(Color.parseColor(UserPrefs.getHeaderTextColor()));
                }
                currentFragment = new ServicesGridFragment();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_content, currentFragment);
                // fade transition
                ft.setTransition(4099);
                // Each tab selection, including the automatic click below, adds an entry to the
                // child fragment manager's back stack.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        issuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                issuesButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                if (!UserPrefs.getHeaderBgColor().equals("") && !UserPrefs.getHeaderTextColor().equals("")) {
                    issuesButton.setTextColor(Color.parseColor(UserPrefs.getHeaderBgColor()));
                    inboxButton.setTextColor(Color.parseColor(UserPrefs.getHeaderTextColor()));
                }

                currentFragment = new IssuesFragment2();
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_content, currentFragment);
                // fade transition
                ft.setTransition(4099);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // This relies on the bundle and buttons set in onCreateView. The value "my_services"
        // starts on the inbox tab, and any other value starts on issues.
        String manage = bundle.getString("manage");

        if (manage.equals("my_services"))
        {
            inboxButton.setChecked(true);

            // performClick runs the listener above, so the first child fragment is loaded and the
            // tab colors are set exactly as for a user tap.
            inboxButton.performClick();
        }
        else {
            issuesButton.setChecked(true);

            issuesButton.performClick();
        }
    }

    @Override
    public void onCreate(Bundle savedDataMap) {
        super.onCreate(savedDataMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedDataMap) {
        View view = inflater.inflate(R.layout.activity_manage_screen, container, false);

        setupFabMenu(getActivity(), false, false, false);
        // Reaches into the host activity's layout, so the activity must contain these header
        // views. Here it hides the profile and back controls and shows the inbox layout and the
        // menu.
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);
        TextView pageTitle1 = getActivity().findViewById(R.id.pageTitleHeader);

        // The arguments must carry "pageTitle" and "manage". The Bundle is kept in a field so that
        // onActivityCreated can read "manage".
        bundle = getArguments();
        String pageTitle = bundle.getString("pageTitle");

        pageTitle1.setText(pageTitle);



        LinearLayout tab_back = view.findViewById(R.id.tab_background);
        if(!UserPrefs.getHeaderBgColor().equals(""))
            tab_back.setBackgroundColor(Color.parseColor(UserPrefs.getHeaderBgColor()));

        inboxButton = view.findViewById(R.id.inbox);
        issuesButton = view.findViewById(R.id.issues);

        segmentedGroup = view.findViewById(R.id.segmented);

        return view;
    }
}
