/*
 * Keeps jobs as database rows and runs them from a single poll thread. saveJob picks the row key
 * from pkId, or else analysisId, computes the first run time, stores the schedule as XML and the
 * parameters as JSON, and replaces any row with the same key. After start, runDueJobs polls every
 * pollMillis: it moves or removes each due row, then calls the IJobHandler registered for its job
 * type once per listed user, with a QingContext set as current. A job type with no registered
 * handler when its job falls due is recorded as a failed run.
 */
package com.dornemex.bos.qing.schedule;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The program's schedule engine. Jobs are rows of T_QING_SCHEDULE_JOB with their schedule and
 * parameters; a scheduler thread polls for due jobs, runs each once for each of its users through
 * the handler registered for its "JobType", and records each run in T_QING_SCHEDULE_EXECUTE
 * (state 1 done, 2 failed).
 */
public class ScheduleEngine extends AbstractScheduleEngine {

    /**
     * first() tries these keys in order; the first one holding a non-null value gives the source
     * id or name recorded for a run.
     */
    private static final String[] SOURCE_ID_KEYS = { "sourceId", "themeId", "analysisId", "pkId" };
    private static final String[] SOURCE_NAME_KEYS = { "sourceName", "name", "publishName" };

    private final DBExcuter dbExcuter;
    private final long pollMillis;
    /**
     * A concurrent map lets registerHandler run on another thread while the poll thread reads
     * handlers.
     */
    private final Map<String, IJobHandler> handlers = new ConcurrentHashMap<String, IJobHandler>();
    /**
     * Null while the engine is stopped; start and stop are synchronized, so calling start twice
     * keeps a single poll thread.
     */
    private ScheduledExecutorService scheduler;

    /**
     * createJobParam passes this wrapper a new HashMap, so later changes to the caller's map do
     * not reach a saved job.
     */
    private static class JobParam extends AbstractJobParam {
        private final Map<String, Object> params;

        JobParam(Map<String, Object> params) {
            this.params = params;
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }

    public ScheduleEngine(DBExcuter dbExcuter, long pollMillis) {
        this.dbExcuter = dbExcuter;
        this.pollMillis = pollMillis;
    }

    public void registerHandler(String jobType, IJobHandler handler) {
        handlers.put(jobType, handler);
    }

