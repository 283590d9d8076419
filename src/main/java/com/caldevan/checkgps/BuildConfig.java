package com.caldevan.checkgps;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.caldevan.checkgps";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.0.9";
    public static final int VERSION_CODE = 35;
}
