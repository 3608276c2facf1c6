/*
 * Carries out each cloud operation in three steps: it asks the CloudClient for an HttpRequest,
 * executes that request with a new Apache DefaultHttpClient, and asks the CloudClient to interpret
 * the HttpResponse. Fetched record maps become CloudCompositeEntity objects wrapping new instances
 * of the requested class. Entities to insert or update are flattened into string maps first. IO
 * failures, and reflection failures while creating instances, are wrapped in
 * SynchronizationException.
 */
package com.fenrato.widget.datasync.cloud;

import com.fenrato.widget.datasync.dataengine.SortOrder;
import com.fenrato.widget.datasync.infrastructure.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("unchecked")
public class CloudDataProvider {

    private CloudClient cloudClient;

    public CloudDataProvider(CloudClient client){
        this.cloudClient = client;
    }

    @SuppressWarnings("unchecked")
    public Collection fetchObjects(Class objectType, Predicate recordsPredicate, LinkedHashMap<String,
            SortOrder> sortDescriptors, String[] subsetOfFields, int fetchLimit, int fetchOffset,
                                                                boolean includeCreatedAtField) throws SynchronizationException {

        HttpRequest request = cloudClient.getFetchRequestForObjects(objectType, recordsPredicate,
                sortDescriptors, subsetOfFields, fetchLimit, fetchOffset, includeCreatedAtField);

        // A new client is created for each call and is neither reused nor shut down here.
        HttpClient client = new DefaultHttpClient();

        try {
            // The cast requires the CloudClient to have built an HttpUriRequest.
            HttpResponse response = client.execute((HttpUriRequest)request);

            ObjectsRequestResult requestResult = cloudClient.interpretFetchResponse(response, objectType);

            Collection<CloudCompositeEntity> result = new ArrayList<CloudCompositeEntity>(requestResult.objectMaps().size());

            CloudCompositeEntity compositeEntity;

            for (HashMap<String, String> objectMap : requestResult.objectMaps()) {
                // The delegate is requested again for each record, so each entity holds whatever
                // the client returns on that call.
                CloudEntityDelegate entityDelegate = cloudClient.getCloudSysEntityClass();
                // Needs an accessible no-argument constructor. Otherwise the reflection failure is
                // rethrown as SynchronizationException.
                Object userEntity = objectType.newInstance();
                compositeEntity =
                    new CloudCompositeEntity(entityDelegate, userEntity, null);

                compositeEntity.fillWithJSONData(objectMap);
                result.add(compositeEntity);
            }

            return result;

        } catch (IOException e) {
            throw new SynchronizationException(e);
        } catch (InstantiationException e) {
            throw new SynchronizationException(e);
        } catch (IllegalAccessException e) {
            throw new SynchronizationException(e);
        }
    }

    /**
     * Every object goes into a single request as a list of maps. The response's result value is
     * not read, and the input collection is returned as it was given.
     */
    public Collection insertObjects(Collection<CloudCompositeEntity> objects, Class theClass) throws SynchronizationException {
        ArrayList<HashMap<String, String>> inputPayload = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> objectMap;

        for (CloudCompositeEntity entity : objects){
            objectMap = entity.getValuesAsKVDictionary();

            inputPayload.add(objectMap);
        }

        HttpRequest request = cloudClient.getInsertDataRequestWithJSONPayload(inputPayload, theClass);

        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute((HttpUriRequest)request);

            ScalarRequestResult scalarResult = cloudClient.interpretInsertDataRequestResponse(response, theClass);
            // Only the error is checked. A non-null Error is wrapped in a plain Exception and then
            // in SynchronizationException.
            if(scalarResult.error() != null){
                throw new SynchronizationException(new Exception(scalarResult.error()));
            }

        } catch (IOException e) {
            throw new SynchronizationException(e);
        }

        return objects;
    }


    public int deleteObjects(Predicate filter, Class type) throws SynchronizationException {

        HttpRequest request = cloudClient.getDeleteDataRequestWithPredicate(filter, type);

        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute((HttpUriRequest)request);

            ScalarRequestResult result =  cloudClient.interpretDeleteDataRequestResponse(response, type);

            // resultObject has to be a non-null Integer holding the deleted count; it is unboxed
            // into the return value.
            return (Integer)result.resultObject();
        } catch (IOException e) {
            throw new SynchronizationException(e);
        }

    }

    public boolean updateData(Predicate filter, CloudCompositeEntity object, Class objectType) throws SynchronizationException {
        HashMap<String, String> objectMap = object.getValuesAsKVDictionary();

        HttpRequest request = cloudClient.getUpdateDataRequestWithJSONPayload(filter, objectMap, objectType);

        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute((HttpUriRequest)request);

            ScalarRequestResult result = cloudClient.interpretUpdateDataRequestResponse(response, objectType);

            // For example, Integer 1 gives true, while Integer 0, null or a Long gives false.
            return (result.resultObject() instanceof Integer) && (((Integer)result.resultObject()).intValue() != 0);
        } catch (IOException e) {
            throw new SynchronizationException(e);
        }
    }
}
