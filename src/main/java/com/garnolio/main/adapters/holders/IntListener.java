/*
 * Callback reporting one selected position as an int index.
 */
package com.garnolio.main.adapters.holders;

public interface IntListener {
    void onPositionSelected(int position);
}
