/*
 * One member's entry in a named index, made by MetadataMember.addInfoForIndex; MetadataClass
 * groups entries that share a name into one Index.
 */
package com.fenrato.widget.datasync.dataengine;

public class IndexedAttributeInfo {
	public String name;
	public SortOrder order;
	public int posInIndex;
	public boolean unique;

	public IndexedAttributeInfo(String name, SortOrder order, int posInIndex,
			boolean unique) {
		this.name = name;
		this.order = order;
		this.posInIndex = posInIndex;
		this.unique = unique;
	}
}
