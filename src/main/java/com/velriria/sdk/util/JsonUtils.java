/*
 * Wraps Gson for converting between objects and JSON, logging failures as warnings instead of
 * throwing them.
 */
package com.velriria.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        T obj = null;
        try {
            obj = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            Logger.logWarning(e.getLocalizedMessage());
        }
        return obj;
    }

    public static String toJson(Object json) {
        Gson gson = new Gson();
        String result = "";
        try {
            result = gson.toJson(json);
        } catch (Exception e) {
            Logger.logWarning(e.getLocalizedMessage());
        }
        return result;
    }
}
