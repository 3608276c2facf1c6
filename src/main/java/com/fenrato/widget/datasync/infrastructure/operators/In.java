/*
 * Comparison operator marker type with no state or behaviour of its own.
 */
package com.fenrato.widget.datasync.infrastructure.operators;

import com.fenrato.widget.datasync.infrastructure.ComparisonOperator;

public class In extends ComparisonOperator {
}
