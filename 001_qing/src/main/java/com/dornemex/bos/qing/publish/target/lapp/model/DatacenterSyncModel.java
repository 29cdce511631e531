package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * The sync state of a data centre with the light-app server, a row of T_QING_DATACENTER.
 */
public class DatacenterSyncModel {

    private String datacenterUUID;

    private SyncStatusEnum syncStatus;

    /**
     * Epoch milliseconds of the last change of the sync state.
     */
    private long syncTime;

    public String getDatacenterUUID() {
        return datacenterUUID;
    }

    public void setDatacenterUUID(String datacenterUUID) {
        this.datacenterUUID = datacenterUUID;
    }

    public SyncStatusEnum getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEnum syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * Whether a sync is running or has finished; the code is what gets stored.
     */
    public enum SyncStatusEnum {
        SYNCING("0"),
        FINISHED("1");

        private final String code;

        private SyncStatusEnum(String code) {
            this.code = code;
        }

        public String toPersistance() {
            return code;
        }

        /**
         * The status stored under the code, or null for a null or unknown code.
         */
        public static SyncStatusEnum fromPersistance(String code) {
            for (SyncStatusEnum status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }
}
