/*
 * Contract for any predicate to report the operator it applies.
 */
package com.fenrato.widget.datasync.infrastructure;

public interface Predicate {
    PredicateOperator operator();
}
