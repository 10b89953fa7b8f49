/*
 * Turns a bean's own fields into a field-name-to-text map by reflection; a bean with name "a" and
 * count 3 gives {name=a, count=3}.
 */
package com.tradplus.ads.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class JSONHelper {
    /** A bean's set fields, by field name, as text. */
    public static Map<String, String> beanToMap(Object bean) {
        Map<String, String> map = new HashMap<>();
        for (Field field : bean.getClass().getDeclaredFields()) {
            // Static and synthetic fields are skipped, and superclass fields are never listed.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                // Null fields are left out.
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return map;
    }
}
