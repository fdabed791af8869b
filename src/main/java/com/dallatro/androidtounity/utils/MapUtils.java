package com.dallatro.androidtounity.utils;

import java.util.Map;

public class MapUtils {

    /**
     * Puts the pair unless the map is null or the key is empty. Returns whether it was put.
     */
    public static boolean putMapNotEmptyKey(Map<String, String> map, String key, String value) {
        if (map == null || StringUtils.isEmpty(key)) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    public static boolean putMapObjectNotEmptyKey(Map<String, Object> map, String key, Object value) {
        if (map == null || StringUtils.isEmpty(key)) {
            return false;
        }
        map.put(key, value);
        return true;
    }
}
