/*
 * Empty marker base class that every comparison operator class extends.
 */
package com.fenrato.widget.datasync.infrastructure;

public class ComparisonOperator implements PredicateOperator {

}
