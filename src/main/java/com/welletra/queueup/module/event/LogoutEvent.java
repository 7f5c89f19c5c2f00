/*
 * Marker event with no fields; its type alone carries the message.
 */
package com.welletra.queueup.module.event;

/**
 * Logout event.
 */
public class LogoutEvent {

    public LogoutEvent() {
    }
}
