package com.fenrato.widget.datasync.syncengine;

/**
 * Sync scheduling choices held by DataSyncPolicy; DataSyncNever is its default.
 */
public enum DataSyncType {

    DataSyncNever, DataSyncOnDemand, DataSyncOnTimeInterval
}
