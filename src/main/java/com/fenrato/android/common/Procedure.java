package com.fenrato.android.common;

/**
 * An action on one argument, such as the callback that receives an asynchronous result.
 */
public interface Procedure<T> {
    void apply(T argument);
}
