/*
 * Describes one entity property: its Java type, which maps to an SQLite column type, plus flags
 * for identity, version, index, nullability and autoincrement. Entries added through
 * addInfoForIndex are read by MetadataClass when it builds index statements.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MetadataMember {
	public String name;
	public Class type;
	public boolean identity;
	public boolean version;
	public boolean indexed;
	public boolean nullable;
	public boolean autoIncremental;
	
	private ArrayList<IndexedAttributeInfo> _indicesInfo = new ArrayList<IndexedAttributeInfo>();
	
	public MetadataMember(String name, String attributeProps)
	{
		// Sets only the name; type stays null and every flag stays false.
		this.name = name;
	}
	
	public MetadataMember(String name, Class type, boolean nullable, boolean identity, boolean autoincremental, boolean versionable, boolean indexed)
	{
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.identity = identity;
		this.autoIncremental = autoincremental;
		this.version = versionable;
		this.indexed = indexed;
	}

	
	/**
	 * Returns the member's own list, not a copy.
	 */
	protected ArrayList<IndexedAttributeInfo> getMemberIndicesInfo()
	{
		return _indicesInfo;
	}
	
	public void setAsAutoIncremental(boolean isAutoincremental)
	{
		// Only an INTEGER column may be autoincremental; for any other type the assert fails when
		// assertions are enabled, and either way the flag ends false.
		if (isAutoincremental)
		{
			String strSQLTypeString = this.createColumnTypeString();
			if (strSQLTypeString.compareTo("INTEGER") != 0)
			{
				assert(false): "Only INTEGER primary key can be autoincremental. See Primary key with name:" + this.name + " entity.";
				this.autoIncremental = false;
				return;
			}
		}
		
		this.autoIncremental = isAutoincremental;
	}
	
	public String createColumnTypeString()
	{
		// Boxed types such as Integer match no branch and give an empty type string. Calendar is
		// caught by the first branch, so the later branch adds only GregorianCalendar.
		if (type.equals(int.class) || type.equals(long.class) || type.equals(short.class) || type.equals(boolean.class) || type.equals(Calendar.class))
		{
			return "INTEGER";
		}
		else if (type.equals(float.class) || type.equals(double.class))
		{
			return "REAL";
		}
		else if (type.equals(String.class))
		{
			return "VARCHAR";
		} 
		else if (type.equals(Calendar.class) || type.equals(GregorianCalendar.class))
		{
			return "INTEGER";
		}
		return "";
	}
	
	
	public void addInfoForIndex(String indexName, int atPosition, SortOrder order, boolean isUnique)
	{
		// Appends an entry without setting indexed; MetadataClass reads these entries only when
		// indexed is true.
		IndexedAttributeInfo info = new IndexedAttributeInfo(indexName, order, atPosition, isUnique);
		_indicesInfo.add(info);
	}
}
