/*
 * Acts as a unit of work over a SQLite-backed DataProvider: objects queued by insertObject,
 * updateObject and deleteObject are turned into PersistentState rows on saveChanges and sent in
 * one persistChanges call, and on success database-generated keys are written back into the
 * inserted objects through their setters. Entity metadata is built by reflection from matching
 * getX/setX pairs and cached by simple class name. It takes in primary-key and index declarations
 * registered beforehand, so setPrimaryKeyField and setIndex have to be called before a class is
 * first used. When history tracking is on, changes are also recorded in a companion table named
 * "chgLog_" plus the class name, holding an auto-incremented ID, the entity key and the change
 * type, which the history methods read, fold and delete. Reads map result rows back to instances
 * through setters, preferring a pending tracked object with the same key over a new instance.
 */
package com.fenrato.widget.datasync.dataengine;

import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;
import com.fenrato.widget.datasync.infrastructure.operators.In;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ManagedEntitiesContext implements PersistencePublicProtocol {
	/**
	 * Every read and write goes through this provider, and most calls lock on it so that
	 * concurrent callers do not interleave on it.
	 */
	private final DataProvider _database;
	/**
	 * Keyed by simple class name, so two entity classes with the same simple name share one entry;
	 * change-log metadata lives here too, under the "chgLog_" prefix.
	 */
	private HashMap<String, MetadataClass> _metaClasses;
	/**
	 * Keyed by simple class name; only the first registration for a class is kept.
	 */
	private HashMap<String, PrimaryKeyInfo> _pkInfos;
	/**
	 * Consulted only when a class's metadata is first created, so later additions do not reach
	 * classes that are already cached.
	 */
	private ArrayList<IndexInfo> _indicesInfos;
	private TrackedObjects _trackedObjects;
	/**
	 * Filled while states are prepared for a save and read after a successful persist to copy
	 * generated keys back; each entry pairs a state with its entity, or with null for change-log
	 * rows.
	 */
	private ArrayList<AutoIncrementalState> _autoincInserts;
	/**
	 * When false, the change log is kept compact, reusing an entity's existing log row instead of
	 * adding one per change.
	 */
	public boolean useFullHistoryLog;
	/**
	 * Read when metadata is created, so changing it later does not affect classes whose metadata
	 * is already cached.
	 */
	public boolean trackHistoryLogForEntities;
	public ManagedEntitiesContext(String dbName) {
		super();
		_database = new SQLiteDBProvider(dbName);
		_metaClasses = new HashMap<String, MetadataClass>();
		_pkInfos = new HashMap<String,  PrimaryKeyInfo>();
		_trackedObjects = new TrackedObjects();
		_autoincInserts = new ArrayList<AutoIncrementalState>();
		_indicesInfos = new ArrayList<IndexInfo>();
		useFullHistoryLog = false;
		trackHistoryLogForEntities = false;
		
	}
	//#region PersistencePublicProtocol 
	public void insertObject(Object object) {
		// Only queues the object; nothing reaches the database until saveChanges.
		_trackedObjects.insertObject(object);
	}

	public void updateObject(Object object) {
		_trackedObjects.updateObject(object);
	}

	public void deleteObject(Object object) {
		_trackedObjects.deleteObject(object);
	}

	public boolean saveChanges() {
		// The tracked queues are emptied while the states are built, before the provider runs, so
		// they are empty whatever the persist result is.
		ArrayList<PersistentState> states = prepareDirtyStates();
		ResultInfo result;
		synchronized(_database) {
			result = _database.persistChanges(states);
		}
		// Keys are copied back only after a successful persist, from the autoIncValue held on each
		// queued insert state.
		if (!result.hasError())
			handleAutoIncInserts();
		return !result.hasError();
	}

	public Object getScalarWithQuery(String scalarQuery) {
		ResultInfo resInfo;
		synchronized(_database) {
			resInfo = _database.readDataWithSQLQuery(scalarQuery, null, null);
		}
		// Null is returned both on error and when there are no rows, so callers cannot tell the
		// two apart.
		if (resInfo.hasError() || resInfo.result.isEmpty())
			return null;
		
		PersistentState ps = resInfo.result.get(0);
		PersistentValue pv = ps.values.get(0);
		return pv.value;
	}

	/**
	 * Returns every column value of the first row only, not one value per row; for example, a
	 * query yielding the row (3, 'a') gives [3, "a"].
	 */
	public ArrayList<Object> getScalarsArrayWithQuery(String scalarQuery) {
		ResultInfo resInfo;
		synchronized(_database) {
			resInfo = _database.readDataWithSQLQuery(scalarQuery, null, null);
		}
		if (resInfo.hasError() || resInfo.result.isEmpty())
			return null;

		PersistentState ps = resInfo.result.get(0);
		ArrayList<Object> res = new ArrayList<Object>(ps.values.size());
		for (PersistentValue pv : ps.values) {
			res.add(pv.value);
		}
		return res;
	}
	
	/**
	 * Returns null on a provider error, whereas getObjectsWithQuery returns an empty list in that
	 * case.
	 */
	public ArrayList<Object> getAllObjectsOfType(Class type) {
		MetadataClass md = getOrCreateMetadataByType(type);
		String strQry = md.getSelectAllStatement();
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(strQry, null, md);
		}
		return result.hasError() ? null : copyResultInfo(result, type);
	}
	
	public ArrayList<Object> getObjectsWithQuery(String sql, ArrayList<Object> parameters, Class objClass) {
		MetadataClass md = getOrCreateMetadataByType(objClass);
		if (parameters!=null && parameters.size() > 0)
			parameters = washQueryParameters(parameters);
		
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(sql, parameters, md);
		}
		return result.hasError() ? new ArrayList<Object>() : copyResultInfo(result, objClass);
	}
