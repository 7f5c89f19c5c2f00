package com.welletra.queueup.module.event;

/**
 * A table was opened; data is its name.
 */
public class OpenTableEvent {

    private String data;

    public OpenTableEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
