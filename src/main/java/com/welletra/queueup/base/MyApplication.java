package com.welletra.queueup.base;

import android.app.Activity;
import android.app.Application;

import com.welletra.queueup.exception.AppException;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the live activities and the main screen's lifecycle state, and sends
 * uncaught exceptions to the server through AppException.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private List<Activity> activities = new ArrayList<>();

    /**
     * MainActivity's lifecycle step: 1 started, 2 resumed, 3 paused, 4 stopped, 5 destroyed.
     */
    private int state;

    public static MyApplication getInstants() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
