/*
 * Callback that reports whether an add request succeeded, along with a url string.
 */
package com.welrera.pablo.pasos.logica.callbacks;

public interface PostCallBack {
    void execute(boolean added, String url);
}
