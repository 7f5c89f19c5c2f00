/*
 * Shows a short toast with the application context, running it on the main thread whether or not
 * the caller is there.
 */
package com.welletra.queueup.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welletra.queueup.base.MyApplication;

/**
 * Short toasts from any thread: calls off the main thread are posted to it.
 */
public class MyToast {
    /**
     * Bound to the main looper at class load, so work posted from any thread runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void makeText(int resId) {
        makeText(StringUtil.getString(resId));
    }

    public static void makeText(final String text) {
        // A background thread without a looper gets null here and so takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getInstants(), text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstants(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
