/*
 * Process-wide singleton mapping entity classes to backend table names by simple class name,
 * falling back to the simple name when no mapping exists.
 */
package com.fenrato.widget.datasync.syncengine;

import java.util.HashMap;

public class TableNamesMapper {

    private TableNamesMapper(){

    }

    private static TableNamesMapper ourInstance = new TableNamesMapper();

    public static TableNamesMapper getInstance() {
        return ourInstance;
    }

    /**
     * Keyed by simple name, so same-named classes in different packages share one entry; a plain
     * HashMap with no locking.
     */
    private HashMap<String,String> _tablesMap=new HashMap<String,String>();

    public String getBackendTableNameForEntity(Class entityType) {
        String defaultTableName = entityType.getSimpleName();

        String uniqueTableName = _tablesMap.get(defaultTableName);
        // Also covers a null stored through setBackendTableName; for an unmapped class Order the
        // result is "Order".
        if (uniqueTableName == null) {
            uniqueTableName = defaultTableName;
        }

        return uniqueTableName;
    }

    public void setBackendTableName(Class entityType, String backendTableName) {
        _tablesMap.put(entityType.getSimpleName(), backendTableName);
    }
}
