/*
 * Maps each login authorization option to a numeric source and label.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

enum class LoginAuthorizationEnum(val source: Int, val des: String) {
    WECHAT(3,"微信"),
    DD(1,"钉钉"),
}
