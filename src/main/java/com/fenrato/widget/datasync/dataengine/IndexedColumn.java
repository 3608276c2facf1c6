/*
 * A column within an index, with its sort order and position; natural ordering is by position.
 */
package com.fenrato.widget.datasync.dataengine;

public class IndexedColumn implements Comparable<IndexedColumn> {
	public String columnName;
	public SortOrder order;
	public int posInIndex;

	public IndexedColumn() {
	}

	public IndexedColumn(String name, SortOrder sortOrder, int position) {
		this.columnName = name;
		this.order = sortOrder;
		this.posInIndex = position;
	}

	@Override
	public int compareTo(IndexedColumn o) {
		// Ascending by position: positions 2 and 0 give 2, so sorting puts position 0 first.
		return this.posInIndex - o.posInIndex;
	}

}
