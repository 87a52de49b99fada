/*
 * Shares one default-configured Gson, built once when the class loads.
 */
package com.tortarel.common_http.util.tools;

import com.google.gson.Gson;

/**
 * 共用的 Gson
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
