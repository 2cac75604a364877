/*
 * Single-method callback that hands one asynchronously fetched object of type T back to its
 * caller.
 */
package com.welrera.pablo.pasos.logica.callbacks;

public interface GetCallBack<T> {
    void execute(T object);
}
