/*
 * Parses, compares and formats date strings in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and clock
 * strings such as "9:05" for display. Most formatters parse with parseIsoDateUtc and read fields
 * from a Gregorian calendar in a fixed zone. They build text from a US short weekday, a month name
 * from getMonthName and a 12-hour time from formatTime. showDueDate picks a label and colour for
 * an invoice date relative to now, and timeAgo derives a relative age from a BSON ObjectId's
 * embedded timestamp. The class has no fields, and each call creates its own formatter and
 * calendar, so no state is shared.
 */
package com.garnolio.main.helpers;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
    /**
     * targetDate must match the ISO pattern, since parseIsoDate returns null on failure and
     * getTime is called on the result. The colour set first is the fallback for branches that set
     * none, so the tomorrow label stays red.
     */
    public static void showDueDate(Context context, String targetDate, boolean isPaid, TextView textView) {

        Date tDate = DateHelper.parseIsoDate(targetDate);
        long time = tDate.getTime();
        long timeNow = System.currentTimeMillis();

        // These are whole-second differences in both directions. Integer division by 86400
        // truncates, so 36 hours ago gives daysAgo 1.
        long timeAgo = (timeNow - time) / 1000;
        long timeTo = (time - timeNow) / 1000;

        long daysAgo = timeAgo / 86400;
        long daysTo = timeTo / 86400;

        boolean isOverduePast = false;
        boolean isGreyPast = false;
        boolean isFutureSevenDays = false;
        boolean isFutureFurthurDays = false;

        // Past dates under 8 days count as recent overdue, and older ones fall back to the plain
        // date. Future dates up to 7 days get the next-week label, and an instant equal to now
        // sets no flag.
        if (time < timeNow) {
            if (daysAgo < 8)
                isOverduePast = true;
            else
                isGreyPast = true;
        } else if (time > timeNow) {
            if (daysTo < 7)
                isFutureSevenDays = true;
            else if (daysTo == 7)
                isFutureSevenDays = true;
            else
                isFutureFurthurDays = true;
        }

        boolean isToday = DateUtils.isToday(time);
        textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_red));

        // Order matters: today and yesterday are checked before the day counts, so a date 20 hours
        // ago reads as today or yesterday, not as 0 days ago. For an unpaid date 3 days ago the
        // text is "3 <days text> ago" in red; 10 days ago shows the formatted date in red.
        if (isPaid) {
            textView.setText(context.getString(R.string.invoice_paid_date) + " " + DateHelper.formatDisplayDate(targetDate));
            textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_gray));
        } else {
            if (isToday) {
                textView.setText(context.getString(R.string.invoice_due_date_today));
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_red));
            } else if (DateHelper.isYesterday(parseIsoDate(targetDate))) {
                textView.setText(context.getString(R.string.invoice_due_date_yesterday));
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_red));

            } else if (isOverduePast) {
                textView.setText(daysAgo + " " + context.getString(R.string.invoice_days_text) + " " + "ago");
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_red));

            } else if (isGreyPast) {
                textView.setText(DateHelper.formatDisplayDate(targetDate));
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_red));

            } else if (DateHelper.isTomorrow(parseIsoDate(targetDate))) {
                // Reached only for future dates or the exact current instant, since every past
                // date sets one of the past flags; the red set above stays.
                textView.setText(context.getString(R.string.invoice_due_date_tomorrow));

            } else if (isFutureSevenDays) {
                // Covers 0 to 7 whole days ahead once today and tomorrow are ruled out, in gray; 5
                // days ahead gives the next-week text followed by 5.
                textView.setText(context.getString(R.string.invoice_due_date_next_week) + " " + daysTo + " " + context.getString(R.string.invoice_days_text));
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_gray));
            } else {
                Log.e("HERE", "HERE");
                textView.setText(DateHelper.formatDisplayDate(targetDate));
                textView.setTextColor(ContextCompat.getColor(context, R.color.lyve_gray));

            }
        }

    }

    /**
     * Compares day-of-year and year in the device's default zone, so any two times on the same
     * calendar day match whatever their hours.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar c = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        c.setTime(a);
        d.setTime(b);
        return (c.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR)) &&
                (c.get(Calendar.YEAR) == d.get(Calendar.YEAR));
    }

    public static boolean isInFuture(Date date) {
        Date now = new Date();
        // Strictly after the current instant, so now itself is not in the future.
        return date.after(now);
    }

    public static boolean isBefore(Date targetDate, Date sourceDate) {
        return targetDate.before(sourceDate);
    }

    /**
     * A tenancy, event or pass may start today or later; an earlier day is not valid.
     */
    public static boolean isValidStartDate(Date startDate) {
        return isSameDay(startDate, new Date()) || isInFuture(startDate);
    }

    /**
     * A tenancy must end after it starts.
     */
    public static boolean isValidEndDate(Date startDate, Date endDate) {
        // Strict: an end equal to the start fails.
        return isBefore(startDate, endDate);
    }

    /**
     * The quoted 'Z' is literal text, so the zone set on the formatter decides the instant.
     * Returns null when the string does not match the pattern.
     */
    public static Date parseIsoDate(String dateString) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        Date updatedAt = null;
        try {
            updatedAt = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return updatedAt;
    }

    /**
     * Same pattern, zone and null-on-failure behaviour as parseIsoDate; most formatters below go
     * through this one.
     */
    public static Date parseIsoDateUtc(String dateString) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        Date updatedAt = null;
        try {
            updatedAt = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return updatedAt;
    }

    /**
     * Takes an H:mm clock string, reads its hour and minute back through an ISO round trip, places
     * them on today's date and renders 12-hour text. A Calendar.HOUR of 0 means noon or midnight
     * and is shown as 12.
     */
    public static String formatClockTime(String date) {
        Calendar calendar = Calendar.getInstance();
        Date tempDate = parseClockTime(date);
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay(formatIsoDate(tempDate)));
        calendar.set(Calendar.MINUTE, getMinuteOfHour(formatIsoDate(tempDate)));
        calendar.set(Calendar.SECOND, 0);
        String minutes = String.format("%02d", calendar.get(Calendar.MINUTE), Locale.US);
        String amPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        return calendar.get(Calendar.HOUR) == 0 ? "12" + ":" + minutes + " " + amPm : calendar.get(Calendar.HOUR) + ":" + minutes + " " + amPm;
    }

    /**
     * Same hour and minute placement as formatClockTime, returned as epoch milliseconds for today
     * at that time, with seconds set to zero.
     */
    public static long getClockTimeMillis(String date) {
        Calendar calendar = Calendar.getInstance();
        Date tempDate = parseClockTime(date);
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay(formatIsoDate(tempDate)));
        calendar.set(Calendar.MINUTE, getMinuteOfHour(formatIsoDate(tempDate)));
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime().getTime();
    }

    /**
     * Only the hour and minute of the result are meaningful. Returns null when the text is not in
     * H:mm form.
     */
    public static Date parseClockTime(String dateString) {
        Date clockDate = null;
        try {
            clockDate = new SimpleDateFormat("H:mm", Locale.US).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return clockDate;
    }

    /**
     * Formats in the device's default zone, because this formatter has no zone set.
     */
    public static String formatIsoDate(Date date) {
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return sfd.format(date);
    }

    /**
     * Parses and reformats with the same formatter, so a matching string comes back in canonical
     * form; returns null when parsing fails.
     */
    public static String normalizeIsoDate(String dateString) {
        final SimpleDateFormat SRC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SRC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC+2"));
        String normalizedDate = null;
        try {
            normalizedDate = SRC_DATE_FORMAT.format(SRC_DATE_FORMAT.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return normalizedDate;
    }

    /**
     * Both formatters use the default locale and zone. The output is a two-digit day, a short
     * month name and a four-digit year, or null when the input does not parse.
     */
    public static String formatDisplayDate(String dateString) {
        final SimpleDateFormat SRC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        final SimpleDateFormat DST_DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String formattedString = null;
        try {
            formattedString = DST_DATE_FORMAT.format(SRC_DATE_FORMAT.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedString;
    }

    public static int getDayOfWeek(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        // Calendar numbering runs from 1 for Sunday to 7 for Saturday.
        return CALENDAR.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The output is the short US weekday, month name and day, then both times from formatTime
     * joined by " - ". The weekday and date come only from fromDate.
     */
    public static String formatDateRange(String fromDate, String toDate) {
        Date date = parseIsoDateUtc(fromDate);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + String.valueOf(DAY_OF_MONTH) + " , " + DateHelper.formatTime(fromDate) + " - " + DateHelper.formatTime(toDate);
        return formatted;
    }

    /**
     * Produces 12-hour time with zero-padded minutes. Calendar.HOUR is 0 at noon and midnight, so
     * 12:05 gives "12:05 PM" and 0:05 gives "12:05 AM".
     */
    private static String formatTime(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String formatted = "";
        String minutes = String.format("%02d", CALENDAR.get(Calendar.MINUTE));
        String amPm = CALENDAR.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
        formatted = CALENDAR.get(Calendar.HOUR) == 0 ? "12" + ":" + minutes + " " + amPm : CALENDAR.get(Calendar.HOUR) + ":" + minutes + " " + amPm;
        return formatted;
    }

    /**
     * Produces the same text as formatDateRange but with a single time.
     */
    public static String formatDayMonthTime(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + String.valueOf(DAY_OF_MONTH) + " , " + DateHelper.formatTime(dateString);
        return formatted;
    }

    /**
     * Weekday, month name and day, with no time.
     */
    public static String formatWeekdayDayMonth(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + DAY_OF_MONTH;
        return formatted;
    }

    /**
     * Hour from 0 to 23 in the calendar's zone; formatClockTime and getClockTimeMillis take their
     * hour from this.
     */
    public static int getHourOfDay(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int HOUR_OF_DAY = CALENDAR.get(Calendar.HOUR_OF_DAY);
        return HOUR_OF_DAY;
    }

    public static int getMinuteOfHour(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int MINUTES = CALENDAR.get(Calendar.MINUTE);
        return MINUTES;
    }

    /**
     * month is a Calendar.MONTH index, where 0 is the first month. Names come from the default
     * locale while weekdays use US English, so the text can mix languages.
     */
    private static String getMonthName(int month) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        return months[month];
    }

    /**
     * Builds the same string as formatDayMonthTime.
     */
    public static String formatDayMonthTimeLong(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + String.valueOf(DAY_OF_MONTH) + " , " + DateHelper.formatTime(dateString);
        return formatted;
    }

    /**
     * Rounds up to the next hour when any minutes remain: 9:00 gives 9, 9:01 gives 10, and 23:30
     * gives 24, not 0.
     */
    public static int getRoundedHour(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int HOUR_OF_DAY = CALENDAR.get(Calendar.HOUR_OF_DAY);
        final int MINUTES = CALENDAR.get(Calendar.MINUTE);

        if (MINUTES > 0) {
            return HOUR_OF_DAY + 1;
        } else {
            return HOUR_OF_DAY;
        }
    }
    // We need to get the current date unix timestamp, get tha difference and then make some maths to show the result

    public static String timeAgo(String createdOnTimeStamp) {
        // The ObjectId's embedded creation time, in seconds since the epoch. The constructor
        // throws if the string is not a valid ObjectId hex string.
        long createdTimeStamp = new org.bson.types.ObjectId(createdOnTimeStamp).getTimestamp();
        String timeAgo = "";

        long dateDiff = System.currentTimeMillis() / 1000 - createdTimeStamp;

        long second = 1, minute = 60 * second, hour = 60 * minute, day = 24 * hour;

        // hours, minutes and seconds are remainders within the next larger unit, so only the
        // largest nonzero unit is reported.
        long days = dateDiff / day,
                hours = (dateDiff / hour) % 24,
                minutes = (dateDiff / minute) % 60,
                seconds = dateDiff % 60;

        // Months are counted as whole 28-day blocks, weeks divided by 4. 60 days gives 8 weeks,
        // then 2, so the result is "2 months ago"; 27 days gives 0 and falls to "27 days ago".
        int wholeWeeks = (int) Math.floor((int) Math.floor(days / 7) / 4);

        if (wholeWeeks > 0) {
            timeAgo += (wholeWeeks > 1) ? wholeWeeks + " months" : wholeWeeks + " month";
        } else if (days > 0) {
            timeAgo += (days > 1) ? days + " days" : days + " day";
        } else {
            // Only reached under a day: 3,700 seconds gives hours 1 and "1 hour ago".
            if (hours == 1) {
                timeAgo += hours + " hour";
            } else if (hours > 1) {
                timeAgo += hours + " hours";
            } else {
                if (minutes == 1) {
                    timeAgo += minutes + " minute";
                } else if (minutes > 1) {
                    timeAgo += minutes + " minutes";
                } else {
                    // Under two seconds, including a timestamp a few seconds in the future, reads
                    // "1s ago".
                    if (seconds < 2) {
                        timeAgo += "1s";
                    } else {
                        timeAgo += seconds + " seconds";
                    }
                }

            }
        }

        return timeAgo + " " + "ago";
    }

    public static String formatDayMonth(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        // Weekday, month name and day, with no time.
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + String.valueOf(DAY_OF_MONTH);
        return formatted;
    }

    private static boolean isTomorrow(Date date) {
        // Shifts back one day and asks whether that lands today, so any time on the next calendar
        // day counts.
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    private static boolean isYesterday(Date date) {
        // Shifts forward one day and asks whether that lands today, so any time on the previous
        // calendar day counts.
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static String formatWeekdayDayMonthAlt(String dateString) {
        Date date = parseIsoDateUtc(dateString);
        final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+2"));
        CALENDAR.setTime(date);
        final int YEAR = CALENDAR.get(Calendar.YEAR);
        final int MONTH = CALENDAR.get(Calendar.MONTH);
        final int DAY_OF_MONTH = CALENDAR.get(Calendar.DAY_OF_MONTH);
        // Produces the same output as formatWeekdayDayMonth.
        String formatted = CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ", " + getMonthName(MONTH) + " " + DAY_OF_MONTH;
        return formatted;
    }
}
