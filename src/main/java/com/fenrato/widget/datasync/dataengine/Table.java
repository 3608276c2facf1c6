/*
 * Holds one table's name with its columns and indices, each keyed by name; Hashtable rejects null
 * keys and values.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.Dictionary;
import java.util.Hashtable;

public class Table
{
    public String name;

    public Dictionary<String, Column> columns;

    public Dictionary<String, Index> indices;

    Table(String tableName)
    {
        name = tableName;
        columns = new Hashtable<String, Column>();
        indices = new Hashtable<String, Index>();
    }
}
