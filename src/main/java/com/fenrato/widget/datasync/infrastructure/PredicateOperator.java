/*
 * Empty marker interface shared by the comparison and compound operator bases.
 */
package com.fenrato.widget.datasync.infrastructure;

public interface PredicateOperator {

}
