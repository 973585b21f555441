package com.raltaza.tools;

import com.raltaza.news.NewsApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells whether today lies inside a date range of the server config. Both ends are days written
 * "yyyyMMdd" and both count as inside; such strings compare in date order. A missing or
 * malformed end means "not inside".
 */
public class StringDateRangCompare {

    static boolean inRange(String sday, String eday) {
        if (!sday.matches("[0-9]{8}") || !eday.matches("[0-9]{8}"))
            return false;
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return today.compareTo(sday) >= 0 && today.compareTo(eday) <= 0;
    }

    /**
     * The seasonal splash background: config backgroud_photo_sday .. backgroud_photo_eday.
     */
    public static boolean check_backgroud_photo() {
        return inRange(NewsApp.getConfig("backgroud_photo_sday"), NewsApp.getConfig("backgroud_photo_eday"));
    }

    /**
     * The one-off promotional page backgroud_web: config backgroud_web_sday .. backgroud_web_eday.
     */
    public static boolean check_open_webview() {
        return inRange(NewsApp.getConfig("backgroud_web_sday"), NewsApp.getConfig("backgroud_web_eday"));
    }
}
