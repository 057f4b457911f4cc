// Stand-in for the CountryCodePicker library (com.rilixtech.widget.countrycodepicker): a Spinner listing
// a short set of country calling codes; Egypt (+20) is selected at first. getSelectedCountryCodeWithPlus()
// returns the selected code, e.g. "+20". Written from the app's calls; not the library's code.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Only these thirteen regions can be picked, and only the plus-prefixed code can be read back. The
 * library lists every country, reads its own XML attributes and has many more getters and setters.
 */
public class CountryCodePicker extends Spinner {

    /** Region name and calling code, in the order shown. */
    private static final String[][] COUNTRIES = {
            {"EG", "20"}, {"SA", "966"}, {"AE", "971"}, {"KW", "965"}, {"QA", "974"}, {"BH", "973"},
            {"OM", "968"}, {"JO", "962"}, {"LB", "961"}, {"GB", "44"}, {"US", "1"}, {"DE", "49"}, {"FR", "33"},
    };

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            labels[i] = COUNTRIES[i][0] + " +" + COUNTRIES[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    /** The selected calling code with a leading plus, e.g. "+20". */
    public String getSelectedCountryCodeWithPlus() {
        int position = getSelectedItemPosition();
        if (position < 0 || position >= COUNTRIES.length) {
            position = 0;
        }
        return "+" + COUNTRIES[position][1];
    }
}
