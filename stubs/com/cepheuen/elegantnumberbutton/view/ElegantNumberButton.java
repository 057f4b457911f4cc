// Stand-in for the ElegantNumberButton library (com.cepheuen.elegantnumberbutton.view): a "-  number  +"
// stepper. Each tap steps the number by one within its range [min, max] and tells the
// OnValueChangeListener the old and new values; setNumber changes the number without telling it.
// Written from the app's calls; not the library's code.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, XML attributes go only to LinearLayout; its own ones, such as initialNumber
 * and finalNumber, are never read, so the range and start must be set in code.
 */
public class ElegantNumberButton extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    private final Button subtractButton;
    private final Button addButton;
    private final TextView numberView;
    private int number = 0;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private OnValueChangeListener onValueChangeListener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        subtractButton = new Button(context);
        subtractButton.setText("-");
        numberView = new TextView(context);
        numberView.setGravity(Gravity.CENTER);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addButton = new Button(context);
        addButton.setText("+");
        // Narrow buttons, so the stepper fits small layout slots.
        for (Button button : new Button[]{subtractButton, addButton}) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(0, 0, 0, 0);
        }

        addView(subtractButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(addButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        subtractButton.setOnClickListener(v -> step(-1));
        addButton.setOnClickListener(v -> step(1));
        showNumber();
    }

    private void step(int delta) {
        long next = (long) number + delta;
        if ((delta < 0 && next < minValue) || (delta > 0 && next > maxValue)) {
            return;
        }
        int oldValue = number;
        number = (int) next;
        showNumber();
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, number);
        }
    }

    private void showNumber() {
        numberView.setText(String.valueOf(number));
        subtractButton.setEnabled(number > minValue);
        addButton.setEnabled(number < maxValue);
    }

    /** Sets the shown number as given (steps then stay within the range). The listener is not called. */
    public void setNumber(String number) {
        int value;
        try {
            // Text that is not a number falls back to the lower bound here, where the library's
            // Integer.parseInt call would throw NumberFormatException.
            value = Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            value = minValue;
        }
        this.number = value;
        showNumber();
    }

    public String getNumber() {
        return String.valueOf(number);
    }

    /** Sets the lowest and highest values a step can reach; a null bound is left as it was. */
    public void setRange(Integer startingNumber, Integer endingNumber) {
        if (startingNumber != null) {
            minValue = startingNumber;
        }
        if (endingNumber != null) {
            maxValue = endingNumber;
        }
        showNumber();
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }
}
