/*
 * Pairs a primary key name with whether that key is autoincremental.
 */
package com.fenrato.widget.datasync.dataengine;

class PrimaryKeyInfo {
	
	public String name;
	public boolean autoincremental;
	
	public PrimaryKeyInfo(String pkName, boolean autoincrement)
	{
		this.name = pkName;
		this.autoincremental = autoincrement;
	}

}
