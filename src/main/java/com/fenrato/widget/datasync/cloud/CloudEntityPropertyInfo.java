/*
 * Holds one synced property's local name, type and server field name, and reads or writes that
 * property on an object by reflection.
 */
package com.fenrato.widget.datasync.cloud;

import java.lang.reflect.Method;

class CloudEntityPropertyInfo {

    public String correspondingServerFieldName;

    public Class propertyType;

    public String propertyName;

    public CloudEntityPropertyInfo(String serverSideFieldname, Class propertyType, String propertyName) {

        this.correspondingServerFieldName = serverSideFieldname;
        this.propertyType = propertyType;
        this.propertyName = propertyName;
    }

    /**
     * Looks up a method named "get" plus the property name declared on the object's own class, and
     * wraps any lookup or invocation failure in SynchronizationException.
     */
    public Object getPropertyValueFromObject(Object source) throws SynchronizationException {
        try{

            Method propertyGetter = source.getClass().getDeclaredMethod("get"
                    + this.propertyName);
            return propertyGetter.invoke(source);

        }catch(Exception ex) {

            throw new SynchronizationException(ex);
        }
    }

    public void setPropertyOnObject(Object target, Object value) throws SynchronizationException {
        try{

            // The setter must take exactly propertyType, so a value parsed to another type fails
            // at invoke and is rethrown as SynchronizationException.
            Method propertySetter = target.getClass().getDeclaredMethod("set"
                    +this.propertyName, this.propertyType);
            propertySetter.invoke(target, value);

        }catch(Exception ex){
            throw new SynchronizationException(ex);
        }
    }
}
