/*
 * Two JSON parameter kinds: NONE, marked as plain, and COMMON.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice

//JsonParams类型
enum class JsonParamsTypeEnum {
    NONE,//普通
    COMMON,
}
