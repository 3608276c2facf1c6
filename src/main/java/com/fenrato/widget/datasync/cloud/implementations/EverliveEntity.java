/*
 * Holds the system fields the backend keeps for each record (Id, creator and modifier, creation
 * and modification times). It converts values between Java types and the text exchanged with the
 * backend. setFieldsWithResult reads these fields from a response map, and
 * insertFieldsDataToDictionary writes them back. Dates in both directions use one UTC text format
 * built by createDateFormat.
 */
package com.fenrato.widget.datasync.cloud.implementations;

import com.fenrato.widget.datasync.cloud.CloudEntityDelegate;
import com.fenrato.widget.datasync.cloud.SynchronizationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class EverliveEntity implements CloudEntityDelegate {

	public String Id;
	public Calendar CreatedAt;
	public Calendar ModifiedAt;
	public String CreatedBy;
	public String ModifiedBy;

	private static final String ID_KEY = "Id";
	private static final String CREATED_BY_KEY = "CreatedBy";
	private static final String MODIFIED_BY_KEY = "ModifiedBy";
	private static final String MODIFIED_AT_KEY = "ModifiedAt";
	private static final String CREATED_AT_KEY = "CreatedAt";


	@Override
	public void setFieldsWithResult(HashMap<String, String> result)
			throws SynchronizationException {
		
		// Fields are filled only while Id is null, so an entity that already has an Id keeps all
		// five values. Keys missing from the map leave their field unchanged.
		if (null == Id){

		try {

			if (result.containsKey(ID_KEY)) {
				Id = result.get(ID_KEY);
			}
			if (result.containsKey(CREATED_BY_KEY)) {
				CreatedBy = result.get(CREATED_BY_KEY);
			}
			if (result.containsKey(MODIFIED_BY_KEY)) {
				ModifiedBy = result.get(MODIFIED_BY_KEY);
			}
			if (result.containsKey(MODIFIED_AT_KEY)) {
				// A ParseException from either date is wrapped in SynchronizationException.
				ModifiedAt = parseDate(result.get(MODIFIED_AT_KEY));
			}
			if (result.containsKey(CREATED_AT_KEY)) {
				CreatedAt = parseDate(result.get(CREATED_AT_KEY));
			}

		} catch (ParseException e) {
			throw new SynchronizationException(e);
		}
	}
	}

	@Override
	public String formatValueAsString(Object value) {
		if (value instanceof Calendar) {
			return createDateFormat().format(((Calendar) value).getTime());
		}

		// A null value is sent as no value at all.
		return value == null ? null : value.toString();
	}

	@Override
	public Object parseStringToValue(Class targetType, String serverValue) {

		// Numbers and booleans arrive as their text.
		if (targetType.equals(int.class) || targetType.equals(Integer.class)) {
			return Integer.valueOf(serverValue);
		}
		if (targetType.equals(long.class) || targetType.equals(Long.class)) {
			return Long.valueOf(serverValue);
		}
		if (targetType.equals(double.class) || targetType.equals(Double.class)) {
			return Double.valueOf(serverValue);
		}
		if (targetType.equals(boolean.class) || targetType.equals(Boolean.class)) {
			return Boolean.valueOf(serverValue);
		}
		if (targetType.equals(Calendar.class)) {
			try {
				return parseDate(serverValue);
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		// Any other target type, String included, gets the server text unchanged.
		return serverValue;
	}

	/**
	 * The date format of the cloud's text. 'Z' is a literal letter in this pattern, and it marks
	 * the text as UTC, so dates are written and read in UTC.
	 */
	private static SimpleDateFormat createDateFormat() {
		// A new instance is made on each call, so no SimpleDateFormat, which keeps parse state, is
		// shared between callers or threads.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private Calendar parseDate(String date) throws ParseException {

		// Calendar.getInstance uses the default time zone; only the instant is taken from the
		// parsed UTC text.
		Calendar c = Calendar.getInstance();
		c.setTime(createDateFormat().parse(date));

		return c;

	}

	@Override
	public void insertFieldsDataToDictionary(HashMap<String, String> target)
			throws SynchronizationException {
		// Null fields are written as empty strings, so all five keys are always present in the
		// target map.
		target.put(ID_KEY, Id != null ? Id : "");
		target.put(CREATED_BY_KEY, CreatedBy != null ? CreatedBy : "");
		target.put(CREATED_AT_KEY, CreatedAt != null ? formatValueAsString(CreatedAt) : "");
		target.put(MODIFIED_BY_KEY, ModifiedBy != null ? ModifiedBy : "");
		target.put(MODIFIED_AT_KEY, ModifiedAt != null ? formatValueAsString(ModifiedAt) : "");

	}

	@Override
	public Calendar getCreatedAtTimeStamp() {
		return CreatedAt;
	}
}
