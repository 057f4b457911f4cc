/*
 * Spinner that can report a selection again when the current position is chosen a second time. The
 * constructor installs an internal listener through super that records the last parent, view and
 * id, then forwards each event to externalListener. setSelection on the current position calls
 * that listener directly with the recorded values, because super is skipped; other positions go
 * through super and the normal callback. Register through
 * setOnItemSelectedEvenIfUnchangedListener: the inherited setOnItemSelectedListener is not
 * overridden, so calling it replaces the tracker.
 */
package com.garnolio.main.utility.uiUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MyCustomSpinner extends AppCompatSpinner {
    /**
     * These three fields are null or 0 until the first onItemSelected callback.
     */
    private AdapterView<?> selectedParent;
    private View selectedView;
    private long selectedId;
    AdapterView.OnItemSelectedListener externalListener;

    public MyCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        installSelectionTracker();
    }
    private void installSelectionTracker() {
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedParent = parent;
                selectedView = view;
                selectedId = id;
                if (externalListener != null) {
                    externalListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (externalListener != null) {
                    externalListener.onNothingSelected(parent);
                }
            }
        });
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.externalListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // A repeat selection made before any callback has run passes a null parent and view to the
        // listener.
        if (position == getSelectedItemPosition() && externalListener != null) {
            externalListener.onItemSelected(selectedParent, selectedView, position, selectedId);
        } else {
            super.setSelection(position);
        }
    }
}
