/*
 * Holds the record maps parsed from a fetch response, one map of server field name to string value
 * per record, stored and returned as given.
 */
package com.fenrato.widget.datasync.cloud;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectsRequestResult {

    private ArrayList<HashMap<String, String>> objectsAsMaps;

    public ObjectsRequestResult(ArrayList<HashMap<String, String>> objectMaps) {
        objectsAsMaps = objectMaps;
    }

    public ArrayList<HashMap<String, String>> objectMaps() {
        return objectsAsMaps;
    }

}
