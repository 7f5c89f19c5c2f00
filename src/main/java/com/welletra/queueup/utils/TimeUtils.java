package com.welletra.queueup.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String getTimeMillisecond() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public static String stampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
