package com.dornemex.bos.qing.workbench.model;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Filter hints of a reference's data, keyed "entity.property": some distinct values of each text
 * field and the date range of each date field.
 */
public class StatisticsInfo {

    private Map<String, Set<Object>> distinctValues;

    private Map<String, DateRange> dateRanges;

    public StatisticsInfo(Map<String, Set<Object>> distinctValues, Map<String, DateRange> dateRanges) {
        this.distinctValues = distinctValues;
        this.dateRanges = dateRanges;
    }

    public Map<String, Set<Object>> getDistinctValues() {
        return distinctValues;
    }

    public Map<String, DateRange> getDateRanges() {
        return dateRanges;
    }

    /**
     * The first and the last date a field holds.
     */
    public static class DateRange {

        private Date start;

        private Date end;

        public DateRange(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }
    }
}
