package com.welletra.queueup.module.event;

/**
 * Asks the page with this index (see BackLastType) to step back or refresh.
 */
public class BackLastTableEvent {

    private int type;

    public BackLastTableEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
