// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation; the served 2.2.0 needs the old
// support library): a horizontal bar of equal tabs, each an icon over a title with an optional badge.
// The selected tab's icon (when force-tinted) and title take the accent colour, the others the inactive
// colour; the bar has the default background colour, or the selected item's colour when coloured.
// Tapping a tab or setCurrentItem asks the OnTabSelectedListener, and the tab is selected unless it
// returns false. The title state decides which titles show. Translucent navigation has no effect here.
// Written from the app's calls; not the library's code.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.notification.AHNotification;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<AHNotification> notifications = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private int currentItem = 0;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF747474;
    private float activeTextSize;
    private float inactiveTextSize;
    private Typeface titleTypeface;
    private boolean forceTint = true;
    private boolean translucentNavigationEnabled;
    private boolean colored;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private OnTabSelectedListener tabSelectedListener;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setMinimumHeight(dp(56));
        activeTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        inactiveTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        refresh();
    }

    public void addItem(AHBottomNavigationItem item) {
        item.owner = this;
        items.add(item);
        notifications.add(null);
        rebuildTabs();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public void removeAllItems() {
        for (AHBottomNavigationItem item : items) {
            item.owner = null;
        }
        items.clear();
        notifications.clear();
        currentItem = 0;
        rebuildTabs();
    }

    /** Title sizes in pixels for the selected tab and the others. */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        activeTextSize = activeSize;
        inactiveTextSize = inactiveSize;
        refresh();
    }

    public void setNotification(AHNotification notification, int position) {
        if (position < 0 || position >= items.size()) {
            throw new IndexOutOfBoundsException("No tab at " + position);
        }
        notifications.set(position, notification);
        refresh();
    }

    public void setNotification(String title, int position) {
        setNotification(AHNotification.justText(title), position);
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        refresh();
    }

    /** true: icons are tinted with the accent / inactive colour; false: they keep their own colours. */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
        translucentNavigationEnabled = enabled;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    /** true: the bar takes the selected item's colour; false: the default background colour. */
    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    /** Selects the tab at position; with useCallback the listener is asked first and may refuse (false). */
    public void setCurrentItem(int position, boolean useCallback) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        if (useCallback && tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        refresh();
    }

    private void rebuildTabs() {
        removeAllViews();
        tabViews.clear();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(context);
            tab.setClickable(true);
            tab.setOnClickListener(v -> setCurrentItem(position, true));

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            column.addView(icon, new LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setMaxLines(1);
            column.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = dp(20);
            badgeParams.topMargin = dp(4);
            tab.addView(badge, badgeParams);

            tab.setTag(new View[]{icon, title, badge});
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        refresh();
    }

    /** Redraws every tab from the current items, selection, colours and badges. */
    void refresh() {
        Context context = getContext();
        int background = defaultBackgroundColor;
        if (colored && currentItem < items.size() && items.get(currentItem).getColor(context) != 0) {
            background = items.get(currentItem).getColor(context);
        }
        setBackgroundColor(background);
        for (int i = 0; i < tabViews.size(); i++) {
            View[] parts = (View[]) tabViews.get(i).getTag();
            ImageView icon = (ImageView) parts[0];
            TextView title = (TextView) parts[1];
            TextView badge = (TextView) parts[2];
            AHBottomNavigationItem item = items.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;

            Drawable drawable = item.getDrawable(context);
            if (drawable != null && forceTint) {
                drawable = drawable.mutate();
                drawable.setTint(color);
            }
            icon.setImageDrawable(drawable);

            title.setText(item.getTitle(context));
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? activeTextSize : inactiveTextSize);
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);

            AHNotification notification = notifications.get(i);
            if (notification == null || notification.isEmpty()) {
                badge.setVisibility(GONE);
            } else {
                badge.setText(notification.getText());
                badge.setTextColor(notification.getTextColor() != 0 ? notification.getTextColor() : Color.WHITE);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(dp(8));
                shape.setColor(notification.getBackgroundColor() != 0 ? notification.getBackgroundColor() : Color.RED);
                badge.setBackground(shape);
                badge.setVisibility(VISIBLE);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
