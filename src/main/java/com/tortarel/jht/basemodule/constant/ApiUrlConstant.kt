/*
 * Keeps the current base address of the older API, both in memory and in saved preferences, and
 * works out from it which gateway base to use for newer endpoints. The environment is chosen by
 * matching host markers in that address. getWangGuanUrl then prefixes a relative path with the
 * chosen gateway base through one of two getters, which currently match the same markers. There is
 * one instance, created by HOLDER the first time instance is read.
 */
package com.tortarel.jht.basemodule.constant

class ApiUrlConstant private constructor() {
    val WANG_GUAN_DEV: String = "https://dev-api.shopcloud-dev.example/"
    val WANG_GUAN_TEST: String = "https://test-api.tradehub.example/"
    val WANG_GUAN_PRE: String = "https://pre-api.shopcloud.example/"
    val WANG_GUAN_RELEASE: String = "https://api.shopcloud.example/"
    /**
     * 老版本接口服务地址
     */
    val OLD_API_RELEASE: String = "https://app1.shopcloud.example"
    val OLD_API_PRE: String = "https://pre-app.shopcloud.example"
    //测试环境
    val OLD_API_TEST: String = "https://demoapp.tradehub.example"
    //开发环境
    val OLD_API_DEV: String = "https://dev-j.shopcloud-dev.example"

    /**
     * Empty until it is loaded or set. apiUrl fills it from preferences when needed, and
     * updateApiUrl overwrites it.
     */
    private var oldApiUrl: String? = ""

    companion object {
        val instance: ApiUrlConstant
            @JvmStatic get() = HOLDER.INSTANCE
        private val WANG_GUAN_USER_CENTER_URL: String
            get() {
                var wangGuanBaseUrl = ""
                // Same host matching as WANG_GUAN_JHT_URL; both must change together to stay on
                // one environment.
                if (apiUrl.contains("j.tradehub.example") || apiUrl.contains("dev-j.shopcloud-dev.example") || apiUrl.contains(
                        "dev-api"
                    )
                ) {
                    wangGuanBaseUrl = instance.WANG_GUAN_DEV
                } else if (apiUrl.contains("demoapp.tradehub.example") || apiUrl.contains(
                        "test-api"
                    )
                ) {
                    wangGuanBaseUrl = instance.WANG_GUAN_TEST
                } else if (apiUrl.contains("pre-app.shopcloud.example") || apiUrl.contains("pre-api")) {
                    wangGuanBaseUrl = instance.WANG_GUAN_PRE
                } else {
                    wangGuanBaseUrl = instance.WANG_GUAN_RELEASE
                }
                return wangGuanBaseUrl
            }

        @JvmStatic
        val WANG_GUAN_JHT_URL: String
            get() {
                var wangGuanBaseUrl = ""
                // The checks run in order: dev, then test, then pre. An address that matches none
                // of the markers, including an empty one, falls through to the release base.
                if (apiUrl.contains("j.tradehub.example") || apiUrl.contains("dev-j.shopcloud-dev.example") || apiUrl.contains(
                        "dev-api"
                    )
                ) {
                    wangGuanBaseUrl = instance.WANG_GUAN_DEV
                } else if (apiUrl.contains("demoapp.tradehub.example") || apiUrl.contains("test-api")) {
                    wangGuanBaseUrl = instance.WANG_GUAN_TEST
                } else if (apiUrl.contains("pre-app.shopcloud.example") || apiUrl.contains("pre-api")) {
                    wangGuanBaseUrl = instance.WANG_GUAN_PRE
                } else {
                    wangGuanBaseUrl = instance.WANG_GUAN_RELEASE
                }
                return wangGuanBaseUrl
            }

        /**
         * Paths under webapi/jht/api gain a jht segment, so webapi/jht/api/x becomes the base plus
         * jht/webapi/jht/api/x, and the same path with a leading slash gives the same result.
         * Paths under erp/webapi keep their text, minus any leading slash. Every other path goes
         * to the user-center base with one leading slash removed.
         */
        fun getWangGuanUrl(afterUrl: String): String {
            var afterUrl = afterUrl
            //新版接口和暂时无法修改的接口
            if (afterUrl.startsWith("webapi/jht/api")) {
                afterUrl = "$WANG_GUAN_JHT_URL" + "jht/" + afterUrl
            } else if (afterUrl.startsWith("/webapi/jht/api")) {
                afterUrl = "$WANG_GUAN_JHT_URL" + "jht" + afterUrl
            } else if (afterUrl.startsWith("erp/webapi/")) {
                afterUrl = WANG_GUAN_JHT_URL + afterUrl
            } else if (afterUrl.startsWith("/erp/webapi/")) {
                afterUrl = WANG_GUAN_JHT_URL + afterUrl.substring(1)
            } else if (afterUrl.startsWith("/")) {
                //其他接口去掉开头的/后走用户中心地址
                afterUrl = WANG_GUAN_USER_CENTER_URL + afterUrl.substring(1)
            } else {
                afterUrl = WANG_GUAN_USER_CENTER_URL + afterUrl
            }
            return afterUrl
        }

        @JvmStatic
        fun updateApiUrl(url: String?) {
            // A null URL is stored as an empty string in both places, so the next read of apiUrl
            // reloads from preferences and gets that empty value.
            instance.oldApiUrl = url ?: ""
            PreferencesConstant.getInstance().test_ip = (url ?: "")
        }

        val apiUrl: String
            @JvmStatic
            get() {
                // Preferences are read only while the in-memory value is empty. After the first
                // non-empty load, later changes to preferences are not seen unless updateApiUrl is
                // called.
                if (instance.oldApiUrl!!.isEmpty()) {
                    instance.oldApiUrl = PreferencesConstant.getInstance().test_ip
                }
                return instance.oldApiUrl!!
            }
    }

    private object HOLDER {
        val INSTANCE: ApiUrlConstant = ApiUrlConstant()
    }
}
