package com.solrebex.digitalkey;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.solrebex.digitalkey";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prodNokey";
    public static final String FLAVOR_prod = "prod";
    public static final String FLAVOR_key = "nokey";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Fields from build type: release
    public static final String ASSABLOY_LOCK_SERVICE_CODE = "1";
}
