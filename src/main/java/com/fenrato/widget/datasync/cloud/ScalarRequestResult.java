/*
 * Holds a single result value and a java.lang.Error from a scalar response; insertObjects throws
 * when the error is set.
 */
package com.fenrato.widget.datasync.cloud;

public class ScalarRequestResult {

    private Object resultObject;

    private Error error;

    public ScalarRequestResult(Object resultObject, Error exception){
        this.resultObject = resultObject;
        this.error = exception;
    }

    public Object resultObject(){
        return this.resultObject;
    }

    public Error error() {
        return this.error;
    }

}
