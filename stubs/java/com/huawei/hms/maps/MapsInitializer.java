package com.huawei.hms.maps;

import android.content.Context;

/**
 * Stand-in for HMS Maps (served only by Huawei's repository): keeps the API key it is given.
 */
public final class MapsInitializer {

    private static String sApiKey;

    public static void initialize(Context context) {
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }
}
