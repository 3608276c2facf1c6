/*
 * Pairs an entity object with its PersistentState; the constructor sets both public fields, and
 * they stay mutable.
 */
package com.fenrato.widget.datasync.dataengine;

class AutoIncrementalState {
    public Object entityInstance;
    public PersistentState persistentState;

    public AutoIncrementalState(PersistentState persistentState,
            Object entityInstance) {
        this.persistentState = persistentState;
        this.entityInstance = entityInstance;
    }

}
