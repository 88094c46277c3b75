package tz.co.soka.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's dates ("yyyy-MM-dd") and times ("yyyy-MM-dd HH:mm:ss"), both in local time, and the
 * labels shown for them. Text that does not parse throws IllegalArgumentException.
 */
public class MyDateFormats {

    private static final String YMD = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public static Date dateFromStr(String date) {
        return parse(YMD, date);
    }

    public static Date timeFromStr(String time) {
        return parse(TIME, time);
    }

    public static String toYMD(Date date) {
        return new SimpleDateFormat(YMD, Locale.US).format(date);
    }

    /**
     * A date tab label: "2024-03-09" gives "Sat, 9 Mar" in the current language.
     */
    public static String weekdayDayMonth(String date) {
        return new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(dateFromStr(date));
    }

    /**
     * A match row's date: "2024-03-09" gives "9 Mar 2024" in the current language.
     */
    public static String dayMonthYear(String date) {
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(dateFromStr(date));
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
