/*
 * Builds in code a dialog with day, month and year NumberPickers under a cancel and confirm row,
 * set up through DatePickerBuilder and shown by DatePicker2. The picker keeps one Calendar, set
 * from the builder's initial date when it is built and from setSelectedDate later; show() starts
 * the wheels from that Calendar. Changing the month or year resizes the day wheel to that month's
 * length. Confirm writes the wheels back into the Calendar, formats it with DATE_FORMAT and passes
 * the year, month, day and text to the listener.
 */
package com.garnolio.main.utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheel date picking: a dialog with year, month and day wheels and cancel/confirm buttons.
 */
public class DateWheel {

    /** Dates go in and come out as day/month/year, the form of the default "1/1/1980". */
    public static final String DATE_FORMAT = "d/M/yyyy";

    public interface OnDatePickedListener {
        /** month is 1 to 12; date is the same day as DATE_FORMAT text. */
        void onDatePicked(int year, int month, int day, String date);
    }

    /**
     * Keeps a reference to its builder, not a copy: texts, colours, sizes and the year range are
     * read on each show(), so builder changes made after build() apply to the next show, while the
     * initial date is read only once, in the constructor.
     */
    public static class DatePicker2 {

        private final DatePickerBuilder options;
        /**
         * Starts at the current date and time until a date parses.
         */
        private final Calendar selected = Calendar.getInstance();
        /**
         * The dialog shown last, so that a second show() first closes it.
         */
        private Dialog dialog;

        private DatePicker2(DatePickerBuilder options) {
            this.options = options;
            setSelectedDate(options.initialDate);
        }

        /** Moves the wheels to date; text that does not parse leaves the current choice. */
        public void setSelectedDate(String date) {
            if (date == null)
                return;
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            // Strict parsing: day 31 of month 2, or month 13, throws and leaves the date as it
            // was, instead of rolling over into a later month.
            format.setLenient(false);
            try {
                selected.setTime(format.parse(date));
            } catch (ParseException e) {
                // keep the previous date
            }
        }

        /**
         * Has the same effect as setSelectedDate; a dialog already open is not changed, and the
         * date shows at the next show().
         */
        public void setDate(String date) {
            setSelectedDate(date);
        }

        public void show(Activity activity) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Only the year is clamped here: with minYear 1900, a stored year of 1850 opens on
            // 1900.
            int year = Math.max(options.minYear, Math.min(options.maxYear, selected.get(Calendar.YEAR)));

            // The day wheel starts at 1 to 31; fitDays below trims the maximum.
            final NumberPicker dayWheel = wheel(activity, 1, 31, selected.get(Calendar.DAY_OF_MONTH));
            final NumberPicker monthWheel = wheel(activity, 1, 12, selected.get(Calendar.MONTH) + 1);
            // getShortMonths gives 13 names with an empty last one, so only the first 12 are kept;
            // value 1 shows the first name, in the default locale.
            monthWheel.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
            final NumberPicker yearWheel = wheel(activity, options.minYear, options.maxYear, year);
            // The listener reads both wheels when it runs, so a change to either one recomputes
            // the day count for the current month and year.
            NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) ->
                    fitDays(dayWheel, yearWheel.getValue(), monthWheel.getValue());
            monthWheel.setOnValueChangedListener(fitDays);
            yearWheel.setOnValueChangedListener(fitDays);
            // Uses the clamped year: a stored 29 February 2024 with maxYear 2023 opens on February
            // 2023, and the day wheel stops at 28.
            fitDays(dayWheel, year, monthWheel.getValue());

            LinearLayout wheels = new LinearLayout(activity);
            wheels.setOrientation(LinearLayout.HORIZONTAL);
            wheels.setGravity(Gravity.CENTER);
            wheels.addView(dayWheel, weighted());
            wheels.addView(monthWheel, weighted());
            wheels.addView(yearWheel, weighted());

            // The dialog is held in a local variable so that these buttons dismiss this dialog,
            // not a later one stored in the field.
            final Dialog shown = new Dialog(activity);
            Button cancel = button(activity, options.cancelText, options.cancelColor);
            cancel.setOnClickListener(v -> shown.dismiss());
            Button confirm = button(activity, options.confirmText, options.confirmColor);
            confirm.setOnClickListener(v -> {
                int y = yearWheel.getValue();
                int m = monthWheel.getValue();
                int d = dayWheel.getValue();
                // The month goes back to Calendar's 0-based form; the time fields keep their old
                // values, but the format below has no time.
                selected.set(y, m - 1, d);
                // No zero padding: day 5 of month 3 gives "5/3/" followed by the four-digit year.
                String text = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(selected.getTime());
                // The dialog is dismissed before the listener runs, so a listener that calls
                // show() again opens a fresh dialog.
                shown.dismiss();
                if (options.listener != null)
                    options.listener.onDatePicked(y, m, d, text);
            });

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.addView(cancel, weighted());
            buttons.addView(confirm, weighted());

            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            // The buttons sit above the wheels.
            content.addView(buttons);
            content.addView(wheels);

