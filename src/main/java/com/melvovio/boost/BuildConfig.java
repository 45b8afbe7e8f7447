package com.melvovio.boost;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.melvovio.boost";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "CH_Production";
    public static final int VERSION_CODE = 148;
    public static final String VERSION_NAME = "2.1.97";
    public static final String SERVER = "https://server.example";
    public static final String SERVER_FULL = "https://server.example/api/";
    public static final boolean COMPLETELY_LOG_OUT_ON_TOKEN_EXPIRED = false;
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String FIREBASE_TOPIC = "_server.example";
    public static final boolean MULTISIGNATURE_FEATURE = true;
}
