/*
 * Handles a backend's system fields and value text: CloudCompositeEntity reads and writes system
 * fields and parses or formats properties through it.
 */
package com.fenrato.widget.datasync.cloud;

import java.util.Calendar;
import java.util.HashMap;

public interface CloudEntityDelegate {

    public void setFieldsWithResult(HashMap<String, String> fields) throws SynchronizationException;

    public void insertFieldsDataToDictionary(HashMap<String, String> dictionary) throws SynchronizationException;

    public String formatValueAsString(Object value);

    public Object parseStringToValue(Class type, String value);

    public Calendar getCreatedAtTimeStamp();
}
