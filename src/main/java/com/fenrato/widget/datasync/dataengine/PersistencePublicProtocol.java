/*
 * Same operations as Persistence, but results come back as ArrayList or a plain Object scalar, and
 * predicate values are passed as a list.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

public interface PersistencePublicProtocol {
    void insertObject(Object obj);

    void updateObject(Object obj);

    void deleteObject(Object obj);

    boolean saveChanges();

    Object getScalarWithQuery(String queryWithValues);

    ArrayList<Object> getScalarsArrayWithQuery(String queryWithValues);

    ArrayList<Object> getAllObjectsOfType(Class aClass);

    ArrayList<Object> getObjectsWithQuery(String generatedPredicate, ArrayList<Object> values, Class resultClass);
}
