package com.fenrato.widget.datasync.syncengine;

/**
 * Package-private record of one table's sync timestamp and result text.
 */
class LocalSyncLog {

    private long logId;

    private String tableName;

    private long syncTimeStamp;

    private String resultDescription;

    /**
     * Leaves the strings null and the numbers zero, to be filled through the setters.
     */
    public LocalSyncLog() {
    }

    /**
     * logId stays zero and resultDescription null until they are set.
     */
    public LocalSyncLog(String tableName, long timeStamp) {
        this.tableName = tableName;
        this.syncTimeStamp = timeStamp;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(long syncTimeStamp) {
        this.syncTimeStamp = syncTimeStamp;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }
}
