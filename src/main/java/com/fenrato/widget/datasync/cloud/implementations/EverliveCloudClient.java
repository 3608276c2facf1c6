/*
 * Builds HTTP requests for a cloud data backend and turns its JSON responses into the sync
 * engine's result objects. Each request targets baseUri/versionToken/apiKey/<table>, where
 * TableNamesMapper supplies the table name for the entity class, and each one carries the API key
 * in an Authorization header. Query options travel in headers: a predicate tree becomes a JSON
 * filter string, sort descriptors and field lists become JSON objects, and paging becomes skip and
 * take counts. Each get...Request method pairs with an interpret... method that reads the whole
 * body as text, parses it as a JSON object and takes its "Result" member.
 */
package com.fenrato.widget.datasync.cloud.implementations;

import com.fenrato.widget.datasync.cloud.CloudClient;
import com.fenrato.widget.datasync.cloud.CloudEntityDelegate;
import com.fenrato.widget.datasync.cloud.ObjectsRequestResult;
import com.fenrato.widget.datasync.cloud.ScalarRequestResult;
import com.fenrato.widget.datasync.cloud.SynchronizationException;
import com.fenrato.widget.datasync.dataengine.SortOrder;
import com.fenrato.widget.datasync.infrastructure.ComparisonOperator;
import com.fenrato.widget.datasync.infrastructure.ComparisonPredicate;
import com.fenrato.widget.datasync.infrastructure.CompoundOperator;
import com.fenrato.widget.datasync.infrastructure.CompoundPredicate;
import com.fenrato.widget.datasync.infrastructure.Predicate;
import com.fenrato.widget.datasync.infrastructure.operators.And;
import com.fenrato.widget.datasync.infrastructure.operators.Equal;
import com.fenrato.widget.datasync.infrastructure.operators.GreaterThan;
import com.fenrato.widget.datasync.infrastructure.operators.GreaterThanEqualTo;
import com.fenrato.widget.datasync.infrastructure.operators.In;
import com.fenrato.widget.datasync.infrastructure.operators.LessThan;
import com.fenrato.widget.datasync.infrastructure.operators.LessThanEqualTo;
import com.fenrato.widget.datasync.infrastructure.operators.NotEqual;
import com.fenrato.widget.datasync.infrastructure.operators.Or;
import com.fenrato.widget.datasync.syncengine.TableNamesMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverliveCloudClient implements CloudClient {

	/**
	 * Stays null until setName is called, because the constructor leaves it unset.
	 */
	private String clientName;
	private String versionToken;
	private String apiKey;
	private String baseUri;

	/**
	 * Header names under which the backend reads query options; their values are JSON text or
	 * decimal counts.
	 */
	private static final String FILTER_HEADER = "X-Everlive-Filter";
	private static final String SORT_HEADER = "X-Everlive-Sort";
	private static final String FIELDS_HEADER = "X-Everlive-Fields";
	private static final String SKIP_HEADER = "X-Everlive-Skip";
	private static final String TAKE_HEADER = "X-Everlive-Take";

	/**
	 * The three values are not checked here; they are joined into every request URI by string
	 * concatenation, so a null one appears there as the text "null".
	 */
	public EverliveCloudClient(String baseUri, String versionToken,
			String apiKey) {
		super();
		this.baseUri = baseUri;
		this.versionToken = versionToken;
		this.apiKey = apiKey;
	}

	@Override
	public String getName() {
		return clientName;
	}

	@Override
	public void setName(String name) {
		clientName = name;
	}

	@Override
	public HttpRequest getFetchRequestForObjects(Class objectType,
			Predicate filter, LinkedHashMap<String, SortOrder> sortDescriptors,
			String[] fields, int fetchLimit, int fetchOffset,
			boolean includeCreatedAtField) {

		// With baseUri "base", versionToken "v1", apiKey "k" and table "Items", this gives
		// "base/v1/k/Items".
		URI uri = URI.create(composeBaseUriWithVersionAndApiKey() + "/"
				+ getBackendTableName(objectType));

		HttpGet getRequest = new HttpGet(uri);
		getRequest.addHeader("Authorization", apiKey);
		getRequest.setHeader("Content-type", "application/json");

		// Without a filter no filter header is sent, and the request addresses the whole table.
		if (filter != null) {
			getRequest.setHeader(FILTER_HEADER,
					getComparisonPredicateConstruct(filter));
		}

		// A null or empty array adds no fields header. The listed fields are included, with
		// CreatedAt when asked for.
		if (fields != null && fields.length > 0) {
			if (includeCreatedAtField) {
				// Copies into an array one element longer, so the caller's array is left
				// unchanged; {"Name", "Price"} becomes {"Name", "Price", "CreatedAt"}.
				fields = Arrays.copyOf(fields, fields.length + 1);
				fields[fields.length - 1] = getCreatedAtDBFieldName();
			}
			// Passing true marks an inclusion list, so each field maps to 1: {"Name" : 1, "Price"
			// : 1, "CreatedAt" : 1}.
			getRequest.setHeader(FIELDS_HEADER, prepareSubsetOfFields(fields,
					true));
		}
		if (sortDescriptors != null) {
			getRequest.setHeader(SORT_HEADER, getSortExpression(sortDescriptors));
		}
		// -1 is the value for "not set"; any other number, including 0, is sent as it is, so
		// fetchOffset 20 with fetchLimit 10 gives skip 20 and take 10.
		if (fetchOffset != -1) {
			getRequest.setHeader(SKIP_HEADER, String.valueOf(fetchOffset));
		}
		if (fetchLimit != -1) {
			getRequest.setHeader(TAKE_HEADER, String.valueOf(fetchLimit));
		}

		return getRequest;
	}

	/**
	 * Expects a body of the form {"Result": [ {...}, {...} ]} and turns each array element into a
	 * map from property name to value text, keeping the array order. An empty array gives an empty
	 * list. I/O and JSON errors are both wrapped in SynchronizationException.
	 */
	@Override
	public ObjectsRequestResult interpretFetchResponse(HttpResponse response,
			Class type) throws SynchronizationException {

		BufferedReader reader = null;
		try {
			HttpEntity entity = response.getEntity();

			reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so a newline is added back to keep tokens from
				// adjacent lines apart in the parsed text.
				sb.append(line).append("\n");
			}

			/* convert the json To HashMap and return as ObjectRequestResult */
			try {

				JSONObject resultObject = new JSONObject(sb.toString());
				JSONArray array = resultObject.getJSONArray("Result");

				ArrayList<HashMap<String, String>> objectMaps = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < array.length(); i++) {

					// Put the json object property values into maps.
					HashMap<String, String> object = new HashMap<String, String>();

					JSONObject jsonObject = array.getJSONObject(i);
					Iterator keysIterator = jsonObject.keys();
					while (keysIterator.hasNext()) {
						String current = keysIterator.next().toString();
						// Each property of an element becomes one map entry, keyed by its JSON
						// name.
						object.put(current, jsonObject.getString(current));
					}
					objectMaps.add(object);
				}

				return new ObjectsRequestResult(objectMaps);
			} catch (JSONException e) {
				throw new SynchronizationException(e);
			}
		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

	}

	/**
	 * Builds a PUT to the entity's table. The filter goes in the same header that fetch and delete
	 * use. The body is one JSON object that holds every payload entry as a string value.
	 */
	@Override
	public HttpRequest getUpdateDataRequestWithJSONPayload(Predicate filter,
			HashMap<String, String> inputPayload, Class objectType)
			throws SynchronizationException {

		URI uri = URI.create(composeBaseUriWithVersionAndApiKey() + "/"
				+ getBackendTableName(objectType));

		HttpPut putRequest = new HttpPut(uri);
		putRequest.addHeader("Authorization", apiKey);
		putRequest.setHeader("Content-type", "application/json");

		if (filter != null) {
			putRequest.setHeader(FILTER_HEADER,
					getComparisonPredicateConstruct(filter));
		}

		StringEntity postEntity = null;

		try {
			JSONObject objectToUpdate = new JSONObject();
			for (String propKey : inputPayload.keySet()) {
				try {
					// A JSONException on one property is printed and that property is skipped, so
					// the other properties are still put in the body.
					objectToUpdate.put(propKey, inputPayload.get(propKey));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The body is encoded as UTF-8, so non-ASCII values keep their characters on the wire.
			postEntity = new StringEntity(objectToUpdate.toString(), "UTF-8");

		} catch (UnsupportedCharsetException e) {
			throw new SynchronizationException(e);
		}

		putRequest.setEntity(postEntity);

		return putRequest;
	}

	/**
	 * Returns the integer held in "Result" with no error. Any exception while parsing, including a
	 * missing or non-integer "Result", is wrapped in SynchronizationException.
	 */
	@Override
	public ScalarRequestResult interpretUpdateDataRequestResponse(
			HttpResponse response, Class type) throws SynchronizationException {

		BufferedReader reader = null;
		try {
			HttpEntity entity = response.getEntity();

			reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}

			try {
				JSONObject resultObject = new JSONObject(sb.toString());
				int jsonResult = resultObject.getInt("Result");
				return new ScalarRequestResult(jsonResult, null);

			} catch (Exception e) {
				throw new SynchronizationException(e);
			}

		} catch (IOException e) {
			throw new SynchronizationException(e);
		}
	}

	/**
	 * Builds a POST whose body is a JSON array with one object per payload map, in list order, so
	 * one request can create several records. An empty list sends [].
	 */
	@Override
	public HttpRequest getInsertDataRequestWithJSONPayload(
			ArrayList<HashMap<String, String>> inputPayload, Class objectType)
			throws SynchronizationException {

		URI uri = URI.create(composeBaseUriWithVersionAndApiKey() + "/"
				+ getBackendTableName(objectType));

		HttpPost postRequest = new HttpPost(uri);
		postRequest.addHeader("Authorization", apiKey);
		postRequest.setHeader("Content-type", "application/json");

		StringEntity postEntity = null;

		try {
			JSONArray insertableObjects = new JSONArray();

			for (HashMap<String, String> propertyMap : inputPayload) {
				JSONObject insertableObject = new JSONObject();
				for (String propKey : propertyMap.keySet()) {
					try {
						insertableObject.put(propKey,
								propertyMap.get(propKey));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				insertableObjects.put(insertableObject);
			}

			postEntity = new StringEntity(insertableObjects.toString(), "UTF-8");

		} catch (UnsupportedCharsetException e) {
			throw new SynchronizationException(e);
		}

		postRequest.setEntity(postEntity);

		return postRequest;
	}

	@Override
	public ScalarRequestResult interpretInsertDataRequestResponse(
			HttpResponse response, Class type) throws SynchronizationException {
		
		BufferedReader reader = null;
		try {
			HttpEntity entity = response.getEntity();

			reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}

			try {
				JSONObject resultObject = new JSONObject(sb.toString());
				JSONArray jsonResult = resultObject.getJSONArray("Result");

				// Every element of "Result" must have both "Id" and "CreatedAt". The first element
				// that lacks either one returns the whole array with an Error instead of throwing,
				// so callers must check the error. For [{Id, CreatedAt}, {Id}], the method returns
				// at index 1.
				for (int i = 0; i < jsonResult.length(); i++) {
					JSONObject createdObjectInfo = jsonResult
							.getJSONObject(i);
					if (!createdObjectInfo.has("Id")
							|| !createdObjectInfo.has("CreatedAt")) {
						return new ScalarRequestResult(jsonResult,
								new Error(
										"Some or all items were not successfully created."));
					}
				}

				// Reached when every element is complete, or when the array is empty.
				return new ScalarRequestResult(jsonResult, null);

			} catch (Exception e) {
				throw new SynchronizationException(e);
			}

		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

	}

	/**
	 * Builds a DELETE for the entity's table. The optional filter uses the same JSON filter header
	 * as fetches, and the request has no body.
	 */
	@Override
	public HttpRequest getDeleteDataRequestWithPredicate(Predicate filter,
			Class objectType) {

		URI uri = URI.create(composeBaseUriWithVersionAndApiKey() + "/"
				+ getBackendTableName(objectType));

		HttpDelete deleteRequest = new HttpDelete(uri);
		deleteRequest.addHeader("Authorization", apiKey);
		deleteRequest.setHeader("Content-type", "application/json");

		if (filter != null) {
			deleteRequest.setHeader(FILTER_HEADER,
					getComparisonPredicateConstruct(filter));
		}

		return deleteRequest;
	}

	@Override
	public ScalarRequestResult interpretDeleteDataRequestResponse(
			HttpResponse response, Class type) throws SynchronizationException {

		BufferedReader reader = null;
		try {
			HttpEntity entity = response.getEntity();

			reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
		} catch (IOException e) {
			throw new SynchronizationException(e);
		}

		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}

			try {
				JSONObject jsonResult = new JSONObject(sb.toString());
				// The integer in "Result" is returned as the scalar, with no error.
				return new ScalarRequestResult(jsonResult.getInt("Result"), null);

			} catch (JSONException e) {
				throw new SynchronizationException(e);
			}

		} catch (IOException e) {
			throw new SynchronizationException(e);
		}
	}

	@Override
	public HttpRequest getCountRequestForObjects(Class objectType,
			Predicate predicate) {
		// The "/_count" suffix is added to the table path, for example "base/v1/k/Items/_count";
		// the optional predicate is sent in the same filter header.
		URI uri = URI.create(composeBaseUriWithVersionAndApiKey() + "/"
				+ getBackendTableName(objectType) + "/_count");

		HttpGet getRequest = new HttpGet(uri);
		getRequest.addHeader("Authorization", apiKey);
		getRequest.setHeader("Content-type", "application/json");

		if (predicate != null)
			getRequest.setHeader(FILTER_HEADER,
					getComparisonPredicateConstruct(predicate));

		return getRequest;
	}

	/**
	 * Unlike the other readers, a failure to open the body is only printed. In that case the
	 * reader stays null, the loop reads nothing, and parsing the empty text throws a
	 * JSONException, which is then wrapped. The reader is closed in finally, and an error on close
	 * is also wrapped.
	 */
	@Override
	public ScalarRequestResult interpretCountRequest(HttpResponse response,
			Class type) throws SynchronizationException {
		HttpEntity entity = response.getEntity();

		int result = -1;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(
					new InputStreamReader(entity.getContent()));
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader != null ? reader.readLine() : null) != null) {
				sb.append(line).append("\n");
			}

			JSONObject resultObject = new JSONObject(sb.toString());
			result = resultObject.getInt("Result");

		} catch (IOException e) {
			throw new SynchronizationException(e);
		} catch (JSONException e) {
			throw new SynchronizationException(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				throw new SynchronizationException(e);
			}
		}

		return new ScalarRequestResult(result, null);
	}

	@Override
	public CloudEntityDelegate getCloudSysEntityClass() {
		// Each call returns a new entity delegate that handles the backend's system fields and
		// date text.
		return new EverliveEntity();
	}

	/**
	 * The backend's name of the creation time field; CloudDataContext asks for it by reflection.
	 */
	public String getCreatedAtDBFieldName() {
		return "CreatedAt";
	}

	/**
	 * The backend's name of the modification time field; CloudDataContext asks for it by
	 * reflection.
	 */
	public String getModifiedAtDBFieldName() {
		return "ModifiedAt";
	}

	@Override
	public boolean verifyCloudClient() {
		return true;
	}

	/**
	 * Renders a predicate tree as a JSON filter string by recursion. A compound node becomes
	 * {"$and" : [left, right]} or {"$or" : [...]}, and a leaf becomes {field : value} or {field :{
	 * "$op" : value}}, with the value quoted as text. Anything that is not a CompoundPredicate is
	 * cast to ComparisonPredicate. For example, And(Price > 5, Name == A) gives {"$and" :
	 * [{"Price":{ "$gt" : "5"}}, {"Name" : "A"}]}.
	 */
	private String getComparisonPredicateConstruct(Predicate filter) {

		if (filter instanceof CompoundPredicate) {
			CompoundPredicate typedPredicate = (CompoundPredicate) filter;

			String operator = null;
			CompoundOperator oType = typedPredicate.operator();

			if (oType instanceof And)
				operator = "$and";
			else if (oType instanceof Or)
				operator = "$or";

			return "{\"" + operator
					+ "\" : ["
					+ getComparisonPredicateConstruct(typedPredicate
							.getPredicate1())
					+ ", "
					+ getComparisonPredicateConstruct(typedPredicate
							.getPredicate2()) + "]}";

		} else {

			ComparisonPredicate typedPredicate = (ComparisonPredicate) filter;

			ComparisonOperator oType = typedPredicate.operator();

			if (oType instanceof Equal)
				return "{\"" + typedPredicate.getExpression1() + "\""
						+ " : " + "\"" + typedPredicate.getExpression2() + "\""
						+ "}";
			else if (oType instanceof NotEqual)
				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$ne\" :" + "\""
						+ typedPredicate.getExpression2() + "\"" + "}}";
			else if (oType instanceof GreaterThan) {

				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$gt\" : " + "\""
						+ typedPredicate.getExpression2() + "\"" + "}}";
			} else if (oType instanceof GreaterThanEqualTo) {

				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$gte\" : " + "\""
						+ typedPredicate.getExpression2() + "\"" + "}}";
			} else if (oType instanceof LessThan)
				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$lt\" : " + "\""
						+ typedPredicate.getExpression2() + "\"" + "}}";
			else if (oType instanceof LessThanEqualTo)
				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$lte\" : " + "\""
						+ typedPredicate.getExpression2() + "\"" + "}}";
			else if (oType instanceof In) {

				StringBuilder valuesString = new StringBuilder();
				valuesString.append("[");

				@SuppressWarnings("unchecked")
				Iterable<String> values = (Iterable<String>) typedPredicate
						.getExpression2();

				for (String value : values) {
					valuesString.append("\"" + value + "\", ");
				}

				// Drop the trailing comma after the last value.
				for (int i = valuesString.length() - 1; i > -1; i--) {

					char c = valuesString.charAt(i);

					if (c == ',') {
						valuesString.replace(i, i + 1, "");
						break;
					}
				}

				valuesString.append("]");

				return "{\"" + typedPredicate.getExpression1()
						+ "\"" + ":{ \"$in\" : "
						+ valuesString.toString() + "}}";
			}

			return null;
		}
	}

	/**
	 * The backend table name comes from the shared TableNamesMapper instance, so every request for
	 * one class uses the same table.
	 */
	private String getBackendTableName(Class forType) {
		return TableNamesMapper.getInstance().getBackendTableNameForEntity(
				forType);
	}

	/**
	 * Follows the LinkedHashMap's insertion order, so the first entry is the primary sort key. Asc
	 * maps to 1 and any other order maps to -1: {Name: Asc, Price: Desc} gives {"Name" : 1,
	 * "Price" : -1}. An empty map gives {}.
	 */
	private String getSortExpression(
			LinkedHashMap<String, SortOrder> sortDescriptors) {

		StringBuilder result = new StringBuilder();

		result.append('{');

		Set<String> keySet = sortDescriptors.keySet();

		Object[] keys = keySet.toArray();

		for (int i = 0; i < keys.length; i++) {

			String key = (String) keys[i];
			SortOrder sortMode = sortDescriptors.get(key);

			result.append("\"" + key + "\"");
			result.append(" : ");
			result.append(sortMode == SortOrder.Asc ? 1 : -1);

			if (i + 1 < keys.length) {
				result.append(", ");
			}
		}

		result.append('}');

		return result.toString();
	}

	/**
	 * inclusionMode gives every field 1 (include) or 0 (exclude); the one call in this class
	 * passes true.
	 */
	private String prepareSubsetOfFields(String[] fields, boolean inclusionMode) {

		StringBuilder result = new StringBuilder();

		result.append('{');

		for (int i = 0; i < fields.length; i++) {

			String field = fields[i];

			result.append("\"" + field + "\"");
			result.append(" : ");
			result.append(inclusionMode ? 1 : 0);

			if (i + 1 < fields.length) {
				result.append(", ");
			}
		}

		result.append('}');

		return result.toString();
	}

	/**
	 * @return the versionToken
	 */
	public String getVersionToken() {
		return versionToken;
	}

	/**
	 * @param versionToken
	 *            the versionToken to set
	 */
	public void setVersionToken(String versionToken) {
		this.versionToken = versionToken;
	}

	/**
	 * @return the apiKey
	 */
	public String getApiKey() {
		return apiKey;
	}

	/**
	 * @param apiKey
	 *            the apiKey to set
	 */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * @return the baseUri
	 */
	public String getBaseUri() {
		return baseUri;
	}

	/**
	 * @param baseUri
	 *            the baseUri to set
	 */
	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Joins the three connection values with slashes and no trailing slash, and each caller
	 * appends "/" and the table name. The values are read anew on every call, so setter changes
	 * affect only requests built after them.
	 */
	private String composeBaseUriWithVersionAndApiKey() {
		return baseUri + "/" + versionToken + "/" + apiKey;
	}

}
