package com.dornemex.bos.qing.resource.model;

/**
 * The filters of the resource views' schedule-record queries.
 */
public class QueryResourceVo {

    /**
     * The execution state asked for. A job's stored state is 0 running, 1 done, 5 unmatched,
     * 6 partly failed, anything else failed.
     */
    public enum QueryStatus {
        EXECUTESTATE_PROGRESS(0),
        EXECUTESTATE_SUCCESS(1),
        EXECUTESTATE_DEFEAT(2),
        EXECUTESTATE_UNMATCHED(5),
        EXECUTESTATE_PART_ERROR(6);

        private final int status;

        QueryStatus(int status) {
            this.status = status;
        }

        public boolean isStatus(Integer value) {
            return value != null && value == status;
        }
    }

    /**
     * The kind of job asked for: all, theme data extraction, light-app thumbnail, email push, and
     * the robot pushes to each chat target.
     */
    public enum QueryScheduleType {
        SCHEDULETYPE_ALL(0),
        SCHEDULETYPE_ETD(1),
        SCHEDULETYPE_LT(2),
        SCHEDULETYPE_PE(3),
        SCHEDULETYPE_PCH(4),
        SCHEDULETYPE_PEWC(5),
        SCHEDULETYPE_PDD(6);

        private final int type;

        QueryScheduleType(int type) {
            this.type = type;
        }

        public boolean isType(Integer value) {
            return value != null && value == type;
        }
    }
}
