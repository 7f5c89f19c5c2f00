/*
 * Reports whether the device has an active, connected network, asking the system connectivity
 * service through the application context.
 */
package com.welletra.queueup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welletra.queueup.base.MyApplication;

public class NetUtils {
    public static boolean isNetConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstants()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
