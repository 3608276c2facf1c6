/*
 * Describes a type, parsed from a JSON-schema-like object or built from a map of property names to
 * classes, with its properties as PropertyInfo entries. getType turns the description into a Java
 * class. The primitive names string, integer, number and boolean map to boxed classes directly,
 * and any other named type is looked up in a TypeStructureGeneratorContext, which generates it on
 * first use. Nested "object" types without a title take the capitalized name of the property that
 * holds them.
 */
package com.fenrato.widget.datasync.dynamic;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeInfo {
    private String typeName;
    private String description;
    private ArrayList<PropertyInfo> properties;
    private Class<?> type;
    /**
     * Name of the enclosing property, read only to name a nested object type; it stays null for
     * the single-argument JSON constructor.
     */
    private String parentTokenName = null;

    public TypeInfo(JSONObject info) {
        this(null, info);
    }

    public TypeInfo(String typeName, HashMap<String, Class> properties) {
        this.properties = new ArrayList<PropertyInfo>();
        this.typeName = typeName;
        initFromHashMap(properties);
    }

    public TypeInfo(String parentTokenName, JSONObject info) {
        this.parentTokenName = parentTokenName;
        properties = new ArrayList<PropertyInfo>();
        initFromJson(info);
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<PropertyInfo> properties() {
        return properties;
    }

    /**
     * The result is also kept in the type field. A null typeName gives null. On a cache miss the
     * context registers this type, which generates its class, and is then asked again; if
     * registration did not cache a class, the result is still null.
     */
    public Class getType(TypeStructureGeneratorContext context) throws IOException, PackageManager.NameNotFoundException, ClassNotFoundException {
        type = getKnownType();
        if (type == null && typeName != null) {
            type = context.getClassForTypeInfo(this);
            if (type == null) {
                context.registerClassForTypeInfo(this);
                type = context.getClassForTypeInfo(this);
            }
        }
        return type;
    }

    /**
     * Matching ignores case, so "Number" gives Float and "INTEGER" gives Integer; "object",
     * "array" and any other name give null.
     */
    protected Class<?> getKnownType() {
        if (typeName == null) {
            return null;
        } else if (typeName.compareToIgnoreCase("string")  == 0 ) {
            return String.class;
        } else if (typeName.compareToIgnoreCase("integer") == 0) {
            return Integer.class;
        } else if (typeName.compareToIgnoreCase("number") == 0) {
            return Float.class;
        } else if (typeName.compareToIgnoreCase("boolean") == 0) {
            return Boolean.class;
        } else {
            return null;
        }
    }

    /**
     * Tests the same four names as getKnownType, for any given name instead of this type's own.
     */
    protected boolean isKnownType(String name) {
        if (name == null) {
            return false;
        } else if (name.compareToIgnoreCase("string")  == 0 ) {
            return true;
        } else if (name.compareToIgnoreCase("integer") == 0) {
            return true;
        } else if (name.compareToIgnoreCase("number") == 0) {
            return true;
        } else if (name.compareToIgnoreCase("boolean") == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Properties are added in the map's key iteration order.
     */
    private void initFromHashMap(HashMap<String, Class> properties) {
        for (String key : properties.keySet()) {
            Class propertyType = properties.get(key);
            PropertyInfo propertyInfo = new PropertyInfo(key, propertyType);
            this.properties.add(propertyInfo);
        }
    }

    private void initFromJson(JSONObject info) {
        try {
            // A title takes precedence over type. For example, {"title":"Address","type":"object"}
            // is named Address, while {"type":"object"} under the property "address" is named
            // "Address". {"type":"array"} leaves typeName null, so getType returns null and the
            // generator leaves that property out.
            if (info.has("title")) {
                typeName = info.getString("title");
            } else if (info.has("type")) {
                typeName = info.getString("type");
                if (!isKnownType(typeName)) {
                    if (typeName.compareToIgnoreCase("object") == 0 ) {
                        // we have nested object, get the parent name
                        typeName = DynamicHelpers.capitalizeFirstChar(parentTokenName);
                    } else {
                        typeName = null;
                    }
                }
            }
            if (info.has("description")) {
                description = info.getString("description");
            }
            if (info.has("properties")) {
                // A "properties" value that is not an object, such as an array, is ignored.
                Object properties = info.get("properties");
                if (properties instanceof  JSONObject) {
                    JSONObject typedProps = (JSONObject)properties;
                    JSONArray names = typedProps.names();
                    for(int i = 0; i < names.length(); i++) {
                        String identifier = names.getString(i);
                        // Each value must itself be a JSON object; otherwise the JSONException
                        // ends the loop, and later properties are not added.
                        this.properties.add(new PropertyInfo(identifier, typedProps.getJSONObject((String)names.get(i))));
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error, fields read before it keep their values and the rest stay at their
            // defaults.
            e.printStackTrace();
        }
    }

}
