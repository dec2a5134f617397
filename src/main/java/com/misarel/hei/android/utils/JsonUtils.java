/*
 * Wraps one shared Gson instance for turning objects into JSON and back. Also builds a sorted
 * key=value string from an org.json object for signing.
 */
package com.misarel.hei.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * Parsing into List<Object> leaves Gson to choose element types, so JSON numbers come back as
     * Double and JSON objects as maps.
     */
    public static List<Object> jsonToList(String json) {
        return gson.fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
    }

    /**
     * JSON对象转为签名用的参数串：键按字典序升序，"key=value" 以 "&" 连接，值不做编码。
     * 例：{"b":"2","a":"1"} -> "a=1&b=2"
     */
    public static String stringJson(JSONObject json) {
        if (json == null) {
            return "";
        }
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        // Sorting uses natural String order, which compares UTF-16 code units, so uppercase keys
        // come before lowercase ones.
        java.util.Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // opt returns the raw value. A nested object or array is appended as its JSON text,
            // and a JSON null is appended as "null".
            sb.append(key).append("=").append(json.opt(key));
        }
        return sb.toString();
    }
}
