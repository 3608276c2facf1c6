/*
 * Describes an index for an entity class: its name, its uniqueness, and separate lists of column
 * names and sort orders. The constructor takes uniqueness as its last argument.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

class IndexInfo {
	public String indexName;
	public Class entityClass;
	public boolean unique;
	public ArrayList<String> columns;
	public ArrayList<SortOrder> orders;

	public IndexInfo(String indexName, Class entityClass,
			ArrayList<String> columns, ArrayList<SortOrder> orders,
			boolean indexUnique) {
		this.indexName = indexName;
		this.entityClass = entityClass;
		this.unique = indexUnique;
		this.columns = columns;
		this.orders = orders;
	}

}
