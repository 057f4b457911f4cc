/*
 * Spinner whose two setSelection overloads also notify the registered listener when the requested
 * position is already selected. Each overload compares positions before calling super, lets super
 * run, and then calls the listener by hand only for an unchanged position.
 */
package com.garnolio.main.utility.uiUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class NDSpinner extends AppCompatSpinner {

    public NDSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(final int position) {
        // The check must run before super, which may change the selected position.
        final boolean doFireItemSelectedEvent = position == getSelectedItemPosition();

        super.setSelection(position);

        // A changed position is reported through super's normal path, so only the unchanged case
        // is fired here; no listener means no call.
        if (doFireItemSelectedEvent && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(final int position, final boolean animate) {
        final boolean doFireItemSelectedEvent = position == getSelectedItemPosition();

        super.setSelection(position, animate);

        if (doFireItemSelectedEvent && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
