/*
 * Pairs a user object with the delegate for the backend's system fields, and converts that pair to
 * and from a flat map of server field names to string values. CloudEntityMapper finds the
 * properties and their server names by reflection on the user object's class, and the delegate
 * parses or formats each value.
 */
package com.fenrato.widget.datasync.cloud;

import java.util.HashMap;
import java.util.Set;

public class CloudCompositeEntity {

    public CloudEntityDelegate cloudSysEntity;

    public Object userEntity;

    public Object syncEntity;

    public CloudCompositeEntity(CloudEntityDelegate sysObj, Object userObj, Object syncObj){
        cloudSysEntity = sysObj;
        userEntity = userObj;
        syncEntity = syncObj;
    }

    /**
     * A property is skipped, keeping its current value, when its server key is absent or the
     * delegate parses its text to null. The method returns true whenever it does not throw.
     */
    public boolean fillWithJSONData(HashMap<String, String> data) throws SynchronizationException {
        //set system fields
        cloudSysEntity.setFieldsWithResult(data);

        //set dynamic properties
        HashMap<String, CloudEntityPropertyInfo> propsMap = CloudEntityMapper
                .getInstance().propertyInfosForClass(userEntity.getClass());

        Set<String> keys = (Set<String>)propsMap.keySet();
        for(String propName : keys){
            CloudEntityPropertyInfo propInfo = propsMap.get(propName);
            String strServerSideName = propInfo.correspondingServerFieldName;

            String propValue = data.get(strServerSideName);
            if (propValue == null)
                continue;

            Object targetValue = cloudSysEntity.parseStringToValue(propInfo.propertyType, propValue);
            if (targetValue != null)
                propInfo.setPropertyOnObject(userEntity, targetValue);
        }
        return true;
    }

    public HashMap<String, String> getValuesAsKVDictionary() throws SynchronizationException {

        HashMap<String, String> retDict = new HashMap<String, String>();

        // System fields are written first, so a mapped property with the same server name
        // overwrites one of them.
        cloudSysEntity.insertFieldsDataToDictionary(retDict);

        HashMap<String, CloudEntityPropertyInfo> mappedProperties
                           = CloudEntityMapper.getInstance().propertyInfosForClass(userEntity.getClass());
        for(String key : mappedProperties.keySet()) {
            CloudEntityPropertyInfo info = mappedProperties.get(key);

            String strServerSideName = mappedProperties.get(key).correspondingServerFieldName;

            Object val = info.getPropertyValueFromObject(userEntity);
            // Every mapped property is written, including those whose getter returns null;
            // formatValueAsString decides the text for null.
            retDict.put(strServerSideName, cloudSysEntity.formatValueAsString(val));
        }

        return retDict;
    }
}
