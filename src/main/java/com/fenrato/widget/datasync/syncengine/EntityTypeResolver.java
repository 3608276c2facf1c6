/*
 * Maps an entity type name to the Java class that represents it.
 */
package com.fenrato.widget.datasync.syncengine;

public interface EntityTypeResolver {
    Class resolveType(String entityTypeName);
}
