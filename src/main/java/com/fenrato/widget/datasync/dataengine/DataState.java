/*
 * Change states of a tracked object, each carrying a distinct power-of-two value from getValue.
 */
package com.fenrato.widget.datasync.dataengine;

public enum DataState {
    Inserted(2), Modified(4), Deleted(8), Clean(16);

    private int value;

    DataState(int val)
    {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }
}
