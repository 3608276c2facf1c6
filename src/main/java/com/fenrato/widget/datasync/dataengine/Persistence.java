/*
 * Entity persistence contract: insert, update and delete objects, commit with saveChanges, and
 * read scalars or objects by class or predicate as arrays.
 */
package com.fenrato.widget.datasync.dataengine;

public interface Persistence {
	void insertObject(Object entity);
	void updateObject(Object entity);
	void deleteObject(Object entity);
	
	boolean saveChanges();
	
	int getScalarWithQuery(String queryWithValues);
	Object[] getScalarsArrayWithQuery(String queryWithValues);

	Object[] getAllObjects(Class aClass);
	Object[] getObjects(String generatedPredicate, Object[] object, Class aClass);
}
