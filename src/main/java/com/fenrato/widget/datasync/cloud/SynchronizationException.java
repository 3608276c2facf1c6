package com.fenrato.widget.datasync.cloud;

/**
 * printStackTrace prints the wrapped exception's trace, not this exception's own.
 */
public class SynchronizationException extends Exception{

    private Exception nativeException;

    public SynchronizationException(Exception nativeException){
        this.nativeException = nativeException;
    }

    @Override
    public void printStackTrace(){
        this.nativeException.printStackTrace();
    }

}
