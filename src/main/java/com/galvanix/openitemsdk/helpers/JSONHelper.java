package com.galvanix.openitemsdk.helpers;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * Reads values of the server's JSON records, and copies a record between its contract classes.
 */
public class JSONHelper {

    /** The value as text; "" when the key is missing or null. */
    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? "" : json.optString(key, "");
    }

    /** A server date ("/Date(ms)/" or a date text); null when the key is missing or null. */
    public static Date getDate(JSONObject json, String key) {
        String value = getString(json, key);
        return value.isEmpty() ? null : DateHelper.parseJSONDate(value);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optBoolean(key, defaultValue);
    }

    /** Copies each public field of source into target's public field of the same name and a fitting type. */
    public static void updateFrom(Object target, Object source) {
        for (Field from : source.getClass().getFields()) {
            if (Modifier.isStatic(from.getModifiers())) {
                continue;
            }
            try {
                Field to = target.getClass().getField(from.getName());
                if (!Modifier.isStatic(to.getModifiers()) && !Modifier.isFinal(to.getModifiers())
                        && wrap(to.getType()).isAssignableFrom(wrap(from.getType()))) {
                    Object value = from.get(source);
                    if (value != null || !to.getType().isPrimitive()) {
                        to.set(target, value);
                    }
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // No such field in target
            }
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        return type;
    }
}
