/*
 * Storage contract with three operations, each answering with ResultInfo: persist changed states,
 * check an index by name, and run a parameterized SQL read for a MetadataClass.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

public interface DataProvider
{
	ResultInfo persistChanges(ArrayList<PersistentState> modifiedObjects);
	
	ResultInfo checkIndex(String indexName);

	ResultInfo readDataWithSQLQuery(String query, ArrayList<Object> queryParameter, MetadataClass aClass);
}
