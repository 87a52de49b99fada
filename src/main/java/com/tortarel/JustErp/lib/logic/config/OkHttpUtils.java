package com.tortarel.JustErp.lib.logic.config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient okClient;

    public static OkHttpClient getClient() {
        if (okClient == null) {
            synchronized (OkHttpUtils.class) {
                if (okClient == null) {
                    okClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(40, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();

                }
            }
        }
        return okClient;
    }
}
