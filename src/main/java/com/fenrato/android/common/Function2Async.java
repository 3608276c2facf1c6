package com.fenrato.android.common;

/**
 * A function of two arguments whose result is handed to the callback, now or later.
 */
public interface Function2Async<T1, T2, R> {
    void apply(T1 argument1, T2 argument2, Procedure<R> callback);
}
