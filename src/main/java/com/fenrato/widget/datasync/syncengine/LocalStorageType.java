package com.fenrato.widget.datasync.syncengine;

/**
 * Local storage backends; SQLite is the only constant.
 */
public enum LocalStorageType {

    SQLite
}
