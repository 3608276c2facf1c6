/*
 * Holds one sync log entry as a mutable bean: a table name, a timestamp, a result description and
 * an id, each read and written through its own getter and setter.
 */
package com.fenrato.widget.datasync.syncengine;

public class LocalSyncLog {
    /**
     * Neither constructor sets this, so it stays 0 until setLogId is called.
     */
    private long logId;

    private String tableName;

    private long syncTimeStamp;

    private String resultDescription;

    public LocalSyncLog() {
    }

    /**
     * Leaves logId at 0 and resultDescription null.
     */
    public LocalSyncLog(String tableName, long syncTimeStamp) {
        this.tableName = tableName;
        this.syncTimeStamp = syncTimeStamp;
    }

    public long getLogId() {
        return this.logId;
    }

    public void setLogId(long value) {
        this.logId = value;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    public long getSyncTimeStamp() {
        return this.syncTimeStamp;
    }

    public void setSyncTimeStamp(long value) {
        this.syncTimeStamp = value;
    }

    public String getResultDescription() {
        return this.resultDescription;
    }

    public void setResultDescription(String value) {
        this.resultDescription = value;
    }
}
