/*
 * Empty marker base class that the And and Or operators extend.
 */
package com.fenrato.widget.datasync.infrastructure;

public class CompoundOperator implements PredicateOperator {

}
