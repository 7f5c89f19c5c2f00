/*
 * Request exception that can carry any tag object, set after construction.
 */
package com.welletra.queueup.http.exception;

public class BlueOtherException extends BlueException{

    private Object mTag;

    public BlueOtherException(String message) {
        super(message);
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object mTag) {
        this.mTag = mTag;
    }
}
