package com.dallatro.androidtounity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson conversions.
 */
public class GsonUitl {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Parses a JSON array into a list of cls. Returns null when the text is not such an array.
     */
    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
