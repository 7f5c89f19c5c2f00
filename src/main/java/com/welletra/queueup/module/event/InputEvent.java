package com.welletra.queueup.module.event;

/**
 * Digits typed on a keypad, posted when Enter is pressed.
 */
public class InputEvent {

    private String input;

    public InputEvent(String input) {
        this.input = input;
    }
}
