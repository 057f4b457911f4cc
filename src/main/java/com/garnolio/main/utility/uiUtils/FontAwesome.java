package com.garnolio.main.utility.uiUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.garnolio.main.R;

/**
 * TextView drawn in the fa_light_300 font. It has only the (Context, AttributeSet) constructor, so
 * it is meant to be inflated from XML.
 */
public class FontAwesome extends AppCompatTextView {

    public FontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    /**
     * The font is resolved again for every instance.
     */
    private void applyTypeface() {
        // Get the typeface from resources as a font resource ID
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.fa_light_300);
        // Apply the typeface directly
        setTypeface(typeface);
    }
}
