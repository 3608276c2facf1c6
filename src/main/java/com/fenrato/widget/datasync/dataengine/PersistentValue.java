/*
 * One member's value inside a PersistentState, with its metadata and a dirty flag; the no-argument
 * constructor leaves every field unset.
 */
package com.fenrato.widget.datasync.dataengine;

public class PersistentValue {

	public Object value;

	public MetadataMember metadataMember;

	public boolean dirty;

	public PersistentValue() {
	}

	public PersistentValue(Object value, MetadataMember metadata,
			boolean isDirty) {
		this.value = value;
		this.metadataMember = metadata;
		this.dirty = isDirty;
	}

}
