/*
 * Holds one process-wide CloudClient and the CloudDataProvider built from it, and offers
 * record-level sync operations on top of them: fetching records changed after a timestamp,
 * inserting, updating with one predicate per record, deleting and partial fetching. setCloudClient
 * has to run before any operation, because each one dereferences one of those two fields. Records
 * are wrapped in CloudCompositeEntity objects with the client's entity delegate before they reach
 * the provider. Local system field names are turned into the client's names by reflection.
 */
package com.fenrato.widget.datasync.cloud;

import com.fenrato.widget.datasync.dataengine.SortOrder;
import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.GreaterThan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CloudDataContext {

    private static CloudDataContext instance;

    // The cloud client used for the sync.
    private CloudClient cloudClient = null;

    private CloudDataProvider cloudDataProvider = null;

    private CloudDataContext(){
    }

    /**
     * Created lazily on the first call, with no synchronization around the null check.
     */
    public static CloudDataContext instance(){
        if (instance == null){
            instance = new CloudDataContext();
        }
        return instance;
    }

    public CloudClient getCloudClient() {
        return cloudClient;
    }

    /**
     * Replacing the client also replaces the provider, so both always refer to the same client.
     */
    public void setCloudClient(CloudClient client) {
        cloudClient = client;
        cloudDataProvider = new CloudDataProvider(cloudClient);
    }

    public CloudDataProvider cloudDataProvider(){
        return cloudDataProvider;
    }

    public boolean verifyCloudClient() {
        return cloudClient.verifyCloudClient();
    }

    /**
     * Only "CreatedAt" and "ModifiedAt" are translated, by calling the client's public no-argument
     * getCreatedAtDBFieldName or getModifiedAtDBFieldName. Any other name, such as "Title", comes
     * back unchanged. If the client lacks the method or the call fails, the trace is printed and
     * the local name is returned.
     */
    public String getSysFieldNameByLocalName(String localFieldName) {

        String strRes = localFieldName;

        try{
            if( localFieldName.compareTo("CreatedAt") == 0) {
                Method mtd = cloudClient.getClass().getMethod("getCreatedAtDBFieldName");
                if(mtd != null)
                    strRes =  (String)mtd.invoke(cloudClient);
            }else if(localFieldName.compareTo("ModifiedAt") == 0) {
                Method mtd = cloudClient.getClass().getMethod("getModifiedAtDBFieldName");
                if(mtd != null)
                    strRes =  (String)mtd.invoke(cloudClient);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return strRes;
    }

    public Collection getRecordsForTypeName(String name, Calendar timeStamp) throws SynchronizationException {
        // An unknown class name returns null rather than throwing.
        try {
            return getRecordsForType(Class.forName(name), timeStamp);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The records of the type, as getRecordsForTypeName gives them; also for a class that
     * Class.forName can't find, such as one generated in its own class loader.
     */
    @SuppressWarnings("unchecked")
    public Collection getRecordsForType(Class type, Calendar timeStamp) throws SynchronizationException {
        String modifiedAtFieldName =  getSysFieldNameByLocalName("ModifiedAt");

        LinkedHashMap<String, SortOrder> sortDescriptors = new LinkedHashMap<String, SortOrder>(1);
        // Results are sorted by modification time, oldest first, so the last record carries the
        // newest timestamp.
        sortDescriptors.put(modifiedAtFieldName, SortOrder.Asc);

        // With a timestamp, only records modified strictly after it are fetched; with null, all
        // records are fetched.
        if(timeStamp != null){
            // The timestamp is formatted by the client's delegate so that the predicate's value
            // uses the same text form as the server field.
            ComparisonPredicate predicate = new ComparisonPredicate(modifiedAtFieldName,
                    getCloudSysEntityClass().formatValueAsString(timeStamp),
                    new GreaterThan());

            // -1 for limit and offset asks for no paging, and true includes the creation-time
            // field.
            return cloudDataProvider.fetchObjects(type, predicate,
                                                    sortDescriptors, null, -1, -1,  true);
        }
        else{
            return cloudDataProvider.fetchObjects(type, null,
                                                    sortDescriptors, null, -1, -1,  true);
        }
    }

    public boolean insertRecords(Collection records, Class theType) throws SynchronizationException {

        CloudCompositeEntity tmp;

        ArrayList<CloudCompositeEntity> arrToInsert = new ArrayList(records.size());

        for(Object item : records){
            // The class is passed as the user object here, and the next line replaces it with the
            // record.
            tmp = new CloudCompositeEntity(getCloudSysEntityClass(), theType, null);
            tmp.userEntity = item;

            arrToInsert.add(tmp);
        }

        // insertObjects hands back the same collection it was given, so the result is true for any
        // non-empty input that does not throw. An empty records collection gives false.
        return !(cloudDataProvider.insertObjects(arrToInsert, theType).isEmpty());
    }

    /**
     * Records and predicates are paired by position: the n-th record is updated where the n-th
     * predicate matches. predicates must hold at least as many entries as records. The returned
     * list holds the entities whose update reported no change, and an empty list means every
     * update applied.
     */
    public ArrayList<CloudCompositeEntity> modifyRecords(Collection             records,
                                    Collection<Predicate> predicates, Class theType) throws SynchronizationException{

        Iterator<Predicate> predIterator =  predicates.iterator();

        ArrayList<CloudCompositeEntity> failedEntities = new ArrayList();

        boolean currentResult;

        CloudCompositeEntity compositeEntity;

        for(Object entity : records){
            compositeEntity = new CloudCompositeEntity(getCloudSysEntityClass(), entity, null);

            currentResult = cloudDataProvider.updateData(predIterator.next(), compositeEntity, theType);

            if (!currentResult)
                failedEntities.add(compositeEntity);
        }

        return failedEntities;
    }

    public boolean deleteRecords(Class theType, Predicate predicate) throws SynchronizationException {
        int retValue = 0;

        retValue = cloudDataProvider.deleteObjects(predicate, theType);

        // True when the provider reports a nonzero deleted count.
        return (retValue != 0);

    }

    public Collection getAllPartialObjectsOfType(Class objectType, String[] fieldsSubset,
                             Predicate filterPredicate, LinkedHashMap<String, SortOrder> sortDescriptors)
            throws SynchronizationException {

        // fieldsSubset limits the fetched fields, and properties missing from the response keep
        // the values a new instance starts with.
        return cloudDataProvider.fetchObjects(objectType, filterPredicate,
                                              sortDescriptors, fieldsSubset, -1, -1, true);

    }

    private CloudEntityDelegate getCloudSysEntityClass(){
        return cloudClient.getCloudSysEntityClass();
    }

}
