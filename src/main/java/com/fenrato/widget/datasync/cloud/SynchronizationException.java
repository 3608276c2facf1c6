package com.fenrato.widget.datasync.cloud;

/**
 * Carries the wrapped exception's message and cause. printStackTrace prints the wrapped
 * exception's trace, not this exception's own.
 */
public class SynchronizationException extends Exception{

    private Exception nativeException;

    public SynchronizationException(Exception nativeException){
        super(nativeException.getMessage(), nativeException);
        this.nativeException = nativeException;
    }

    @Override
    public void printStackTrace(){
        this.nativeException.printStackTrace();
    }

}
