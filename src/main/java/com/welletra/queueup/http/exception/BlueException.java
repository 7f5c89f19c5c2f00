package com.welletra.queueup.http.exception;

import java.io.IOException;

/**
 * Base of the errors the interceptors throw. An IOException, so OkHttp hands it to the subscriber's
 * onError; the error code says what went wrong and the message is shown to the user.
 */
public class BlueException extends IOException {

    private String mErrorCode;

    public BlueException(String errorMsg) {
        super(errorMsg);
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
