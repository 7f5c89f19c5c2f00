/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.welletra.queueup.module.event;

public class BackBaseTableEvent {
    public BackBaseTableEvent() {

    }
}
