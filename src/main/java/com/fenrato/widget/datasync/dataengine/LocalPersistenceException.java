/*
 * Checked exception carrying only a message for local persistence failures.
 */
package com.fenrato.widget.datasync.dataengine;

public class LocalPersistenceException extends Exception {
	public LocalPersistenceException(String error) {
		super(error);
	}
}
