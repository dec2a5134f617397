package com.misarel.hei.android.okhttp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters or headers as string pairs, kept sorted by key. A later add of the same key
 * replaces the earlier value.
 */
public class Parameter extends TreeMap<String, String> {

    public Parameter add(String key, String value) {
        put(key, value);
        return this;
    }

    /**
     * All entries as one JSON object of string values (a null value leaves its key out).
     */
    public JSONObject toParameterJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // keys are never null in this map
            }
        }
        return json;
    }
}
