/*
 * Converts config JSON into ConfigEntity records, and flattens string maps to one text form and
 * back. parseConfig reads the message JSON and toMap turns its "content" object into a map.
 * createConfig stores that map, encoded by mapToString, together with the group name and
 * timestamp, and stringToMap reverses the encoding.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.config.entity.ConfigEntity;
import com.alibaba.analytics.util.AnalyticsLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigUtils {

    static Map<String, String> toMap(JSONObject jsonObject) {
        // A JSONException stops the loop, so the map keeps only the keys read before it.
        Map<String, String> contentMap = new HashMap<String, String>();
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                if (key != null && value != null) {
                    contentMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentMap;
    }

    /**
     * Parses a message of the form {"content":{...},"t":timestamp}.
     */
    static ConfigEntity parseConfig(String key, String message) {
        JSONObject contentJObj = null;
        JSONObject jobj = null;
        // Stays 0 when "t" is missing or cannot be read as a long.
        long timestamp = 0L;

        try {
            jobj = new JSONObject(message);
        } catch (Exception e) {
            AnalyticsLogger.w("UTConfigUtils", e);
        }

        if (jobj != null) {
            try {
                contentJObj = jobj.getJSONObject("content");
            } catch (JSONException e) {
                AnalyticsLogger.w("UTConfigUtils", e);
            }

            if (jobj.has("t")) {
                try {
                    timestamp = jobj.getLong("t");
                } catch (JSONException e) {
                    AnalyticsLogger.w("UTConfigUtils", e);
                }
            }

            // Null is returned when the message is not JSON or has no "content" object; e.g.
            // {"content":{"a":"1"},"t":5} gives content a'1 and timestamp 5.
            if (contentJObj != null) {
                Map<String, String> contentMap = toMap(contentJObj);
                return createConfig(key, contentMap, timestamp);
            }
        }

        return null;
    }

    static ConfigEntity createConfig(String key, Map<String, String> contentMap, long timestamp) {
        ConfigEntity config =  new ConfigEntity();
        config.setContent(mapToString(contentMap));
        config.setGroupName(key);
        config.setTimestamp(timestamp);
        return config;
    }

    /**
     * Joins entries as key'value with ^ between them, e.g. {a=1, b=2} becomes a'1^b'2 or b'2^a'1,
     * since HashMap order is not fixed; a null value becomes an empty string.
     */
    private static String mapToString(Map<String, String> contentMap) {
        StringBuffer sb = new StringBuffer();

        Iterator<Map.Entry<String, String>> iterator = contentMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            sb.append(entry.getKey().toString());
            sb.append("'");

            if (entry.getValue() != null) {
                sb.append(entry.getValue().toString());
            } else {
                sb.append("");
            }
            sb.append(iterator.hasNext() ? "^" : "");
        }
        String ret = sb.toString();
        AnalyticsLogger.d("UTConfigUtils");
        return ret;
    }


    /**
     * Splits on ^ and then on ', so keys or values containing either character do not round-trip;
     * StringTokenizer drops empty tokens, so a' (empty value) maps a to null.
     */
    static Map<String, String> stringToMap(String s) {
        Map<String, String> map = new HashMap<String, String>();
        StringTokenizer token = new StringTokenizer(s, "^");
        while (token.hasMoreTokens()) {
            String nt = token.nextToken();
            StringTokenizer token2 = new StringTokenizer(nt, "'");
            String k = token2.nextToken();
            String v = null;
            if (token2.hasMoreTokens()) {
                v = token2.nextToken();
            }
            map.put(k, v);
        }
        return map;
    }


}
