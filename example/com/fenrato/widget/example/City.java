package com.fenrato.widget.example;

/**
 * A plain object that the example saves with datasync's local store.
 */
public class City {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
