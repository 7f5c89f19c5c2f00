/*
 * Exception thrown when no network connection is available.
 */
package com.welletra.queueup.http.exception;

public class BlueNoNetException extends BlueException {

    public BlueNoNetException(String errorMsg) {
        super(errorMsg);
    }
}
