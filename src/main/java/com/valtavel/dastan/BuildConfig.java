package com.valtavel.dastan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.imanloo.cookingbook";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String FLAVOR = "ashpazbashi";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "9";
}
