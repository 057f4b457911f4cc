/*
 * Immutable holder for one side-menu row: the constructor fixes the title, the icon resource and
 * the view type, and the getters only read them back.
 */
package com.garnolio.main.adapters;

/**
 * One side-menu entry. viewType picks the row layout in DrawerAdapter (1, 2 or 3).
 */
public class NavigationItem {

    private final String title;
    private final int icon;
    private final int viewType;

    /**
     * iconRes is stored as given, and nothing checks that it names a drawable or that viewType is
     * 1, 2 or 3.
     */
    public NavigationItem(String title, int iconRes, int viewType) {
        this.title = title;
        this.icon = iconRes;
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getViewType() {
        return viewType;
    }
}
