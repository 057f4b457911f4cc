/*
 * Sizes dialog windows and places top and bottom padding on them, reading every value from the
 * Context's resources and display metrics at call time and keeping no state. Callers pass
 * dimension resource IDs, not pixels, to the public layout methods. A custom layout turns those
 * IDs into pixel margins, fits the content height against the current screen height, and sets the
 * width from the shorter display side minus a resource inset. Any other dialog gets standard
 * padding and a width rounded down to a multiple of a divisor resource. Padding goes to a given
 * view, or to the window's decor view when none is given.
 */
package com.garnolio.main.utility.uiUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.garnolio.main.R;

public class DialogLayoutUtils {
    private static int getDialogPadding(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.dialog_padding);
    }

    /**
     * Adds the status bar height so the top padding clears the bar; the bottom padding uses the
     * plain value.
     */
    private static int getDialogTopPadding(Context context) {
        return getDialogPadding(context) + getStatusBarHeight(context);
    }

    /**
     * Uses the shorter display side so the width stays the same after rotation, then caps it at
     * the maxBaseWidth dimension; for example, a 1080x2340 display with a 600 px cap gives 600.
     */
    private static int getMaxDialogWidth(Context context) {
        int recommendedWidth =
                Math.min(
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);

        return Math.min(
                recommendedWidth,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_default_maxBaseWidth));
    }

    /**
     * Removes the padding on both sides, then rounds down to a multiple of the divisor through
     * integer division; for example, 600 - 2*24 = 552, and with a divisor of 50, 552/50 = 11,
     * which gives 550. The divisor resource must resolve to at least 1 px.
     */
    private static int getDefaultDialogWidth(Context context) {
        int maxDialogWidth = getMaxDialogWidth(context) - getDialogPadding(context) * 2;

        int noPseudoDecimalsDivisor =
                context.getResources().getDimensionPixelSize(R.dimen.dialog_default_width_divisor);

        return (int) ((maxDialogWidth / noPseudoDecimalsDivisor) * noPseudoDecimalsDivisor);
    }

    /**
     * Infers the device's natural orientation from the rotation and the current pixel shape, then
     * maps the rotation to an ActivityInfo orientation constant.
     */
    public static int getDisplayOrientation(Context context) {
        Display display =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int orientation;
        int rotation = display.getRotation();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // && binds tighter than ||, so this reads as (0 or 180 and taller than wide) or (90 or 270
        // and wider than tall), and either case means the natural orientation is portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && width > height) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // With a natural landscape orientation the mapping shifts by one step: rotation 0
            // gives landscape and rotation 90 gives portrait.
            switch (rotation) {
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Only SCREEN_ORIENTATION_PORTRAIT returns the longer side; every other constant, reverse
     * portrait included, returns the shorter one.
     */
    private static int getScreenDimension(Context context) {
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;

        return getDisplayOrientation(context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? Math.max(deviceWidth, deviceHeight)
                : Math.min(deviceWidth, deviceHeight);
    }

    /**
     * Looks up the platform's status_bar_height dimen by name; getIdentifier returns 0 when it is
     * absent, and the result then stays 0.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Passes verticalPadding as both the top and bottom margin resource, turns on status bar
     * padding, gives no view so padding goes on the decor view, and passes the last argument
     * through as the width inset resource.
     */
    public static void applyDialogLayoutSimple(
            Dialog dialog,
            boolean isCustomLayout,
            int height,
            int verticalPadding,
            int connectedView) {
        applyDialogLayout(
                dialog, isCustomLayout, height, verticalPadding,
                verticalPadding,
                true,
                null, connectedView);
    }

    /**
     * contentHeight, marginTop, marginBottom and connectedView2 are dimension resource IDs; for
     * the first three, 0 means none.
     */
    public static void applyDialogLayout(
            Dialog dialog,
            boolean isCustomLayout,
            int contentHeight,
            int marginTop,
            int marginBottom,
            boolean needPadStatusBar,
            View connectedView, int connectedView2) {
        Context context = dialog.getContext();
        if (isCustomLayout) {
            Resources res = context.getResources();
            int marginTopPx = 0;
            // The status bar height is added only when a margin resource is given, so a zero ID
            // leaves the margin at exactly 0.
            if (marginTop != 0) {
                marginTopPx = res.getDimensionPixelSize(marginTop);
                if (needPadStatusBar)
                    marginTopPx += getStatusBarHeight(context);
            }

            int marginBottomPx = 0;
            if (marginBottom != 0) {
                marginBottomPx = res.getDimensionPixelSize(marginBottom);
                if (needPadStatusBar)
                    marginBottomPx += getStatusBarHeight(context);
            }

            int height = WRAP_CONTENT;

            // connectedView2 is resolved without a zero check, so it must be a valid dimension ID
            // or getDimensionPixelSize throws Resources.NotFoundException.
            int width = getMaxDialogWidth(context) - res.getDimensionPixelSize(connectedView2) * 2;

            // With no content height the dialog wraps its content, and the margins act as padding.
            if (contentHeight == 0) {
                setPaddingTopBottom(dialog, connectedView, marginTopPx, marginBottomPx);
            } else {
                int screenHeight = getScreenDimension(context);
                int totalContentHeight = res.getDimensionPixelSize(contentHeight);
                // If the content plus both margins fits, the window takes the exact content height
                // with no padding; otherwise it fills the parent and the margins become padding.
                // With a 1920 px screen and 200 px margins, 1500 px of content fits (1900), while
                // 1600 px does not (2000) and gives MATCH_PARENT.
                if (screenHeight >= (totalContentHeight + marginTopPx + marginBottomPx)) {
                    setPaddingTopBottom(dialog, connectedView, 0, 0);
                    height = totalContentHeight;
                } else {
                    height = MATCH_PARENT;
                    setPaddingTopBottom(dialog, connectedView, marginTopPx, marginBottomPx);
                }
            }
            setDialogLayout(dialog, width, height);
        } else {
            // The resource arguments are ignored here; only the default padding and width apply.
            applyDefaultPadding(context, dialog, null);
            applyDefaultLayout(context, dialog);
        }
    }

    /**
     * Left and right padding are always set to 0. A null view targets the decor view, and nothing
     * happens if the window is absent.
     */
    private static void setPaddingTopBottom(
            Dialog dialog, View connectedView, int top, int bottom) {
        if (connectedView == null) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() != null)
                dialog.getWindow().getDecorView().setPadding(0, top, 0, bottom);
        } else {
            connectedView.setPadding(0, top, 0, bottom);
        }
    }

    private static void applyDefaultPadding(Context context, Dialog dialog, View connectedView) {
        setPaddingTopBottom(
                dialog, connectedView, getDialogTopPadding(context), getDialogPadding(context));
    }

    /**
     * Does nothing when the dialog has no window.
     */
    private static void setDialogLayout(Dialog dialog, int width, int height) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    private static void applyDefaultLayout(Context context, Dialog dialog) {
        int width = getDefaultDialogWidth(context);
        setDialogLayout(dialog, width, WRAP_CONTENT);
    }
}
