/*
 * Splits each backend operation into two halves. One method builds an HttpRequest for a fetch,
 * insert, update, delete or count, and a matching method turns the HttpResponse into an
 * ObjectsRequestResult or ScalarRequestResult. CloudDataProvider calls the builder, executes the
 * request itself and passes the response to the interpreter, so an implementation only describes
 * requests and never sends them. An implementation also supplies the entity delegate that handles
 * system fields and value text.
 */
package com.fenrato.widget.datasync.cloud;

import com.fenrato.widget.datasync.dataengine.SortOrder;
import com.fenrato.widget.datasync.infrastructure.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public interface CloudClient {

    public String getName();

    public void setName(String strName);

    /**
     * CloudDataProvider casts the returned request to HttpUriRequest before executing it, so an
     * implementation has to return one. The shown callers pass -1 for both fetchLimit and
     * fetchOffset.
     */
    public HttpRequest getFetchRequestForObjects(Class objectType,
                                                Predicate recordsPredicate, LinkedHashMap<String,
                                                SortOrder> sortDescriptors,
                                                String[] subsetOfFields, int fetchLimit,
                                                int fetchOffset, boolean includeCreatedAtField);

    /**
     * Each map in the result becomes one entity in fetchObjects, keyed by server field name.
     */
    public ObjectsRequestResult interpretFetchResponse(HttpResponse response, Class objectType)
                                                                    throws SynchronizationException;

    public HttpRequest getInsertDataRequestWithJSONPayload(ArrayList<HashMap<String,
                                                                String>> payload, Class objectType)
                                                                    throws SynchronizationException;

    public HttpRequest getUpdateDataRequestWithJSONPayload(Predicate predicate, HashMap<String,
                                                                String> payload, Class objectType)
                                                                    throws SynchronizationException;

    /**
     * updateData treats the update as applied only when resultObject is a nonzero Integer.
     */
    public ScalarRequestResult interpretUpdateDataRequestResponse(HttpResponse response,
                                                     Class objectType) throws SynchronizationException;

    public ScalarRequestResult interpretInsertDataRequestResponse(HttpResponse response,
                                                     Class objectType) throws SynchronizationException;

    public HttpRequest getDeleteDataRequestWithPredicate(Predicate predicate,
                                                                    Class objectType);

    /**
     * deleteObjects unboxes resultObject as an Integer, so the result has to carry one.
     */
    public ScalarRequestResult interpretDeleteDataRequestResponse(HttpResponse response,
                                                     Class objectType) throws SynchronizationException;

    public HttpRequest getCountRequestForObjects(Class objectType, Predicate predicate);

    public ScalarRequestResult interpretCountRequest(HttpResponse response,
                                                     Class objectType) throws SynchronizationException;

    /**
     * Called once for every fetched record and for every record CloudDataContext inserts or
     * modifies.
     */
    public CloudEntityDelegate getCloudSysEntityClass();

    public boolean verifyCloudClient();
}
