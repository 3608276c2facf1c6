/*
 * Caches, per table name, which columns and indices the database is known to have, so schema
 * checks can skip querying the database. The add methods create the Table entry on first use and
 * then record only names not yet present. The check methods answer from this map alone and return
 * false for any table not yet added.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to store DB schema information to speed up calculations and reduce DB data access
 */
public class SchemaHandler
{
    private HashMap<String, Table> tables;

    /**
     * Built once when the class loads; the public constructor still lets callers create separate
     * instances, each with its own independent map.
     */
    private static SchemaHandler ourInstance = new SchemaHandler();

    public static SchemaHandler getInstance()
    {
        return ourInstance;
    }

    public SchemaHandler()
    {
        tables = new HashMap<String, Table>();
    }

    /**
     * If the column already exists, its first recorded type is kept and a different type passed
     * later is ignored.
     */
    public void addColumn(String columnName, String columnType, String tableName)
    {
        if (!checkTable(tableName))
        {
            Table table = new Table(tableName);
            tables.put(tableName, table);
        }
        if (!checkColumn(tableName, columnName))
        {
            Column column = new Column(columnName, columnType);
            tables.get(tableName).columns.put(columnName,column);
        }
    }

    public void addIndex (String indexName, String tableName, boolean unique, ArrayList<IndexedColumn> indexedColumns)
    {
        if (!checkTable(tableName))
        {
            Table table = new Table(tableName);
            tables.put(tableName, table);
        }
        // A repeated index name keeps its earlier uniqueness flag and column list.
        if (!checkIndex(tableName, indexName))
        {
            Index index = new Index(indexName, unique, indexedColumns);
            tables.get(tableName).indices.put(indexName,index);
        }
    }

    public boolean checkTable(String tableName)
    {
        return tables.get(tableName) != null;
    }

    public boolean checkColumn(String tableName, String columnName)
    {
        // Returns false both when the table is unknown and when the table lacks the column.
        return checkTable(tableName) && (tables.get(tableName).columns.get(columnName) != null);
    }

    public boolean checkIndex(String tableName, String indexName)
    {
        return checkTable(tableName) && (tables.get(tableName).indices.get(indexName) != null);
    }



}
