/*
 * Outcome of a storage call: a code, messages, any returned states and a missing-table flag;
 * hasError is true for any code other than OK.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

public class ResultInfo {

	public ResultCode code;

	public String message;

	public String storageError;

	public ArrayList<PersistentState> result;
	
	public boolean tableNotFound;

	public boolean hasError() {
		return this.code != ResultCode.OK;
	}

	public ResultInfo() {
		this.code = ResultCode.OK;
	}

	public ResultInfo(ArrayList<PersistentState> result) {
		this.result = result;
		this.code = ResultCode.OK;
	}

	public ResultInfo(ResultCode code, String resultMessage,
			String errorMessage) {
		this.code = code;
		this.message = resultMessage;
		this.storageError = errorMessage;
		// tableNotFound is derived only for SQL_ERROR, by searching storageError for SQLite's no
		// such table text, so storageError must be non-null in that case.
		if (code == ResultCode.SQL_ERROR) 
		{
			this.tableNotFound = this.storageError.contains("no such table:");
		}
	}

	public static ResultInfo getEmptyResult() {
		return new ResultInfo();
	}
}