//#endregion

	
	public void setIndex(String indexName, Class entityClass, ArrayList<String> columns, ArrayList<SortOrder> orders, boolean isUnique) {
		// The index only takes effect for classes whose metadata is built after this call.
		IndexInfo idx = new IndexInfo(indexName, entityClass, columns, orders, isUnique);
		_indicesInfos.add(idx);
	}
	
	/**
	 * Only the first registration per simple class name is kept; later calls for the same class
	 * are ignored, even with a different field or autoincrement flag.
	 */
	public void setPrimaryKeyField(String fieldName, Class entityClass, boolean autoincrement) {
		String strClassName = entityClass.getSimpleName();
		
		PrimaryKeyInfo pkInfo = _pkInfos.get(strClassName);
		if (pkInfo == null) {
			PrimaryKeyInfo pk = new PrimaryKeyInfo(fieldName, autoincrement);
			_pkInfos.put(strClassName, pk);
		}
	}
	
	public String getPrimaryKeyFieldName(Class entityClass) {
		String strClassName = entityClass.getSimpleName();
		
		PrimaryKeyInfo pkInfo = _pkInfos.get(strClassName);
		// Null when no key was registered for the class.
		return pkInfo != null ? pkInfo.name : null;
	}
	
	private ArrayList<Object> washQueryParameters(ArrayList<Object> parameters) {
		// parameters are passed through unchanged
		return parameters;
	}

	// doubles single quotes so the value can be placed inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// For example, it's becomes it''s.
		return value.replace("'", "''");
	}

	private ArrayList<Object> copyResultInfo(ResultInfo resultInfo, Class typeClass) {
		// Each row is matched to a pending tracked object with the same key if there is one,
		// otherwise a new instance is built; a row that fails to build adds a null entry.
		ArrayList<Object> list = new ArrayList<Object>(resultInfo.result.size());
		for (PersistentState state : resultInfo.result) {
			Object classInstance = findInCacheTheState(state, typeClass);
			if (null == classInstance)
				classInstance = fillClassInstance(typeClass, state);
			list.add(classInstance);
		}
		return list;
	}
	private Object findInCacheTheState(PersistentState state, Class<?> typeClass) {
		// Only pending inserts and pending modifications are searched, not pending deletes, and
		// the key member comes from the cached metadata.
		MetadataClass md = getOrCreateMetadataByType(typeClass);
		MetadataMember pk = md.getPrimaryKeyMember();
		if (pk == null)
			return null;
		PersistentValue pkValue = state.getValue(pk);
		Object value = pkValue == null ? null : pkValue.value;
		// Without a key member or a key value in the row, no match is possible, so a new instance
		// is built by the caller.
		if (value == null)
			return null;
		
		ArrayList<Object> insertedObjects = _trackedObjects.get_createdObjects();
		for (Object obj : insertedObjects) {
			if (typeClass.isInstance(obj)) {
				// A pending insert may still have no key.
				Object pkVal = getValueOfMetadataMember(pk, obj);
				if (value.equals(pkVal))
					return obj;
			}
		}
		// Pending inserts are checked before pending modifications, so an insert wins when both
		// hold an object with this key.
		ArrayList<Object> modifiedObjects = _trackedObjects.get_dirtyObjects();
		for (Object obj : modifiedObjects) {
			if (typeClass.isInstance(obj)) {
				Object pkVal = getValueOfMetadataMember(pk, obj);
				if (pkVal.equals(value))
					return obj;
			}
		}
		return null;
	}
	
	private Object fillClassInstance(Class typeClass, PersistentState state) {
		Object classInstance;
		try {
			// Needs an accessible no-argument constructor; on failure the row yields null.
			classInstance = typeClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		for (PersistentValue val : state.values) {
			// Null column values are skipped, so those properties keep whatever the constructor
			// set.
			if (val == null || val.value == null)
				continue;

			try {
				// The setter must be declared on the class itself with exactly the member's type;
				// any failure in one setter abandons the whole instance and returns null.
				Method propertySetter =  typeClass.getDeclaredMethod("set" + val.metadataMember.name, val.metadataMember.type);
				// GregorianCalendar columns are read as Long and used as milliseconds since the epoch.
				if (val.metadataMember.type.equals(GregorianCalendar.class)) {
					GregorianCalendar date = new GregorianCalendar();
					date.setTimeInMillis((Long)val.value);
					propertySetter.invoke(classInstance, date);
				} else {
					propertySetter.invoke(classInstance, val.value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
		}
		return classInstance;
	}
	
	/**
	 * States come out in the order inserts, modifications, deletes, each followed by its
	 * change-log state when the class keeps history; for example, inserting A and deleting B gives
	 * [A insert, A log, B delete, B log].
	 */
	private ArrayList<PersistentState> prepareDirtyStates() {
		// Cleared first because the state builders append to it; entries from an earlier save
		// would otherwise be handled again.
		_autoincInserts.clear();
		ArrayList<PersistentState> states = new ArrayList<PersistentState>();
		ArrayList<Object> objects = _trackedObjects.get_createdObjects();
		for (Object obj : objects) {
			MetadataClass md = getOrCreateMetadataByType(obj.getClass());
			PersistentState state = fillStateOfObject(obj, md,DataState.Inserted);
			states.add(state);
			if (md.maintainHistoryLog) {
				PersistentState chgState = getHistoryLogStateEntryOfObject(obj, DataState.Inserted);
				if (chgState != null)
					states.add(chgState);
			}
		}
		objects = _trackedObjects.get_dirtyObjects();
		for (Object obj : objects) {
			MetadataClass md = getOrCreateMetadataByType(obj.getClass());
			PersistentState state = fillStateOfObject(obj, md,DataState.Modified);
			states.add(state);
			if (md.maintainHistoryLog) {
				PersistentState chgState = getHistoryLogStateEntryOfObject(obj, DataState.Modified);
				if (chgState != null)
					states.add(chgState);				
			}
		}
		objects = _trackedObjects.get_deletedObjects();
		for (Object obj : objects) {
			MetadataClass md = getOrCreateMetadataByType(obj.getClass());
			PersistentState state = fillStateOfObject(obj, md,DataState.Deleted);
			states.add(state);
			if (md.maintainHistoryLog) {
				PersistentState chgState =  getHistoryLogStateEntryOfObject(obj, DataState.Deleted);
				if (chgState != null)
					states.add(chgState);
			}
		}
		// Runs only after all three lists have been read into states.
		_trackedObjects.clear();
		return states;
	}
	private MetadataClass getOrCreateMetadataByType(Class<?> type) {
		// Created once per simple name and then reused, so key and index registrations made
		// afterwards do not change it.
		String className = type.getSimpleName();
		MetadataClass md = _metaClasses.get(className);
		if (null == md) {
			md = createMetadataForClass(type);
			_metaClasses.put(className, md);
		}
		return md;
	}
	private MetadataClass createMetadataForClass(Class type) {
		String className = type.getSimpleName();
		// These two class names never get history tracking and are left out of
		// getRegisteredEntityClassNames.
		boolean bIsSystemTable = className.compareTo("LocalSyncLog") == 0 || className.compareTo("StartingSyncDateLog") == 0;
		MetadataClass md = new MetadataClass(className, type.getName(), false, trackHistoryLogForEntities && !bIsSystemTable);
		HashMap<String, Class> properties = getEntityProperties(type);
		Set<String> fields = properties.keySet();
		for (String field : fields) {
			// Each property starts as a plain member; key, autoincrement and index details are
			// added below.
			MetadataMember mm = new MetadataMember(field, properties.get(field), false, false, false, false, false);
			PrimaryKeyInfo pkInfo = _pkInfos.get(className);
			// The match is case-sensitive against the name taken from the accessors, so
			// getId/setId produce "Id" and a key registered as "id" does not match.
			if (pkInfo != null && pkInfo.name.compareTo(mm.name)==0){
				mm.identity = true;
				mm.autoIncremental = pkInfo.autoincremental;
			}
			// Each index declared for this class is checked for this property.
			Iterator<IndexInfo> iter = _indicesInfos.iterator();
			while(iter.hasNext()) {
				IndexInfo indexInfo = iter.next();
				if (className.compareTo(indexInfo.entityClass.getSimpleName())!=0)
					continue;
				Iterator<String> columnNames = indexInfo.columns.iterator();
				int nPositionInIndex = 0;
				while(columnNames.hasNext()) {
					String columnInfo = columnNames.next();
					// The position of the column in the index picks its sort order, defaulting to
					// Asc when orders is null or shorter; with columns [Name, Age] and orders
					// [Desc], Name gets Desc at 0 and Age gets Asc at 1.
					if (mm.name.compareTo(columnInfo)==0) {
						mm.indexed = true;
						SortOrder ordering = SortOrder.Asc;
						if (indexInfo.orders!= null && indexInfo.orders.size() > nPositionInIndex) {
							ordering = indexInfo.orders.get(nPositionInIndex);
						}
						mm.addInfoForIndex(indexInfo.indexName, nPositionInIndex, ordering, indexInfo.unique);
						// Only the first occurrence of the property within one index is recorded.
						break;
					}
					nPositionInIndex++;
				}
			}
			md.members.add(mm);
		}
		return md;
	}
	private HashMap<String, Class> getEntityProperties(Class entityType) {
		// A name becomes a property when its get and set methods both appear among the class's own
		// declared methods; for example getName plus setName give "Name", while a lone getFullName
		// is dropped.
		Method[] methods = entityType.getDeclaredMethods();
		HashMap<String, Class> result = new HashMap<String, Class>();
		HashSet<String> namesSet = new HashSet<String>();
		for (Method m : methods) {
			String methodName = m.getName();
			if (methodName.startsWith("get")) {
				String actualName = methodName.substring(3);
				if (namesSet.contains(actualName)) {
					// The type comes from whichever accessor of the pair is seen second: the
					// getter's return type, or the setter's first parameter type.
					result.put(actualName, m.getReturnType());
					namesSet.remove(actualName);
				} else {
					namesSet.add(actualName);
				}
			}
			if (methodName.startsWith("set")) {
				String actualName = methodName.substring(3);
				if (namesSet.contains(actualName)) {
					result.put(actualName, m.getParameterTypes()[0]);
					namesSet.remove(actualName);
				} else {
					namesSet.add(actualName);
				}
			}
		}

		return result;
	}
	
	private PersistentState fillStateOfObject(Object object, MetadataClass md,DataState operation) {
		PersistentState state = new PersistentState(md);
		state.state = operation;
		for (MetadataMember mm : md.members) {
			// On insert, auto-incremented members are left out of the row for the database to
			// generate, and the state and object are queued so the generated key can be copied
			// back after the save.
			if (mm.autoIncremental && operation == DataState.Inserted) {
				AutoIncrementalState item = new AutoIncrementalState(state, object);
				_autoincInserts.add(item);
				continue;
			}
			Object val = getValueOfMetadataMember(mm, object);
			PersistentValue pv = new PersistentValue(val, mm, true);
			state.values.add(pv);
		}
		return state;
	}
	
	private Object getValueOfMetadataMember(MetadataMember mm, Object object) {
		try {
			// Any reflection failure yields null, which looks the same as a getter that returned
			// null.
			Method propertyGetter = object.getClass().getDeclaredMethod("get"+mm.name);
			return propertyGetter.invoke(object);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		return null;
		
		
		
	}
	private void handleAutoIncInserts() {
		Iterator<AutoIncrementalState> iter = _autoincInserts.iterator();
		while(iter.hasNext()) {
			AutoIncrementalState item = iter.next();
			// States whose autoIncValue is zero or less are skipped.
			if (item.persistentState.autoIncValue <=0)
				continue;
			MetadataMember mm = item.persistentState.metadataClass.getAutoincrementalMember();
			if (null == mm)
				return;
			String strAutoIncFieldName = mm.name;
			//now we have name of field, proceed
			if (item.entityInstance != null) {
				try {
					Method propertySetter = item.entityInstance.getClass().getDeclaredMethod("set"+strAutoIncFieldName, mm.type);
					// The generated key is a long; an int key member gets it as an int.
					Object key = mm.type.equals(int.class) ? (Object) (int) item.persistentState.autoIncValue
							: (Object) item.persistentState.autoIncValue;
					// For example, a generated key of 42L is passed as 42 to a setter taking int.
					propertySetter.invoke(item.entityInstance, key);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	MetadataClass getOrCreateHistoryMetadataByType(Class type) {
		// History metadata is cached in the same map as entity metadata, under the "chgLog_"
		// prefix.
		String className = "chgLog_" + type.getSimpleName();
		MetadataClass md = _metaClasses.get(className);
		if (null == md) {
			try {
				md = createHistoryMetadataForClass(type);
				_metaClasses.put(className, md);
			} catch (NoSuchFieldException nse) {
				return null;
			}
		}
		return md;
		
	}
	MetadataClass createHistoryMetadataForClass(Class type) throws  NoSuchFieldException {
		// The log table's members are, in order, ID (auto-incremented key), the foreign key named
		// "<Class>_<key>" with the entity key's type, and modType; other methods read them by
		// positions 0, 1 and 2, so that order has to be kept.
		String className = "chgLog_" + type.getSimpleName();
		// The last flag is false, so the log table itself never gets a log of its own.
		MetadataClass md = new MetadataClass(className, type.getName(), !trackHistoryLogForEntities, false);
		//add the primary key
		MetadataMember mmPK = new MetadataMember("ID", int.class, false,true, true, false, false);
		mmPK.identity = true;
		mmPK.autoIncremental = true;
		md.members.add(mmPK);
		
		PrimaryKeyInfo pkInfo = _pkInfos.get(type.getSimpleName());
		// Needs a key registered for the class; for a class Order with key OrderId the column is
		// "Order_OrderId".
		String fkName = type.getSimpleName() + "_" + pkInfo.name;
		MetadataMember primaryKeyMember = getOrCreateMetadataByType(type).getPrimaryKeyMember();
		MetadataMember mmFK = new MetadataMember(fkName, primaryKeyMember.type, false,false, false, false, false);
		md.members.add(mmFK);
		
		MetadataMember modType = new MetadataMember("modType", int.class, false,false,false, false, false);
		md.members.add(modType);
		
		return md;
	}
	public Object getLocalVersionOfObject(Object object) {
		MetadataClass md = getOrCreateMetadataByType(object.getClass());
		MetadataMember mm = md.getPrimaryKeyMember();
		Object pkValue = valueForKey(mm.name, object);
		//create the query
		String strQuery = "SELECT * FROM [" + md.name + "] WHERE [" + mm.name + "] = '" + escapeSqlLiteral(pkValue.toString()) + "'";
		ResultInfo resInfo = _database.readDataWithSQLQuery(strQuery, null, md);
		// The stored row, as an entity; null when there is none.
		return (resInfo.hasError() || resInfo.result == null || resInfo.result.isEmpty()) ? null
				: copyResultInfo(resInfo, object.getClass()).get(0);
	}
	public boolean clearHistoryLogItem(HistoryLogItem logItem, Class objClass) {
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(objClass);
		// The flag stays off on the cached history metadata for later calls as well.
		chgMD.maintainHistoryLog = false;
		String statement = "DELETE FROM [" + chgMD.name + "] WHERE [ID] = '" + escapeSqlLiteral(String.valueOf(logItem.getPkID())) + "'";
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(statement, null, chgMD);
		}
		return !result.hasError();
	}
	
	public boolean clearAllHistoryLogForFK(Object fkValue, Class objClass){ //by object Class
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(objClass);
		// Position 1 is the foreign-key member in the layout made by
		// createHistoryMetadataForClass.
		MetadataMember mmFK = chgMD.members.get(1);
		chgMD.maintainHistoryLog = false;
		String statement = "DELETE FROM [" + chgMD.name + "] WHERE [" + mmFK.name + "] = '" + escapeSqlLiteral(String.valueOf(fkValue)) + "'";
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(statement, null, chgMD);
		}
		return !result.hasError();
	}
	public boolean clearAllHistoryForClass(Class objClass) {
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(objClass);
		String statement = "DELETE FROM [" + chgMD.name + "]";
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(statement, null, chgMD);
		}
		return !result.hasError();
	}
	public boolean clearAllHistoryLogForObject(Object item) {
		// Deletes the log rows whose foreign key equals the item's current key value.
		MetadataClass md = getOrCreateMetadataByType(item.getClass());
		MetadataMember mm = md.getPrimaryKeyMember();
		Object fkValue = valueForKey(mm.name, item);
		return clearAllHistoryLogForFK(fkValue, item.getClass());
	}
	/**
	 * Returns metadata, not names, and only for classes whose metadata has been built so far in
	 * this context, leaving out the two system classes and all change-log tables.
	 */
	public ArrayList<MetadataClass> getRegisteredEntityClassNames() {
		int size = _metaClasses.size();
		ArrayList<MetadataClass> arrRes = new ArrayList<MetadataClass>(size);
		Iterator<MetadataClass> iter = _metaClasses.values().iterator();
		while(iter.hasNext()) {
			MetadataClass metadataClass = iter.next();
			if (metadataClass.name.compareTo("LocalSyncLog")==0 ||
				metadataClass.name.compareTo("StartingSyncDateLog")==0 ||
				metadataClass.name.indexOf("chgLog_")==0)
				continue;
			arrRes.add(metadataClass);
		}
		return arrRes;
	}

	private Object valueForKey(String fieldName, Object obj) {
		Object res = null;
		try {
			// Same lookup as getValueOfMetadataMember but by field name; returns null on any
			// reflection failure.
			Method propertyGetter = obj.getClass().getDeclaredMethod("get"+fieldName);
			res = propertyGetter.invoke(obj);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public boolean doesRecordExist(Object object) {
		MetadataClass md = getOrCreateMetadataByType(object.getClass());
		MetadataMember mm = md.getPrimaryKeyMember();
		Object pkValue = valueForKey(mm.name, object);
		//create the query
		String strQuery = "SELECT * FROM [" + md.name + "] WHERE [" + mm.name + "] = '" + escapeSqlLiteral(pkValue.toString()) + "'";
		ResultInfo resInfo = _database.readDataWithSQLQuery(strQuery, null, md);
		// True when at least one stored row has the object's key.
		return !(resInfo.result.size()==0);
	}
	

	
	ArrayList<HistoryLogItem> getHistoryLogForItem(Object object) {
		String strClassName = object.getClass().getSimpleName();
		PrimaryKeyInfo pkInfo = _pkInfos.get(strClassName);
		// Builds the foreign-key column name the same way createHistoryMetadataForClass does, so
		// the key must be registered for the class.
		String fkName = strClassName + "_" + pkInfo.name;
		
		Object pkValue = valueForKey(pkInfo.name, object);
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(object.getClass());
		String statement = "SELECT * FROM [" + chgMD.name + "] WHERE [" + fkName + "] = '" + escapeSqlLiteral(pkValue.toString()) + "'";
		ResultInfo resInfo = _database.readDataWithSQLQuery(statement, null, chgMD);
		ArrayList<HistoryLogItem> resultSet = new ArrayList<HistoryLogItem>(resInfo.result.size());
		if (!resInfo.hasError() && resInfo.result.size()>0) {
			Iterator<PersistentState> iter = resInfo.result.iterator();
			while(iter.hasNext()) {
				PersistentState state = iter.next();
				resultSet.add(new HistoryLogItem(state));
			}
		}
		return resultSet;
	}
	
	public boolean isRecordRecentlyModified(Object object) {
		ArrayList<HistoryLogItem> arr = getHistoryLogForItem(object);
		// Any log row for the object counts as a recent change.
		return !(arr.size()==0);
	}
	
	public boolean isRecordRecentlyDeleted(Object object) {
		ArrayList<HistoryLogItem> arr = getHistoryLogForItem(object);
		if (arr.size() == 0)
			return false;
		// The last item in the order the provider returned decides the answer.
		HistoryLogItem hli = arr.get(arr.size()-1);
		return hli.getChangeState() == DataState.Deleted.getValue();
		
	}
	
	public boolean clearAllDataRecordsForEntity(Class entity) {
		MetadataClass chgMD = getOrCreateMetadataByType(entity);
		// Uses entity metadata, so this deletes the entity's own rows, not its log.
		String statement = "DELETE FROM [" + chgMD.name + "]";
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(statement, null, chgMD);
		}
		// History is cleared only if deleting the entity rows succeeded, and only where it is kept.
		return !result.hasError() && (!trackHistoryLogForEntities || clearAllHistoryForClass(entity));	
	}
	
	/**
	 * Runs one query per log item; items whose row no longer exists add nothing, and several items
	 * with the same key add that row several times.
	 */
	public ArrayList<Object> getObjectsByHistoryLog(ArrayList<HistoryLogItem> historyLog, Class type) {
		ArrayList<Object> result = new ArrayList<Object>();
		MetadataClass md = getOrCreateMetadataByType(type);
		MetadataMember mm = md.getPrimaryKeyMember();
		Iterator<HistoryLogItem> iter = historyLog.iterator();
		while(iter.hasNext()) {
			HistoryLogItem logItem = iter.next();
			String strQuery = "SELECT * FROM [" + md.name + "] WHERE [" + mm.name + "] = '" + escapeSqlLiteral(logItem.getFkValue().toString()) + "'";
			ResultInfo resInfo = _database.readDataWithSQLQuery(strQuery, null, md);
			if (!resInfo.hasError() && resInfo.result.size()>0) {
				result.addAll(copyResultInfo(resInfo, type));
			}
		}
		return result;
	}
	
	public ArrayList<Predicate> getPKEqualityPredicatesByHistoryLog(ArrayList<HistoryLogItem> historyLog, Class type) {
		ArrayList<Predicate> result = new ArrayList<Predicate>();
		MetadataClass md = getOrCreateMetadataByType(type);
		MetadataMember mm = md.getPrimaryKeyMember();
		Iterator<HistoryLogItem> iter = historyLog.iterator();
		while(iter.hasNext()) {
			HistoryLogItem logItem = iter.next();
			// One Equal predicate per log item, comparing the entity's key member with the item's
			// foreign-key value.
			ComparisonPredicate filter = new ComparisonPredicate(mm.name, logItem.getFkValue(), new Equal());
			result.add(filter);
		}
		return result;
	}
	
	public ComparisonPredicate getPKEqualityPredicatesByHistoryLogForDeletion(ArrayList<HistoryLogItem> historyLog, Class type) {
		MetadataClass md = getOrCreateMetadataByType(type);
		MetadataMember mm = md.getPrimaryKeyMember();
		ArrayList<String> fkItems = new ArrayList<String>();
		Iterator<HistoryLogItem> iter = historyLog.iterator();
		while (iter.hasNext()) {
			HistoryLogItem logItem = iter.next();
			fkItems.add(logItem.getFkValue().toString());
		}
		// A single In predicate over the foreign-key values as strings; log items with keys 3 and
		// 7 give In on the key with ["3", "7"].
		return new ComparisonPredicate(mm.name, fkItems, new In());
	}
	/**
	 * entityStateOperation is what happened to the entity and is stored as modType;
	 * logStateOperation is what happens to the log row itself.
	 */
	private PersistentState fillHistoryStateOfObject(Object object, MetadataClass md,DataState entityStateOperation, DataState logStateOperation, PersistentValue pkValue) {
		PersistentState historyLogState = new PersistentState(md);
		historyLogState.state = logStateOperation;
		if (logStateOperation == DataState.Inserted) {
			// A new log row leaves its ID for the database to generate and is queued with a null
			// entity; for any other log operation the ID comes from the existing log row passed in
			// as pkValue, which must then be non-null.
			AutoIncrementalState item = new AutoIncrementalState(historyLogState, null);
			_autoincInserts.add(item);
		} else {
			MetadataMember mmPK = md.members.get(0);
			PersistentValue pvPK = new PersistentValue(pkValue.value, mmPK, true);
			historyLogState.values.add(pvPK);
		}
		MetadataMember mmFK = md.members.get(1);//FK_id 
		String className = object.getClass().getSimpleName();
		// Recovers the key name by stripping the "<Class>_" prefix; "Order_OrderId" for class
		// Order gives "OrderId".
		String pkName = mmFK.name.substring(className.length()+1);
		Object val = valueForKey(pkName, object);
		PersistentValue pvFK = new PersistentValue(val, mmFK, true);
		historyLogState.values.add(pvFK);
		
		MetadataMember mmModType = md.members.get(2); //modType 
		int opp = entityStateOperation.getValue();
		PersistentValue pvMT = new PersistentValue(Integer.valueOf(opp), mmModType, true);
		historyLogState.values.add(pvMT);
		
		return historyLogState;
	}

	private PersistentState getHistoryLogStateEntryOfObject(Object obj, DataState newState) {
		// By default the change adds a new log row; the compact-mode checks below can skip it or
		// turn it into a change to an existing row.
		DataState logOppState = DataState.Inserted;
		boolean fillNewLogState = true;
		PersistentValue chgLogItemPK = null;
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(obj.getClass());
		
		// In full-log mode every change, and in compact mode every insert, adds a new log row.
		if (!useFullHistoryLog) {
			if (newState != DataState.Inserted) {
				MetadataMember mm = chgMD.members.get(1);
				String className = obj.getClass().getSimpleName();
				String pkName = mm.name.substring(className.length()+1);
				Object val = valueForKey(pkName, obj);
				//create the query
				String strQuery = "SELECT * FROM [" + chgMD.name + "] WHERE [" + mm.name + "] = '" + escapeSqlLiteral(String.valueOf(val)) + "'";
				// Looks for existing log rows for this entity's key; only the first one found is
				// used.
				ResultInfo resInfo = _database.readDataWithSQLQuery(strQuery, null, chgMD);
				if (resInfo.result.size() != 0) { //the change log already has an entry for this item
					switch (newState) {
						// An entity that already has a log row adds nothing when modified, so one
						// row covers all later updates.
						case Modified:
							fillNewLogState = false;
							break;
						// For a delete, the first existing log row is reused: its ID is kept so
						// that row is changed instead of a new one being added, and it is either
						// deleted or rewritten with the delete as its modType, depending on the
						// change it recorded.
						case Deleted:
							PersistentState currentChgLogItem = resInfo.result.get(0);
							// Relies on the row's values following the member order ID, foreign
							// key, modType.
							PersistentValue resChgLogState = currentChgLogItem.values.get(2); //DataState
							chgLogItemPK = currentChgLogItem.values.get(0);
							if (resChgLogState.value == (Integer)DataState.Inserted.getValue())
								logOppState = DataState.Deleted;
							else
								logOppState = DataState.Modified;
							break;
							
						default:
							break;
					}
				} 
			}
		}
		PersistentState logChangeState = null;
		if (fillNewLogState)
			logChangeState = fillHistoryStateOfObject(obj, chgMD, newState,logOppState, chgLogItemPK);	
		// Null when the change needs no log row.
		return logChangeState;
	}
	
	public ArrayList<HistoryLogItem> getHistoryLogForClass(Class type, boolean aggregate) {
		// Returns null on a provider error; with aggregate set, the items are folded per entity
		// before being returned.
		MetadataClass chgMD = getOrCreateHistoryMetadataByType(type);
		String strQry = chgMD.getSelectAllStatement();
		ResultInfo result;
		synchronized(_database) {
			result = _database.readDataWithSQLQuery(strQry, null, chgMD);
		}
		if (result.hasError())
			return null;
		
		ArrayList<HistoryLogItem> resultSet = new ArrayList<HistoryLogItem>(result.result.size());
		if (result.result.size()>0) {
			Iterator<PersistentState> iter = result.result.iterator();
			while(iter.hasNext()) {
				PersistentState state = iter.next();
				resultSet.add(new HistoryLogItem(state));
			}
		}
		return aggregate ? aggregateHistoryLog(resultSet) : resultSet;
	}

	/**
	 * Folds the log items of each entity into one, as getHistoryLogForClass(type, true) gives them.
	 */
	public ArrayList<HistoryLogItem> aggregateHistoryLog(ArrayList<HistoryLogItem> resultSet) {
		// Sorting uses HistoryLogItem's natural order and reorders the given list.
		Collections.sort(resultSet);
		// Only consecutive items with an equal key are folded together, so the grouping depends on
		// the sort leaving them adjacent.
		ArrayList<HistoryLogItem> aggChanges = new ArrayList<HistoryLogItem>();
		int totalCount = resultSet.size();
		
		// i marks the start of a group and j scans ahead; when the inner loop ends, j is the first
		// index of the next group or totalCount, and i jumps there.
		int i = 0;
		int j = 0;
		while (i < totalCount) {
			HistoryLogItem resultedLogItem = resultSet.get(i);
			
			boolean goNext = true;
			// For example, with sorted keys [5, 5, 9] and changes [Inserted, Deleted, Modified],
			// the group for 5 becomes null and is dropped, and the output holds only the item for
			// 9.
			while(goNext) {
				j++;
				if (j >= totalCount)
					break;
				HistoryLogItem currentItem = resultSet.get(j);
				// Items of one entity are grouped by the key of the group's first item, also
				// after an insert and a delete have cancelled out.
				if (!resultSet.get(i).getFkValue().equals(currentItem.getFkValue())) {
					goNext = false;
				} else if (null != resultedLogItem) {
					// Inside a group, only Deleted items change the result: after an Inserted
					// first item the group vanishes, otherwise the first item, which is also in
					// the input list, is changed to Deleted.
					if (DataState.Deleted.getValue() == currentItem.getChangeState()) {
						if (DataState.Inserted.getValue() == resultedLogItem.getChangeState()) {
							resultedLogItem = null;
						} else {
							resultedLogItem.setChangeState(DataState.Deleted.getValue());
						}
					}
				} 
			}
			// A group is kept as its first item, so other data in later items of the group is not
			// carried over.
			if (resultedLogItem != null)
				aggChanges.add(resultedLogItem);
			i = j; 
		}
		return aggChanges;
	}
}