            shown.setContentView(content);
            // Kept so that the next show() can dismiss it.
            dialog = shown;
            shown.show();
        }

        private NumberPicker wheel(Activity activity, int min, int max, int value) {
            NumberPicker picker = new NumberPicker(activity);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            // No wrapping: scrolling past 31 or past December stops there instead of jumping back
            // to 1, and the year wheel stops at its ends.
            picker.setWrapSelectorWheel(false);
            // Keeps the picker's inner text field from taking focus, so tapping a wheel does not
            // open the keyboard.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker.setTextSize exists only from Android 10 (API 29) and takes pixels,
            // hence the check and the conversion from sp; older versions keep the default text
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.itemTextSize,
                        activity.getResources().getDisplayMetrics()));
            }
            return picker;
        }

        private Button button(Activity activity, String text, int color) {
            Button button = new Button(activity);
            button.setText(text);
            button.setTextColor(color);
            // Button sizes are passed in sp directly.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.buttonTextSize);
            button.setBackgroundColor(Color.TRANSPARENT);
            return button;
        }

        private static LinearLayout.LayoutParams weighted() {
            // Width 0 with weight 1 gives each child an equal share of its row.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }

        private static void fitDays(NumberPicker dayWheel, int year, int month) {
            Calendar c = Calendar.getInstance();
            // Day 1 is set so the Calendar cannot roll over: keeping today's day 31 while setting
            // a 30-day month would move it into the next month.
            c.set(year, month - 1, 1);
            // February gives 29 in 2024 and 28 in 2023; NumberPicker keeps its value within the
            // new range, so a chosen 31 drops to the month's last day.
            dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        /**
         * Each setter returns the builder so calls can be chained; several setters only forward to
         * another one under a different name.
         */
        public static class DatePickerBuilder {
            private final Activity activity;
            private final OnDatePickedListener listener;
            private String confirmText = "Confirm";
            private String cancelText = "Cancel";
            private int buttonTextSize = 16;
            private int itemTextSize = 25;
            private int cancelColor = Color.parseColor("#999999");
            private int confirmColor = Color.parseColor("#009900");
            private int minYear = 1900;
            /**
             * The current year as of when the builder was made.
             */
            private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
            private String initialDate;

            public DatePickerBuilder(Activity activity, OnDatePickedListener listener) {
                this.activity = activity;
                this.listener = listener;
            }

            public DatePickerBuilder setConfirmText(String text) {
                confirmText = text;
                return this;
            }

            /**
             * Another name for setConfirmText.
             */
            public DatePickerBuilder setPositiveText(String text) {
                return setConfirmText(text);
            }

            public DatePickerBuilder setCancelText(String text) {
                cancelText = text;
                return this;
            }

            /**
             * Another name for setCancelText.
             */
            public DatePickerBuilder setNegativeText(String text) {
                return setCancelText(text);
            }

            /** Button text size in sp. */
            public DatePickerBuilder setButtonTextSize(int size) {
                buttonTextSize = size;
                return this;
            }

            /**
             * Sets the button text size, not the wheel text size.
             */
            public DatePickerBuilder setTextSize(int size) {
                return setButtonTextSize(size);
            }

            /** Wheel text size in sp (applied on Android 10 and later). */
            public DatePickerBuilder setItemTextSize(int size) {
                itemTextSize = size;
                return this;
            }

            /**
             * Sets the wheel text size; there is no title.
             */
            public DatePickerBuilder setTitleTextSize(int size) {
                return setItemTextSize(size);
            }

            /**
             * Also sets the wheel text size.
             */
            public DatePickerBuilder setViewTextSize(int size) {
                return setItemTextSize(size);
            }

            public DatePickerBuilder setCancelColor(int color) {
                cancelColor = color;
                return this;
            }

            /**
             * Sets only the cancel button's colour.
             */
            public DatePickerBuilder setTextColor(int color) {
                return setCancelColor(color);
            }

            public DatePickerBuilder setConfirmColor(int color) {
                confirmColor = color;
                return this;
            }

            /**
             * Sets only the confirm button's colour.
             */
            public DatePickerBuilder setSelectedTextColor(int color) {
                return setConfirmColor(color);
            }

            public DatePickerBuilder setMinYear(int year) {
                minYear = year;
                return this;
            }

            public DatePickerBuilder setMaxYear(int year) {
                maxYear = year;
                return this;
            }

            /** Starting date as DATE_FORMAT text; null or unparsable text starts at today. */
            public DatePickerBuilder setInitialDate(String date) {
                initialDate = date;
                return this;
            }

            /**
             * Another name for setInitialDate.
             */
            public DatePickerBuilder setDefaultDate(String date) {
                return setInitialDate(date);
            }

            /**
             * Another name for setInitialDate; it does not move a picker that was already built.
             */
            public DatePickerBuilder setSelectedDate(String date) {
                return setInitialDate(date);
            }

            /**
             * Each call makes a new picker that shares this builder.
             */
            public DatePicker2 build() {
                return new DatePicker2(this);
            }
        }
    }
}
