/*
 * One main-screen tab pairing a label with an int icon.
 */
package com.welletra.queueup.module.main.entity;

public class MainTab {
    public MainTab(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String name;
    public int icon;
}
