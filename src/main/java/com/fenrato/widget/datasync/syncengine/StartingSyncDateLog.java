package com.fenrato.widget.datasync.syncengine;

/**
 * Package-private record pairing an entity name with a sync timestamp.
 */
class StartingSyncDateLog {

    private long logId;

    private String entityName;

    private long syncTimeStamp;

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
