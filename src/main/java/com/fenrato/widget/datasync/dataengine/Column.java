/*
 * Holds a column's name and type text; only code in the same package can construct one.
 */
package com.fenrato.widget.datasync.dataengine;

public class Column {
    public String name;
    public String type;

    Column(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
