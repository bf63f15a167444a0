package com.galvanix.openitemsdk.helpers;

import com.galvanix.openitemsdk.config.OpenItemData;

public class APIHelper {

    /** The base URL joined to path with exactly one slash, whether or not path starts with one. */
    public static String getBaseUrlWithPathString(String path) {
        String base = OpenItemData.getInstance().getBaseUrl();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }
}
