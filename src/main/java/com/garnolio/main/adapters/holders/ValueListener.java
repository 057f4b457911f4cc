/*
 * Generic callback that passes one value of type T to its receiver.
 */
package com.garnolio.main.adapters.holders;

public interface ValueListener<T> {
    void onValue(T target);
}
