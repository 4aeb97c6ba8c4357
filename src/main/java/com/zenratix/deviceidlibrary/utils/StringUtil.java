/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.zenratix.deviceidlibrary.utils;

public class StringUtil {
    public static boolean isBlank(String value) {
        return value == null || value.trim().equals("");
    }
}
