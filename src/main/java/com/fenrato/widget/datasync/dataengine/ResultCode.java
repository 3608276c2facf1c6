package com.fenrato.widget.datasync.dataengine;

/**
 * The outcome of a storage call, named after SQLite's result codes.
 */
public enum ResultCode {
	OK,
	CANTOPEN,
	MISMATCH,
	SQL_ERROR,
	NOTFOUND
}
