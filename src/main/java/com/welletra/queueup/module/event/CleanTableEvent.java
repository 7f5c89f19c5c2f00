package com.welletra.queueup.module.event;

/**
 * A table was cleared; data is its name.
 */
public class CleanTableEvent {

    private String data;

    public CleanTableEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
