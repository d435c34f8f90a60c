/*
 * Static date helpers that create a new SimpleDateFormat on each call, with the default locale and
 * time zone, so no formatter instance is shared. currentDate cuts off the time of day by
 * formatting now and parsing it back, and daysSince counts back to the start of a calendar period
 * with the default Calendar.
 */
package com.lorrezo.collectmydata.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    //formats the date, or now when date is null
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date == null ? new Date() : date);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            // Wraps the checked ParseException in an unchecked exception, so a bad text throws
            // instead of returning null.
            throw new IllegalArgumentException(e);
        }
    }

    //today through the pattern, so a pattern without time gives midnight
    public static Date currentDate(String pattern) {
        return parseDate(formatDate(null, pattern), pattern);
    }

    /**
     * Days back from now that reach the first day of the current period, counted so that a cutoff
     * of now minus these days falls on the day before: the first day at midnight is after it and
     * the day before is not. For example on a Wednesday, since Monday gives 3.
     *
     * @param calendarField Calendar.DAY_OF_WEEK, DATE or DAY_OF_YEAR
     * @param firstValue    the field's value on the first day of the period
     */
    public static int daysSince(int calendarField, int firstValue) {
        Calendar calendar = Calendar.getInstance();
        // On Sunday with Monday first, DAY_OF_WEEK gives 1 - 2 = -1.
        int days = calendar.get(calendarField) - firstValue;
        if (days < 0) {
            // For that Sunday case, -1 plus the week's maximum of 7 gives 6, and the final +1
            // returns 7, which reaches back to Monday. On the 1st of a month, DATE gives 0 + 1 =
            // 1.
            days += calendar.getActualMaximum(calendarField);
        }
        return days + 1;
    }
}
