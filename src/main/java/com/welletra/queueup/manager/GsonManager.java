/*
 * Lazily creates one shared Gson; synchronized so concurrent first calls share it.
 */
package com.welletra.queueup.manager;

import com.google.gson.Gson;

public class GsonManager {
    private static Gson gsonInstance = null;

    public static synchronized Gson getInstance() {
        if (gsonInstance == null) {
            gsonInstance = new Gson();
        }
        return gsonInstance;
    }
}
