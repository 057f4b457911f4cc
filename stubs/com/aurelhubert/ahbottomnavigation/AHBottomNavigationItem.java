// Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation): one tab: title, icon and colour
// resources. Changing the icon redraws the navigation it was added to.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Only the resource-id constructor exists, unlike the library, which also takes a title String or
 * a Drawable.
 */
public class AHBottomNavigationItem {

    private final int titleRes;
    private int drawableRes;
    private final int colorRes;
    AHBottomNavigation owner;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public String getTitle(Context context) {
        return titleRes != 0 ? context.getString(titleRes) : "";
    }

    public Drawable getDrawable(Context context) {
        return drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : null;
    }

    public void setDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
        if (owner != null) {
            owner.refresh();
        }
    }

    public int getColor(Context context) {
        return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0;
    }
}
