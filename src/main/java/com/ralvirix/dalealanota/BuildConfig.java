package com.ralvirix.dalealanota;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralvirix.dalealanota";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "darlanota";
    public static final int VERSION_CODE = 205;
    public static final String VERSION_NAME = "2.05";
}
