/*
 * Keeps three independent lists of created, dirty and deleted objects, each free of duplicates by
 * equals, until clear empties all three.
 */
package com.fenrato.widget.datasync.dataengine;

import java.util.ArrayList;

class TrackedObjects {

    private ArrayList<Object> _createdObjects = new ArrayList<Object>();

	/**
	 * The getters return the live lists, so callers who change them change the tracker's state.
	 */
	public ArrayList<Object> get_createdObjects() {
		return _createdObjects;
	}

	public ArrayList<Object> get_dirtyObjects() {
		return _dirtyObjects;
	}

	public ArrayList<Object> get_deletedObjects() {
		return _deletedObjects;
	}

	private ArrayList<Object> _dirtyObjects = new ArrayList<Object>();
	private ArrayList<Object> _deletedObjects = new ArrayList<Object>();

	public TrackedObjects()
    {
    }

	public void insertObject(Object object)
    {
        // contains scans the list, so each add costs time linear in the list size.
        if (!_createdObjects.contains(object))
        {
            _createdObjects.add(object);
        }
    }

	/**
	 * Only this list is checked, so one object can sit in several lists at once.
	 */
	public void updateObject(Object object)
    {
        if (!_dirtyObjects.contains(object))
        {
            _dirtyObjects.add(object);
        }
    }

	public void deleteObject(Object object)
    {
        if (!_deletedObjects.contains(object))
        {
            _deletedObjects.add(object);
        }
    }

	public void clear()
    {
        _createdObjects.clear();
        _dirtyObjects.clear();
        _deletedObjects.clear();
    }
}
