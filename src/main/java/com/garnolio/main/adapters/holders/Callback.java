/*
 * Callback with one argument-free method, onAction, for single actions.
 */
package com.garnolio.main.adapters.holders;

public interface Callback {
    void onAction();
}
