/*
 * One table index assembled by MetadataClass: its name, its uniqueness and the columns it covers,
 * which are later sorted by position.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

public class Index {
	public String name;
	public boolean unique;
	public ArrayList<IndexedColumn> columns;

	public Index(String name, boolean unique, ArrayList<IndexedColumn> columns) {
		this.name = name;
		this.unique = unique;
		this.columns = columns;
	}

}
