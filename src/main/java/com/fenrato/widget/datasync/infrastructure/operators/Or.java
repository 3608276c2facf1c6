/*
 * Compound operator marker type with no state or behaviour of its own.
 */
package com.fenrato.widget.datasync.infrastructure.operators;

import com.fenrato.widget.datasync.infrastructure.CompoundOperator;

public class Or extends CompoundOperator {
}
