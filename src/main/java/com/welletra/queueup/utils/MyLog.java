package com.welletra.queueup.utils;

import android.util.Log;

/**
 * Info logging, one tag per area of the app.
 */
public class MyLog {
    public static void iModule(String msg) {
        Log.i("QueueUp-Module", msg);
    }

    public static void iHttp(String msg) {
        Log.i("QueueUp-Http", msg);
    }

    public static void iPrint(String msg) {
        Log.i("QueueUp-Print", msg);
    }

    public static void iCustom(String tag, String msg) {
        Log.i(tag, msg);
    }
}
