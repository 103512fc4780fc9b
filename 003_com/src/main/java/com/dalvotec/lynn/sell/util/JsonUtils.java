/*
 * Converts between JSON text and org.json objects with lenient defaults instead of exceptions.
 * parseJsonObject first checks that the string is brace-wrapped and then parses it. The typed
 * getters return a fixed fallback when the object is null, the key is missing or the value cannot
 * be converted. mapToJsonString builds object text by hand from a Map, and readResponseBody turns
 * an OkHttp Response body into a string. The short public methods at the end forward unchanged to
 * these methods.
 */
package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final public class JsonUtils {

    /**
     * 转对象Object
     *
     * @param jsonString json字符串
     * @return 是Object字符串转为Object, 否转为null
     */
    public static JSONObject parseJsonObject(String jsonString) {
        // Stays null when the brace check fails or parsing throws, so callers get null rather than
        // an exception.
        JSONObject jsonObject = null;

        if (isJsonObjectString(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * 转为String
     *
     * @param jsonObject json对象
     * @param key 键名
     * @return json对象中的指定键名对应的值
     */
    public static String getStringValue(JSONObject jsonObject, String key) {
        // Returns "" for a null object, a missing key or a failed conversion, so an empty result
        // cannot tell these apart from a stored empty string.
        String value = "";

        if (jsonObject != null) {
            if (jsonObject.has(key)) {
                try {
                    value = jsonObject.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    /**
     * 转为Int
     *
     * @param jsonObject json对象
     * @param key 键名
     * @return json对象中的指定键名对应的值
     */
    public static int getIntValue(JSONObject jsonObject, String key) {
        // The fallback is -1, so a stored value of -1 looks the same as a missing key or a value
        // that is not a number.
        int value = -1;

        if (jsonObject != null) {
            if (jsonObject.has(key)) {
                try {
                    value = jsonObject.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    /**
     * 转为Float
     *
     * @param jsonObject json对象
     * @param key 键名
     * @return json对象中的指定键名对应的值
     */
    public static float getFloatValue(JSONObject jsonObject, String key) {
        // The fallback is 0.0f. getDouble's result is narrowed to float, so very precise values
        // lose digits.
        float value = 0.0f;

        if (jsonObject != null) {
            if (jsonObject.has(key)) {
                try {
                    value = (float) jsonObject.getDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    /**
     * 转为Double
     * @param jsonObject json对象
     * @param key 键名
     * @return json对象中的指定键名对应的值
     */
    private static double getDoubleValue(JSONObject jsonObject, String key) {
        // Unlike the public getters, this one and getBooleanValue also give their fallback for a
        // null key.
        double value = 0.0f;

        if (jsonObject != null && key != null) {
            if (jsonObject.has(key)) {
                try {
                    value = (float) jsonObject.getDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    /**
     * 转为布尔
     *
     * @param jsonObject json对象
     * @param key 键名
     * @return json对象中的指定键名对应的值
     */
    private static boolean getBooleanValue(JSONObject jsonObject, String key) {
        // Returns false when the key is missing or the value is not a boolean, the same as for a
        // stored false.
        boolean value = false;

        if (jsonObject != null && key != null) {
            if (jsonObject.has(key)) {
                try {
                    value = jsonObject.getBoolean(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return value;
    }

    /**
     * Map转JSON字符串
     * @param map 数据集合
     * @return JSON字符串
     */
    public static String mapToJsonString(Map map) {
        // Entries are written in the map's iteration order. For example, a LinkedHashMap holding
        // a="x" and n=2 gives {"a":"x","n":2}.
        String jsonData = "";

        if (map != null) {
            String jsonStringBase = "{";
            Set s1 = map.entrySet();
            Iterator iter = s1.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String keyStr = (String) entry.getKey();
                Object value = entry.getValue();
                // After the opening brace the length is 1, so a comma goes in only once at least
                // one entry has been written.
                if (jsonStringBase.length() > 1) {
                    jsonStringBase += ",";
                }

                // Keys and string values are quoted with JSON escapes. A key that is not a String
                // throws ClassCastException.
                jsonStringBase += JSONObject.quote(keyStr) + ":";

                if (value instanceof String) {
                    jsonStringBase += JSONObject.quote(String.valueOf(value));
                } else {
                    // Values that are not strings go through String.valueOf, so numbers and
                    // booleans appear bare, null becomes null, and a List or Map appears as its
                    // toString text.
                    jsonStringBase += String.valueOf(value);
                }
            }
            jsonStringBase += "}";

            return jsonStringBase;
        }

        // A null map gives "", not "{}". An empty map gives "{}".
        return jsonData;
    }

    /**
     * 判断字符串是否是JSONObject字符串
     *
     * @param jsonString 字符串
     * @return  是json字符串为true, 否false
     */
    public static boolean isJsonObjectString(String jsonString) {
        // Only the first and last characters are checked, so "{x}" passes here and then fails to
        // parse, which makes parseJsonObject return null.
        if (jsonString != null && jsonString.startsWith("{") && jsonString.endsWith("}")) {
            return true;
        }

        return false;
    }

    /**
     * 读取响应的body
     * @param response 服务器响应
     * @return 响应的body
     */
    public static String readResponseBody(Response response) {
        String responseBody = "";

        if (response == null) {
            // A null response gives "" without reading anything.
            return responseBody;
        }

        try {
            responseBody = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Because the return sits in finally, any exception from body() or string() is
            // discarded, and the method returns "" unless string() completed.
            return responseBody;
        }
    }

    // Names used by the other parts' callers
    public static JSONObject parseObject(String content) {
        // Passes the string on unchanged, so null and non-object strings give null here as well.
        return parseJsonObject(content);
    }

    public static JSONObject parseJson(String content) {
        return parseJsonObject(content);
    }

    public static String getString(JSONObject jsonObject, String key) {
        return getStringValue(jsonObject, key);
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return getIntValue(jsonObject, key);
    }

    public static float getFloat(JSONObject jsonObject, String key) {
        return getFloatValue(jsonObject, key);
    }

    /**
     * Both map aliases forward to mapToJsonString, so a null map gives "" through either name.
     */
    public static String toJsonString(Map params) {
        return mapToJsonString(params);
    }

    public static String mapToJson(Map params) {
        return mapToJsonString(params);
    }

    public static boolean isJsonObject(String json) {
        return isJsonObjectString(json);
    }

    public static String readBody(Response response) {
        return readResponseBody(response);
    }
}
