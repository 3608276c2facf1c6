package com.fenrato.widget.datasync.dataengine;

/**
 * The sort order of the descriptors.
 */
public enum SortOrder
{
    /**
     * The descriptor is sorted in ascending order.
     */
    Asc,

    /**
     * The descriptor is sorted in descending order.
     */
    Desc
}
