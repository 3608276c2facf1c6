package com.fenrato.widget.datasync.syncengine;

/**
 * A failed sync of a table, with its reason; the cause is the exception behind it, if any.
 */
public class DataSyncException extends Exception {

    private final DataSyncErrorCodes errorCode;

    public DataSyncException(DataSyncErrorCodes errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public DataSyncErrorCodes getErrorCode() {
        return errorCode;
    }
}
