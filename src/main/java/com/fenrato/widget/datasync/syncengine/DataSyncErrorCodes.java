/*
 * Sync failure categories: connectivity, timeout, internal, cloud and local database.
 */
package com.fenrato.widget.datasync.syncengine;

public enum DataSyncErrorCodes {

    NoConnection, TimeoutReached, InternalError, CloudError,LocalDBError

}
