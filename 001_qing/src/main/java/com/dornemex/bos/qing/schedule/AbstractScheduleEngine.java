package com.dornemex.bos.qing.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the schedule engines, with the cron preview that the designers show.
 */
public abstract class AbstractScheduleEngine implements IScheduleEngine {

    /** How many run times the preview lists. */
    public static final int PREVIEW_COUNT = 5;

    /**
     * The next run times of a cron expression, as "yyyy-MM-dd HH:mm:ss".
     */
    public static List<String> cronExpression(String cronExpression) throws ParseException {
        CronExpression cron = new CronExpression(cronExpression);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<String>(PREVIEW_COUNT);
        Date time = new Date();
        for (int i = 0; i < PREVIEW_COUNT; i++) {
            time = cron.getNextValidTimeAfter(time);
            if (time == null) {
                break;
            }
            times.add(format.format(time));
        }
        return times;
    }
}
