/*
 * Parses a cron string once into one BitSet per field, with one bit for each allowed value, and
 * then finds matching times by stepping a Calendar forward. The constructor splits on whitespace
 * and parses each field with that field's range; parse and number turn names, ranges and steps
 * into bits. getNextValidTimeAfter checks the fields from year down to second and, on a miss,
 * jumps to the start of the next larger unit. dayMatches combines the two day fields.
 */
package com.dornemex.bos.qing.schedule;

import java.text.ParseException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

/**
 * A cron expression of six or seven fields: seconds, minutes, hours, day of month, month, day of
 * week (1 = Sunday, or SUN-SAT) and an optional year. A field is "*", "?", a value, a range a-b,
 * a step x/n or a comma list of these.
 */
public class CronExpression {

    /**
     * A name's value is its index plus one: SUN is 1 and SAT is 7, matching Calendar.DAY_OF_WEEK,
     * and JAN is 1, compared later with Calendar.MONTH + 1.
     */
    private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
    private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC" };

    private final BitSet seconds;
    private final BitSet minutes;
    private final BitSet hours;
    private final BitSet daysOfMonth;
    private final BitSet months;
    private final BitSet daysOfWeek;
    private final BitSet years;
    private final boolean anyDayOfMonth;
    private final boolean anyDayOfWeek;

    public CronExpression(String expression) throws ParseException {
        // A null expression becomes zero fields, so it fails the count check with a ParseException
        // rather than a NullPointerException.
        String[] fields = expression == null ? new String[0] : expression.trim().split("\\s+");
        if (fields.length < 6 || fields.length > 7) {
            throw new ParseException("a cron expression has six or seven fields: " + expression, 0);
        }
        seconds = parse(fields[0], 0, 59, null);
        minutes = parse(fields[1], 0, 59, null);
        hours = parse(fields[2], 0, 23, null);
        daysOfMonth = parse(fields[3], 1, 31, null);
        months = parse(fields[4], 1, 12, MONTHS);
        daysOfWeek = parse(fields[5], 1, 7, DAYS);
        // Without a seventh field, every year from 1970 to 2199 is allowed.
        years = fields.length == 7 ? parse(fields[6], 1970, 2199, null) : parse("*", 1970, 2199, null);
        anyDayOfMonth = "*".equals(fields[3]) || "?".equals(fields[3]);
        anyDayOfWeek = "*".equals(fields[5]) || "?".equals(fields[5]);
    }

    private static BitSet parse(String field, int min, int max, String[] names) throws ParseException {
        BitSet bits = new BitSet();
        for (String part : field.split(",")) {
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                // The step must lie between 1 and max, so a step of 0 is rejected and cannot stall
                // the fill loop below; names are not accepted as steps.
                step = number(part.substring(slash + 1), 1, max, null);
                part = part.substring(0, slash);
            }
            int from;
            int to;
            if ("*".equals(part) || "?".equals(part)) {
                from = min;
                to = max;
            } else if (part.indexOf('-') > 0) {
                from = number(part.substring(0, part.indexOf('-')), min, max, names);
                to = number(part.substring(part.indexOf('-') + 1), min, max, names);
            } else {
                from = number(part, min, max, names);
                // A single start with a step runs up to max: 5/15 in minutes gives 5, 20, 35 and
                // 50.
                to = slash >= 0 ? max : from;
            }
            // A range whose start exceeds its end, such as 10-5, sets no bits.
            for (int value = from; value <= to; value += step) {
                bits.set(value);
            }
        }
        return bits;
    }

    private static int number(String text, int min, int max, String[] names) throws ParseException {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Names are tried case-insensitively before numbers, so "mon" gives 2.
                if (names[i].equalsIgnoreCase(text)) {
                    return i + 1;
                }
            }
        }
        try {
            int value = Integer.parseInt(text);
            if (value < min || value > max) {
                throw new ParseException("cron value " + text + " is outside " + min + "-" + max, 0);
            }
            return value;
        } catch (NumberFormatException e) {
            throw new ParseException("not a cron value: " + text, 0);
        }
    }

    /**
     * The first time after the one given that the expression matches; null when there is none.
     */
    public Date getNextValidTimeAfter(Date after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(after);
        // Dropping the milliseconds and then adding one second makes the result strictly later, on
        // a whole second: 10:00:00.500 gives a first candidate of 10:00:01.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.SECOND, 1);
        // Every miss moves the calendar forward, so the loop either returns a match or passes 2199
        // and yields null.
        while (calendar.get(Calendar.YEAR) <= 2199) {
            if (!years.get(calendar.get(Calendar.YEAR))) {
                calendar.add(Calendar.YEAR, 1);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startOfDay(calendar);
            } else if (!months.get(calendar.get(Calendar.MONTH) + 1)) {
                // Adding a month to the 31st lands on the last day of the next month; setting day
                // 1 then moves it to that month's start.
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startOfDay(calendar);
            } else if (!dayMatches(calendar)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                startOfDay(calendar);
            } else if (!hours.get(calendar.get(Calendar.HOUR_OF_DAY))) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            } else if (!minutes.get(calendar.get(Calendar.MINUTE))) {
                calendar.add(Calendar.MINUTE, 1);
                calendar.set(Calendar.SECOND, 0);
            } else if (!seconds.get(calendar.get(Calendar.SECOND))) {
                calendar.add(Calendar.SECOND, 1);
            } else {
                return calendar.getTime();
            }
        }
        return null;
    }

    private boolean dayMatches(Calendar calendar) {
        boolean dayOfMonth = daysOfMonth.get(calendar.get(Calendar.DAY_OF_MONTH));
        boolean dayOfWeek = daysOfWeek.get(calendar.get(Calendar.DAY_OF_WEEK));
        // A day field given as * or ? defers to the other field. When both are restricted, either
        // one suffices: "0 0 0 1 * MON" fires on the 1st and on every Monday.
        if (anyDayOfMonth) {
            return dayOfWeek;
        }
        if (anyDayOfWeek) {
            return dayOfMonth;
        }
        return dayOfMonth || dayOfWeek;
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }
}
