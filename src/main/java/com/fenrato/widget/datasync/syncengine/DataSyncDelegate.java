/*
 * Callback contract covering a readiness check, per-table hooks before and after sync and on
 * failure, and choosing between a local and a cloud instance of one object.
 */
package com.fenrato.widget.datasync.syncengine;

public interface DataSyncDelegate {

    public boolean dataSyncContextIsReadyForExecution();

    boolean dataSyncFailedForTableWithName(String tableName, Exception error);

    public Object resolveConflictOfObjectsWithType(Class T, Object localInstance, Object cloudInstance);

    boolean beforeSyncOfTableWithName(String tableName);

    boolean afterSyncOfTableWithName(String tableName, Exception error);
}
