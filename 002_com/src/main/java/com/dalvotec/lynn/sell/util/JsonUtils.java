package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Returns null for null input, for text not wrapped in braces, or for text that fails to
     * parse.
     */
    public static JSONObject parseObject(String content) {
        JSONObject jsonObject = null;
        if (isJsonObject(content)) {
            try {
                jsonObject = new JSONObject(content);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Missing key or null object gives "", and getInt gives -1 in the same cases, so these
     * defaults cannot be told apart from real values.
     */
    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        }
        return value;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        int value = -1;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getInt(key);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        }
        return value;
    }

    public static float getFloat(JSONObject jsonObject, String key) {
        float value = 0.0F;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = (float) jsonObject.getDouble(key);
            } catch (JSONException json) {
                json.printStackTrace();
            }

        }
        return value;
    }

    private static double getDouble(JSONObject jsonObject, String key) {
        double value = 0.0D;
        if (jsonObject != null && key != null && jsonObject.has(key)) {
            try {
                // Casting to float first drops precision, for example 0.1 comes back as about
                // 0.10000000149.
                value = (float) jsonObject.getDouble(key);
            } catch (JSONException json) {
                json.printStackTrace();
            }

        }
        return value;
    }

    private static boolean getBoolean(JSONObject jsonObject, String key) {
        boolean value = false;
        if (jsonObject != null && key != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getBoolean(key);
            } catch (JSONException json) {
                json.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Nothing is escaped: keys or string values containing quotes or backslashes produce invalid
     * JSON, and a null map yields "".
     */
    public static String toJsonString(Map params) {
        String result = "";
        if (params != null) {
            String json = "{";

            String key;
            Object value;
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                key = (String) entry.getKey();
                value = entry.getValue();
                // A length above 1 means at least one pair has already been written, so a comma is
                // needed before the next.
                if (json.length() > 1) {
                    json = json + ",";
                }
                json = json + "\"" + key + "\":";
                if (value instanceof String) {
                    json = json + "\"" + value + "\"";
                } else {
                    json = json + value;
                }
            }
            result = json + "}";
        }
        return result;
    }

    /**
     * Only the first and last characters are checked, so "{x}" passes here and then fails in
     * parseObject.
     */
    public static boolean isJsonObject(String json) {
        return json != null && json.startsWith("{") && json.endsWith("}");
    }

    public static String readBody(Response response) {
        String body = "";
        if (response == null)
            return body;
        try {
            // string() consumes the body, so it can be read only once; any failure returns "".
            body = response.body().string();
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (Throwable ignored) {
        }
        return body;
    }
}