    public synchronized void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, each poll starts pollMillis after the previous one ended, so
            // polls never overlap.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    runDueJobs();
                }
            }, pollMillis, pollMillis, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a poll in progress; resetting the field to null lets a later
            // start create a fresh thread.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public AbstractJobParam createJobParam(Map<String, Object> params) {
        return new JobParam(new HashMap<String, Object>(params));
    }

    public String getScheduleName() {
        // Yields 32 hex digits after the prefix, because the UUID's dashes are removed.
        return "qing_schedule_" + UUID.randomUUID().toString().replace("-", "");
    }

    public void saveJob(String userId, String orgId, String tenantId, String scheduleName, Schedule schedule,
            AbstractJobParam jobParam) throws ScheduleEngineException, ScheduleModelParseException {
        saveJob(Collections.singletonList(userId), tenantId, scheduleName, schedule, jobParam);
    }

    public void saveJob(List<String> userIds, String tenantId, String scheduleName, Schedule schedule,
            AbstractJobParam jobParam) throws ScheduleEngineException, ScheduleModelParseException {
        Map<String, Object> params = jobParam.getParams();
        // The key is stored via toString, so a numeric pkId becomes its decimal string.
        Object pkId = params.get("pkId");
        if (pkId == null) {
            pkId = params.get("analysisId");
        }
        if (pkId == null || params.get("JobType") == null) {
            throw new ScheduleEngineException("a job needs a pkId and a JobType");
        }
        // Computed from now, so a one-off job is due at once and the next poll picks it up.
        Date next = nextRunTime(schedule, new Date());
        IXmlElement node = XmlUtil.createNode("Schedule");
        schedule.toXml(node);
        StringBuilder users = new StringBuilder();
        for (String userId : userIds) {
            // Users are joined with commas and no spaces, e.g. [u1, u2] becomes "u1,u2", the form
            // runDueJobs splits on.
            users.append(users.length() == 0 ? "" : ",").append(userId);
        }
        try {
            // Deleting first makes a save replace the earlier row with the same key, together with
            // its next run time.
            dbExcuter.execute("DELETE FROM T_QING_SCHEDULE_JOB WHERE FID = ?", new Object[] { pkId.toString() });
            dbExcuter.execute("INSERT INTO T_QING_SCHEDULE_JOB (FID, FUSERIDS, FTENANTID, FSCHEDULENAME, FJOBTYPE, FPARAMS, FSCHEDULE, FNEXTRUNTIME)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { pkId.toString(), users.toString(), tenantId,
                    scheduleName, params.get("JobType").toString(), JsonUtil.encodeToString(params),
                    XmlUtil.toByteArray(node), next });
        } catch (SQLException e) {
            throw new ScheduleEngineException(e);
        }
    }

    public void deleteJob(QingContext qingContext, String scheduleName, String pkId) throws ScheduleEngineException {
        try {
            dbExcuter.execute("DELETE FROM T_QING_SCHEDULE_JOB WHERE FID = ?", new Object[] { pkId });
        } catch (SQLException e) {
            throw new ScheduleEngineException(e);
        }
    }

    /**
     * The schedule's next run after the time given: by its cron expression, or by its period at
     * midnight (daily, on Mondays, on the first of the month); a one-off runs at once.
     */
    static Date nextRunTime(Schedule schedule, Date after) throws ScheduleModelParseException {
        // A cron expression takes precedence; the period is consulted only when there is none.
        String cron = schedule.getCronExpression();
        if (cron == null && schedule.getPeriod() != null) {
            switch (schedule.getPeriod()) {
            case once:
                return after;
            case day:
                cron = "0 0 0 * * ?";
                break;
            case week:
                // Seconds, minutes and hours are 0 and the day of month is ?, so only the weekday
                // decides: the next Monday at 00:00:00.
                cron = "0 0 0 ? * MON";
                break;
            case month:
                cron = "0 0 0 1 * ?";
                break;
            default:
                break;
            }
        }
        // Reached when there is neither a cron nor a period, or when the switch maps no cron for
        // the period.
        if (cron == null) {
            throw new ScheduleModelParseException("the schedule gives no run time");
        }
        try {
            // Can return null when the expression matches no time up to 2199.
            return new CronExpression(cron).getNextValidTimeAfter(after);
        } catch (ParseException e) {
            throw new ScheduleModelParseException(e.getMessage());
        }
    }

    /**
     * Runs every job whose time has come, moving each to its next time first; a job with no
     * next time is removed.
     */
    public void runDueJobs() {
        try {
            // Each due row is copied into an array indexed 0 to 6 in SELECT order, and reschedule
            // and run read these positions.
            List<Object[]> due = dbExcuter.query("SELECT FID, FUSERIDS, FTENANTID, FSCHEDULENAME, FJOBTYPE, FPARAMS, FSCHEDULE"
                    + " FROM T_QING_SCHEDULE_JOB WHERE FNEXTRUNTIME <= ?", new Object[] { new Date() },
                    new ResultHandler<List<Object[]>>() {
                        public List<Object[]> handle(ResultSet rs) throws SQLException {
                            List<Object[]> rows = new ArrayList<Object[]>();
                            while (rs.next()) {
                                rows.add(new Object[] { rs.getString("FID"), rs.getString("FUSERIDS"), rs.getString("FTENANTID"),
                                        rs.getString("FSCHEDULENAME"), rs.getString("FJOBTYPE"), rs.getString("FPARAMS"),
                                        rs.getBytes("FSCHEDULE") });
                            }
                            return rows;
                        }
                    });
            for (Object[] job : due) {
                try {
                    // Rescheduling before running means a slow or failing run does not leave the
                    // row due; if reschedule throws, the job's runs are skipped for this poll.
                    reschedule(job);
                    for (String userId : ((String) job[1]).split(",")) {
                        // An SQLException from run ends the remaining users of this job only;
                        // other due jobs still run.
                        run(job, userId);
                    }
                } catch (Exception e) {
                    LogUtil.error("scheduled job " + job[0] + " could not be run", e);
                }
            }
        } catch (Exception e) {
            LogUtil.error("schedule engine poll failed", e);
        } finally {
            dbExcuter.release();
        }
    }

    private void reschedule(Object[] job) throws Exception {
        Schedule schedule = new Schedule();
        schedule.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream((byte[]) job[6])));
        // The next time is taken after now, not after the missed time, so several missed times
        // lead to a single run; a one-off row is deleted.
        Date next = schedule.getPeriod() == Schedule.Period.once ? null : nextRunTime(schedule, new Date());
        if (next == null) {
            dbExcuter.execute("DELETE FROM T_QING_SCHEDULE_JOB WHERE FID = ?", new Object[] { job[0] });
        } else {
            dbExcuter.execute("UPDATE T_QING_SCHEDULE_JOB SET FNEXTRUNTIME = ? WHERE FID = ?", new Object[] { next, job[0] });
        }
    }

    @SuppressWarnings("unchecked")
    private void run(Object[] job, String userId) throws SQLException {
        Map<String, Object> params = JsonUtil.decodeFromString((String) job[5], Map.class);
        QingContext qingContext = new QingContext();
        qingContext.setUserId(userId);
        qingContext.setTenantId((String) job[2]);
        String executeId = UUID.randomUUID().toString();
        // The run row is written with state 0 before the handler starts, so a run in progress
        // shows as running.
        dbExcuter.execute("INSERT INTO T_QING_SCHEDULE_EXECUTE (FID, FUSERID, FSCHEDULENAME, FSOURCEID, FSOURCENAME, FEXECUTESTATE,"
                + " FEXECUTETIME, FMETHODNAME) VALUES (?, ?, ?, ?, ?, 0, ?, ?)", new Object[] { executeId, userId,
                job[3], first(params, SOURCE_ID_KEYS), first(params, SOURCE_NAME_KEYS), new Timestamp(System.currentTimeMillis()),
                job[4] });
        int state = 1;
        // The context is cleared in finally, so the poll thread carries no user context into the
        // next run.
        QingContext.setCurrent(qingContext);
        try {
            IJobHandler handler = handlers.get((String) job[4]);
            if (handler == null) {
                // A missing handler is caught below and recorded as state 2, like any failed run.
                throw new ScheduleEngineException("no handler for job type " + job[4]);
            }
            handler.execute(qingContext, params);
        } catch (Exception e) {
            state = 2;
            LogUtil.error("scheduled job " + job[0] + " failed", e);
        } finally {
            QingContext.setCurrent(null);
        }
        // This update follows the catch, so the state and end time are written whether the handler
        // succeeded or failed.
        dbExcuter.execute("UPDATE T_QING_SCHEDULE_EXECUTE SET FEXECUTESTATE = ?, FENDTIME = ? WHERE FID = ?",
                new Object[] { state, new Timestamp(System.currentTimeMillis()), executeId });
    }

    /**
     * Returns the first non-null value as a string: {themeId: 7, pkId: 9} gives "7", because
     * themeId comes before pkId in SOURCE_ID_KEYS.
     */
    private static Object first(Map<String, Object> params, String[] keys) {
        for (String key : keys) {
            if (params.get(key) != null) {
                return params.get(key).toString();
            }
        }
        return null;
    }
}
