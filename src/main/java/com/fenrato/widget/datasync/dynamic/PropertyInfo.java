/*
 * Holds one named property of a schema type: an optional description and a TypeInfo, read from the
 * property's JSON object or built from a Java class.
 */
package com.fenrato.widget.datasync.dynamic;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyInfo {
    private String propertyName;
    private String description;
    private TypeInfo propertyType;

    public PropertyInfo(String name, JSONObject property) {
        propertyName = name;
        initFromJson(property);
    }

    public PropertyInfo(String name, Class type) {
        propertyName = name;
        // The class's simple name becomes the type name, so String, Integer and Boolean later
        // resolve through TypeInfo's case-insensitive primitive names.
        propertyType = new TypeInfo(type.getSimpleName(), new HashMap<String, Class>());
    }

    public String propertyName() {
        return propertyName;
    }

    public String description() {
        return description;
    }

    public TypeInfo propertyType() {
        return propertyType;
    }

    private void initFromJson(JSONObject propertyJson) {
        try {
            if (propertyJson.has("description")) {
                description = propertyJson.getString("description");
            }
            if (propertyJson.has("type")) {
                // Passing the property name as the parent token lets a nested "object" type be
                // named after this property.
                propertyType = new TypeInfo(propertyName, propertyJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
