package com.welletra.queueup.module.service;

/**
 * Called by LineUpService on each timer tick.
 */
public interface OnTimerServiceListener {
    void heartbeat();
}
