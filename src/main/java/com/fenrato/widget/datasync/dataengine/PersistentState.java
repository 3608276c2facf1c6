/*
 * Holds one entity's values as PersistentValue entries, together with its MetadataClass and its
 * DataState.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

public class PersistentState {

	public DataState state;

	public MetadataClass metadataClass;

	public ArrayList<PersistentValue> values;

	public long autoIncValue;

	public PersistentState(MetadataClass mdType) {
		this.metadataClass = mdType;
		this.values = new ArrayList<PersistentValue>();
	}
	
	/**
	 * Linear search matching by member name, not by reference; the first match wins, and null
	 * means the member has no value here.
	 */
	public PersistentValue getValue(MetadataMember member)
	{
		for (PersistentValue value: this.values)
		{
			if (value.metadataMember.name.compareTo(member.name) == 0)
			{
				return value;
			}
		}
		return null;
	}
}
