/*
 * Wraps one history-log row read from a PersistentState: an integer key, a foreign-key value and
 * an integer change state. Items order by the foreign-key value, compared reflectively, so any key
 * type with a compareTo taking its own class works.
 */
package com.fenrato.widget.datasync.dataengine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HistoryLogItem implements Comparable<HistoryLogItem> {
	private int pkID;
	private Object fkValue;
	private int changeState;
	
	public int getPkID() {
		return pkID;
	}

	public void setPkID(int pkID) {
		this.pkID = pkID;
	}

	public Object getFkValue() {
		return fkValue;
	}

	public void setFkValue(Object fkValue) {
		this.fkValue = fkValue;
	}

	public int getChangeState() {
		return changeState;
	}

	public void setChangeState(int changeState) {
		this.changeState = changeState;
	}
	
	public HistoryLogItem(PersistentState persistentState) {
		// Reads positions 0, 1 and 2 of values; fewer than three values throws
		// IndexOutOfBoundsException, and a non-Integer at 0 or 2 throws ClassCastException.
		pkID = (Integer) persistentState.values.get(0).value;
		fkValue = persistentState.values.get(1).value;
		changeState = (Integer) persistentState.values.get(2).value;
	}

	@Override
	public int compareTo(HistoryLogItem another) {
		if (this == another) {
			return 0;
		}
		Method m;
		try {
			// Looks up compareTo with fkValue's runtime class as the parameter type, so a String
			// key uses compareTo(String); any reflection failure or non-Integer result makes the
			// two items compare equal.
			m = this.fkValue.getClass().getMethod("compareTo",
					this.fkValue.getClass());
			Object obj = m.invoke(this.fkValue, another.getFkValue());
			if (obj instanceof Integer) {
				return (int) obj;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
