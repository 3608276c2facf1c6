/*
 * Caches, per entity class, which properties can be synced and which server field each one maps
 * to. Properties are found by pairing declared get and set methods. Server names come from an
 * optional public static getPropertiesMapping method on the class, falling back to the property
 * names. The shared instance is built eagerly, and propertyInfosForClass registers a class the
 * first time it is asked for.
 */
package com.fenrato.widget.datasync.cloud;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CloudEntityMapper {

    private static CloudEntityMapper ourInstance = new CloudEntityMapper();

    /**
     * Keyed by simple class name, so two classes with the same simple name in different packages
     * share one entry.
     */
    private HashMap<String, HashMap<String, CloudEntityPropertyInfo>> _classInfoMap;

    public static CloudEntityMapper getInstance() {
        return ourInstance;
    }

    private CloudEntityMapper() {
        _classInfoMap = new HashMap();
    }

    @SuppressWarnings("unchecked")
    public void registerEntityClass(Class entityClass, HashMap<String, String> mapping) {
        String entityName = entityClass.getSimpleName();

        HashMap<String, CloudEntityPropertyInfo> value = _classInfoMap.get(entityName);

        if(null == value) {
            HashMap<String, CloudEntityPropertyInfo> fieldsMap =
                    new HashMap<String, CloudEntityPropertyInfo>();

            HashMap<String, Class> properties = getEntityProperties(entityClass);

            Set<String> propNames = properties.keySet();
            String strServerSideName;

            for(String propertyName : propNames){

                // With no mapping, the server name equals the property name. With a mapping, a
                // property the mapping lacks gets a null server name.
                strServerSideName = (null == mapping) ? propertyName : mapping.get(propertyName);

                fieldsMap.put(propertyName,
                              new CloudEntityPropertyInfo(strServerSideName,
                                                          properties.get(propertyName),
                                                          propertyName));
            }

            _classInfoMap.put(entityName, fieldsMap);
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, CloudEntityPropertyInfo> propertyInfosForClass(Class entityClass) {
        String entityName = entityClass.getSimpleName();

        HashMap<String, CloudEntityPropertyInfo> retVal = _classInfoMap.get(entityName);

        if(null == retVal) {

            Method theMethod = null;

            Method[] methods = entityClass.getMethods();

            for (Method m : methods){
                if (m.getName().compareTo("getPropertiesMapping") == 0) {
                    theMethod = m;
                    break;
                }
            }

            HashMap<String, String> propertyNamesMapping = null;

            if (null != theMethod) {
                try {
                    propertyNamesMapping = (HashMap<String, String>)theMethod.invoke(null, null);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            registerEntityClass(entityClass, propertyNamesMapping);
            retVal = _classInfoMap.get(entityName);

            return retVal;
        }

        return retVal;
    }

    /**
     * Looks only at methods declared on the class itself, not inherited ones. A name becomes a
     * property when one get and one set method share it; for example, getTitle and setTitle yield
     * "Title". The type comes from whichever of the pair is seen second: the getter's return type
     * or the setter's first parameter type. A getter without a matching setter, or a setter
     * without a matching getter, is left out.
     */
    public HashMap<String, Class> getEntityProperties(Class entityType) {

        Method[] methods = entityType.getDeclaredMethods();

        HashMap<String, Class> result = new HashMap();

        // A property is recorded once both its getter and its setter have been seen.
        HashSet<String> namesSet = new HashSet<String>();

        String methodName;
        String actualName;

        for (Method m : methods){
            methodName = m.getName();
            if(methodName.startsWith("get")){
                actualName = methodName.substring(3);

                if(namesSet.contains(actualName)){
                    result.put(actualName, m.getReturnType());
                    namesSet.remove(actualName);
                }
                else{
                    namesSet.add(actualName);
                }

            }
            if(methodName.startsWith("set")){
                actualName = methodName.substring(3);

                if(namesSet.contains(actualName)){
                    result.put(actualName, m.getParameterTypes()[0]);
                    namesSet.remove(actualName);
                }
                else{
                    namesSet.add(actualName);
                }

            }
        }

        return result;
    }
}
