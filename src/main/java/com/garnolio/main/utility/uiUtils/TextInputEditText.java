/*
 * Material TextInputEditText under the same simple name that hides its text cursor from
 * construction; the superclass is fully qualified because the names clash.
 */
package com.garnolio.main.utility.uiUtils;

import android.content.Context;
import android.util.AttributeSet;

public class TextInputEditText extends com.google.android.material.textfield.TextInputEditText {

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(false);
    }
}
