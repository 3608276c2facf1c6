/*
 * Mutable sync settings: a sync type, allowed network kind, conflict resolution choice, and an
 * interval and timeout in milliseconds. The no-argument constructor sets WIFI reachability and
 * local-preferred resolution. The three-argument constructor chains to it and then overwrites
 * those two and the interval, and the four-argument one chains to that and adds the timeout.
 */
package com.fenrato.widget.datasync.syncengine;

public class DataSyncPolicy {

    /**
     * No constructor touches this, so it stays DataSyncNever until setSyncType is called.
     */
    private DataSyncType syncType = DataSyncType.DataSyncNever;

    private DataSyncReachabilityOptions reachabilityOptions;

    /**
     * Stays zero unless passed to the three- or four-argument constructor or the setter.
     */
    private long syncTimeInterval = 0;

    private DataSyncResolutionType resolutionType;

    private long syncTimeout = 0;

    public DataSyncPolicy() {
        this.reachabilityOptions = DataSyncReachabilityOptions.SyncInWIFINetwork;
        this.resolutionType = DataSyncResolutionType.PreferLocalInstance;
        syncTimeout = 0;
    }

    public DataSyncPolicy(DataSyncReachabilityOptions options, DataSyncResolutionType resolutionType,
                          long millisecondInterval) {
        // Runs the defaults first, so the assignments below replace them; passing null for options
        // or resolutionType leaves that field null, not the default.
        this();
        reachabilityOptions = options;
        this.resolutionType = resolutionType;
        syncTimeInterval = millisecondInterval;
    }

    public DataSyncPolicy(DataSyncReachabilityOptions options, DataSyncResolutionType resolutionType,
                          long millisecondInterval, long millisecondTimeoutInterval) {
        this(options, resolutionType, millisecondInterval);
        // Goes through the setter, which stores the value with no range check, so a negative
        // timeout is kept as given.
        setSyncTimeout(millisecondTimeoutInterval);
    }

    public DataSyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(DataSyncType syncType) {
        this.syncType = syncType;
    }

    public DataSyncReachabilityOptions getReachabilityOptions() {
        return reachabilityOptions;
    }

    public void setReachabilityOptions(DataSyncReachabilityOptions reachabilityOptions) {
        this.reachabilityOptions = reachabilityOptions;
    }

    public long getSyncTimeInterval() {
        return syncTimeInterval;
    }

    public void setSyncTimeInterval(long syncTimeInterval) {
        this.syncTimeInterval = syncTimeInterval;
    }

    public DataSyncResolutionType getDataSyncResolutionType() {
        return resolutionType;
    }

    public void setDataSyncResolutionType(DataSyncResolutionType resolutionType) {
        this.resolutionType = resolutionType;
    }

    public long getSyncTimeout() {
        return syncTimeout;
    }

    public void setSyncTimeout(long syncTimeout) {
        this.syncTimeout = syncTimeout;
    }

}
