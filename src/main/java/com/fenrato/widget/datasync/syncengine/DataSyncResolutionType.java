package com.fenrato.widget.datasync.syncengine;

/**
 * Conflict resolution choices held by DataSyncPolicy; PreferLocalInstance is its default.
 */
public enum DataSyncResolutionType {

    PreferCloudInstance, PreferLocalInstance, CustomResolution
}
