package com.welletra.queueup.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil {
    /**
     * A copy of the map sorted by key (natural String order).
     */
    public static Map<String, String> sortHashMap(Map<String, String> map) {
        return new TreeMap<>(map);
    }
}
