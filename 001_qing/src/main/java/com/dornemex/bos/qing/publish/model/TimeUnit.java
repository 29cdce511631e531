package com.dornemex.bos.qing.publish.model;

import java.util.Calendar;

/**
 * The unit of a push-record keeping time, stored by index.
 */
public enum TimeUnit {
    day(0, Calendar.DAY_OF_MONTH),
    week(1, Calendar.WEEK_OF_YEAR),
    month(2, Calendar.MONTH),
    year(3, Calendar.YEAR);

    private final int index;

    private final int calendarIndex;

    private TimeUnit(int index, int calendarIndex) {
        this.index = index;
        this.calendarIndex = calendarIndex;
    }

    /**
     * The Calendar field of the unit.
     */
    public int getCalendarIndex() {
        return calendarIndex;
    }

    /**
     * The unit stored under the index; an unknown index throws IllegalArgumentException.
     */
    public static TimeUnit findTimeUnitByIndex(int index) {
        for (TimeUnit unit : values()) {
            if (unit.index == index) {
                return unit;
            }
        }
        throw new IllegalArgumentException("Unknown time unit index: " + index);
    }
}
