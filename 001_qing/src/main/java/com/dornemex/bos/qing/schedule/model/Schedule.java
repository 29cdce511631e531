/*
 * Holds a timed job's period and cron expression and writes them to, or reads them from, the
 * attributes of an XML element. toXml and fromXml form a pair: "period" and "cron" are written
 * only when set and read back as null when absent, so a null field survives the round trip. A
 * period persists as its enum constant name.
 */
package com.dornemex.bos.qing.schedule.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;

/**
 * When a timed job runs: its period, and the cron expression that gives its run times. Stored as
 * the attributes of a Schedule XML element.
 */
public class Schedule {

    public enum Period {
        once,
        day,
        week,
        month,
        custom;

        public String toPersistance() {
            return name();
        }

        /**
         * Matches the exact, case-sensitive constant name, so "Day" or any other unknown value
         * raises ScheduleModelParseException instead of returning null.
         */
        public static Period fromPersistance(String value) throws ScheduleModelParseException {
            for (Period period : values()) {
                if (period.name().equals(value)) {
                    return period;
                }
            }
            throw new ScheduleModelParseException("unknown schedule period " + value);
        }
    }

    private Period period;
    private String cronExpression;

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public void toXml(IXmlElement node) {
        if (period != null) {
            node.setAttribute("period", period.toPersistance());
        }
        if (cronExpression != null) {
            node.setAttribute("cron", cronExpression);
        }
    }

    public void fromXml(IXmlElement node) throws ScheduleModelParseException {
        String value = node.getAttribute("period");
        // A missing period attribute gives null rather than an error; only a present but
        // unrecognized name fails.
        period = value == null ? null : Period.fromPersistance(value);
        cronExpression = node.getAttribute("cron");
    }
}
