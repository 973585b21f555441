package com.raltaza.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats an article's viewtime, which the server sends as "yyyy-MM-dd HH:mm" (seconds may
 * follow). A null or empty viewtime gives "", which hides the time view; any other text that
 * does not parse is shown as it is.
 */
public class TimeString {

    static Date parse(String viewtime) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(viewtime);
    }

    /**
     * "2024/05/01 12:30".
     */
    public static String getTimeStringFull(String viewtime) {
        if (viewtime == null || viewtime.isEmpty())
            return "";
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(parse(viewtime));
        } catch (ParseException e) {
            return viewtime;
        }
    }

    /**
     * Only "12:30" for a time of today, else the full form.
     */
    public static String getTimeStringToday(String viewtime) {
        if (viewtime == null || viewtime.isEmpty())
            return "";
        try {
            Date date = parse(viewtime);
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            if (day.format(date).equals(day.format(new Date())))
                return new SimpleDateFormat("HH:mm", Locale.US).format(date);
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return viewtime;
        }
    }
}
