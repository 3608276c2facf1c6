package com.fenrato.widget.datasync.syncengine;

/**
 * Network reachability choices held by DataSyncPolicy; WIFI is its default.
 */
public enum DataSyncReachabilityOptions {

    SyncInWIFINetwork, SyncIn3GNetwork, SyncInLTENetwork, SyncInManuallyCheckedNetwork
}
