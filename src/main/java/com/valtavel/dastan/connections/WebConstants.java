/*
 * Shared request keys and endpoint URLs. All fields are public static and not final, so any code
 * can reassign them at runtime, and later readers will see the new value.
 */
package com.valtavel.dastan.connections;

public class WebConstants {

    public static String URL_TAGS = "";
    public static String URL_SESSIONS = "";

    public static String KEY_URL = "url";
    public static String KEY_PACKAGE_NAME = "pakageName";
    public static String KEY_LAST_ID = "lastId";
    public static String KEY_TAG_ID = "tagId";
    public static String KEY_COUNT = "count";

    public static String KEY_SELF = "self";
    public static boolean SELF_DEFAULT = false;
}
