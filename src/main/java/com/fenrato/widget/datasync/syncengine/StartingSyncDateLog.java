package com.fenrato.widget.datasync.syncengine;

/**
 * Record pairing an entity name with a sync timestamp: the date from which the entity's first sync
 * starts. Public, with a no-argument constructor, so the store can create and read it.
 */
public class StartingSyncDateLog {

    private long logId;

    private String entityName;

    private long syncTimeStamp;

    public StartingSyncDateLog() {
    }

    /**
     * Takes the timestamp first, unlike LocalSyncLog; logId stays zero until set.
     */
    public StartingSyncDateLog(long syncTimeStamp, String entityName) {

        this.syncTimeStamp = syncTimeStamp;
        this.entityName = entityName;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(long syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

}
