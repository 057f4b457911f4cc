/*
 * Builds navigation drawer rows from NavigationItem entries, picking a layout by each item's view
 * type: a plain row, an expandable community-info panel or an expandable manage-properties panel.
 * A fresh view is inflated on each getView call. Plain rows are dimmed when nobody is logged in,
 * and some are hidden by position according to bits of the community settings in UserPrefs, at
 * times combined with the user's role. Panel sub-items get a height derived from the screen height
 * and item count, and when tapped they start other screens.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.garnolio.main.R;
import com.garnolio.main.activities.AddCommunityScreen;
import com.garnolio.main.activities.AddPropertyScreen;
import com.garnolio.main.activities.ContactsScreen;
import com.garnolio.main.activities.GuideLinesScreen;
import com.garnolio.main.activities.MapScreen;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.BitFlags;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends BaseAdapter {

  private Context context;
  private List<NavigationItem> menuItems = new ArrayList<>();
  private LayoutInflater inflater;
  /**
   * Expansion flags live on the adapter, so they outlast the row views that getView rebuilds. The
   * panel click and the plus button each toggle their own flag.
   */
  private boolean communityInfoExpanded = false;
  private boolean plusExpanded = false;


  public DrawerAdapter(Context context, List<NavigationItem> menuItems) {
    this.context = context;
    this.menuItems = menuItems;

    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getViewTypeCount() {
    // Four types are declared, but getView builds layouts only for types 1, 2 and 3. An item of
    // any other type gets back the view passed in, unchanged.
    return 4;
  }

  @Override
  public int getCount() {
    return menuItems.size();
  }

  @Override
  public Object getItem(int position) {
    return menuItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return menuItems.get(position).getViewType();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {

    // The inflater is fetched again from the system service when no view is recycled. Each branch
    // below inflates a new layout in any case, so recycled views are not reused.
    if (view == null) {
      inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    int type = getItemViewType(position);
    // Integer division: on a 1920 px tall screen with 14 items, 1920 / (14 + 10) = 80 px. Only the
    // sub-items of the expandable panels use it.
    final int height = context.getResources().getDisplayMetrics().heightPixels / (menuItems.size() + 10);

    if (type == 1) {
      view = inflater.inflate(R.layout.drawer_normal, parent, false);
      ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
      TextView txtTitle = (TextView) view.findViewById(R.id.nav_title);

      imgIcon.setImageResource(menuItems.get(position).getIcon());
      txtTitle.setText(menuItems.get(position).getTitle());

      LinearLayout layout = (LinearLayout) view.findViewById(R.id.content_layout);
      layout.setVisibility(View.VISIBLE);

      View drawerDivider = (View) view.findViewById(R.id.items_divider);
      drawerDivider.setVisibility(View.VISIBLE);

      // With no login, each plain row except "Support", "Logout" and "Community Info" is drawn at
      // half opacity. The match is on those exact English titles.
      if (!iCommunity.getInstance().isLoggedIn() && !menuItems.get(position).getTitle().equals("Support") && !menuItems.get(position).getTitle().equals("Logout") && !menuItems.get(position).getTitle().equals("Community Info")) {
        layout.setAlpha(.5f);
      }

      // Each check below ties a fixed list position to one settings bit: 0 to bit 0, 5 to bit 9, 6
      // to bit 15, 7 to bit 16, 10 to bit 17 and 8 to bit 20. When the bit is clear, the row, its
      // content and its divider are set to GONE. Reordering the menu list means updating these
      // positions.
      if (!BitFlags.isBit0Set(UserPrefs.getCommSettings()) && position == 0) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      if (!BitFlags.isBit9Set(UserPrefs.getCommSettings()) && position == 5) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      if (!BitFlags.isBit15Set(UserPrefs.getCommSettings()) && position == 6) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      if (!BitFlags.isBit16Set(UserPrefs.getCommSettings()) && position == 7) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      if (!BitFlags.isBit17Set(UserPrefs.getCommSettings()) && position == 10) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      if (!BitFlags.isBit20Set(UserPrefs.getCommSettings()) && position == 8) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
      }

      // Position 11 starts hidden and is shown only when bit 18 is set and the user is a member
      // type.
      if (position == 11) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
        if (BitFlags.isBit18Set(UserPrefs.getCommSettings()) && UserPrefs.isMemberType()) {
          view.setVisibility(View.VISIBLE);
          layout.setVisibility(View.VISIBLE);
          drawerDivider.setVisibility(View.VISIBLE);
        }
      }

      // Position 13 starts hidden and is shown only when bit 21 is set and the user is a member
      // type or a primary tenant.
      if (position == 13) {
        view.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        drawerDivider.setVisibility(View.GONE);
        if (BitFlags.isBit21Set(UserPrefs.getCommSettings()) && (UserPrefs.isMemberType() || UserPrefs.isPrimaryTenant())) {
          view.setVisibility(View.VISIBLE);
          layout.setVisibility(View.VISIBLE);
          drawerDivider.setVisibility(View.VISIBLE);
        }
      }

      // The row view itself ends VISIBLE in every case, while the content layout and divider keep
      // the visibility set above.
      view.setVisibility(View.VISIBLE);

    } else if (type == 2) {
      view = inflater.inflate(R.layout.drawer_community_info, parent, false);
      final ExpandableLayout panel = (ExpandableLayout) view.findViewById(R.id.drawer_panel);
      ImageView imgIcon = (ImageView) panel.getHeaderLayout().findViewById(R.id.icon);
      final ImageButton plusButton = (ImageButton) panel.getHeaderLayout().findViewById(R.id.plus);
      // The first tap expands the panel, swaps the plus icon for minus and logs an analytics
      // event. The next tap collapses it and restores the plus icon.
      panel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!communityInfoExpanded) {
            Analytics.trackCategoryEvent("COMMUNITY INFO", "Open Community Info");
            communityInfoExpanded = true;
            panel.show();
            plusButton.setImageResource(R.drawable.menu_minus);
          } else {
            communityInfoExpanded = false;
            panel.hide();
            plusButton.setImageResource(R.drawable.menu_plus);
          }
        }
      });
      // Runs the same show/hide toggle on its own flag, without logging.
      plusButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!plusExpanded) {
            plusExpanded = true;
            panel.show();
            plusButton.setImageResource(R.drawable.menu_minus);
          } else {
            plusExpanded = false;
            panel.hide();
            plusButton.setImageResource(R.drawable.menu_plus);
          }
        }
      });
      TextView txtTitle = (TextView) panel.getHeaderLayout().findViewById(R.id.nav_title);

      imgIcon.setImageResource(menuItems.get(position).getIcon());
      txtTitle.setText(menuItems.get(position).getTitle());

      LinearLayout contacts = (LinearLayout) panel.getContentLayout().findViewById(R.id.contacts_layout);
      LinearLayout map = (LinearLayout) panel.getContentLayout().findViewById(R.id.map_layout);
      LinearLayout policies = (LinearLayout) panel.getContentLayout().findViewById(R.id.polices_layout);

      contacts.setVisibility(View.VISIBLE);
      map.setVisibility(View.VISIBLE);
      policies.setVisibility(View.VISIBLE);

      // Logged-out users see all three sub-items. When logged in, contacts, map and policies are
      // hidden when bits 4, 6 and 5, respectively, are clear.
      if (iCommunity.getInstance().isLoggedIn()) {
        if (!BitFlags.isBit4Set(UserPrefs.getCommSettings())) {
          contacts.setVisibility(View.GONE);
        }
        if (!BitFlags.isBit6Set(UserPrefs.getCommSettings())) {
          map.setVisibility(View.GONE);
        }
        if (!BitFlags.isBit5Set(UserPrefs.getCommSettings())) {
          policies.setVisibility(View.GONE);
        }
      }


      TextView policiesText = (TextView) panel.getContentLayout().findViewById(R.id.policies_text);
      TextView phoneText = (TextView) panel.getContentLayout().findViewById(R.id.phone_text);
      TextView mapText = (TextView) panel.getContentLayout().findViewById(R.id.map_text);

      ImageView mapIcon = (ImageView) panel.getContentLayout().findViewById(R.id.map_icon);
      ImageView poliIcon = (ImageView) panel.getContentLayout().findViewById(R.id.policies_icon);
      ImageView phoneIcon = (ImageView) panel.getContentLayout().findViewById(R.id.phone_icon);

      // All sub-item rows get the screen-derived height computed above.
      contacts.getLayoutParams().height = height;
      map.getLayoutParams().height = height;
      policies.getLayoutParams().height = height;

      contacts.setOnClickListener(v -> {
        Analytics.logFirebaseEvent(context, "Side_menu", "Community Phone Directory");
        Intent intent = new Intent(context, ContactsScreen.class);
        // The adapter holds a plain Context, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      });
      map.setOnClickListener(v -> {
        Analytics.logFirebaseEvent(context, "Side_menu", "Community Map");
        Intent intent = new Intent(context, MapScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      });
      policies.setOnClickListener(v -> {
        Analytics.logFirebaseEvent(context, "Side_menu", "Community Guidelines");
        Intent intent = new Intent(context, GuideLinesScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      });

    } else if (type == 3) {
      view = inflater.inflate(R.layout.drawer_manage_properties, parent, false);
      final ExpandableLayout panel = (ExpandableLayout) view.findViewById(R.id.drawer_panel);
      ImageView imgIcon = (ImageView) panel.getHeaderLayout().findViewById(R.id.icon);

      TextView txtTitle = (TextView) panel.getHeaderLayout().findViewById(R.id.nav_title);

      imgIcon.setImageResource(menuItems.get(position).getIcon());
      txtTitle.setText(menuItems.get(position).getTitle());

      LinearLayout addUnit = (LinearLayout) panel.getContentLayout().findViewById(R.id.add_unit_layout);
      LinearLayout joinCommunity = (LinearLayout) panel.getContentLayout().findViewById(R.id.register_community_layout);

      addUnit.setVisibility(View.VISIBLE);
      joinCommunity.setVisibility(View.VISIBLE);

      addUnit.getLayoutParams().height = height;
      joinCommunity.getLayoutParams().height = height;

      // These two start their screens without NEW_TASK, so they need context to be an Activity.
      addUnit.setOnClickListener(v -> {

        Intent intent = new Intent(context, AddPropertyScreen.class);
        context.startActivity(intent);
      });
      joinCommunity.setOnClickListener(v -> {
        Intent intent = new Intent(context, AddCommunityScreen.class);
        context.startActivity(intent);
      });
    }

    return view;
  }
}
