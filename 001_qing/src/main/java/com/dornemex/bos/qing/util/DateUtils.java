package com.dornemex.bos.qing.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: day bounds and formatting.
 */
public class DateUtils {

    /**
     * 00:00:00.000 of the date's day.
     */
    public static Date getTimeMin(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 23:59:59.999 of the date's day.
     */
    public static Date getTimeMax(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTimeMin(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new Date(calendar.getTimeInMillis() - 1);
    }

    public static String getDate2Str(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Formats a time given in seconds since the epoch.
     */
    public static String timeStampToString(long seconds, String pattern) {
        return getDate2Str(pattern, new Date(seconds * 1000));
    }

    /**
     * Formats the date with the pattern in the language of the locale.
     */
    public static String date2StrByLang(Locale locale, String pattern, Date date) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
