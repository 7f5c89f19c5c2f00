package com.welletra.queueup.utils;

import com.welletra.queueup.base.MyApplication;

/**
 * Tells small screens (smallest width under 480dp), which use the *_mini layouts and sizes.
 */
public class MainScreenManager {
    private static class staticClassLazy {
        private static MainScreenManager single = new MainScreenManager();
    }
    public static MainScreenManager getInstance() {
        return staticClassLazy.single;
    }
    private MainScreenManager(){}

    public boolean isMinScreen() {
        return MyApplication.getInstants().getResources().getConfiguration().smallestScreenWidthDp < 480;
    }
}
