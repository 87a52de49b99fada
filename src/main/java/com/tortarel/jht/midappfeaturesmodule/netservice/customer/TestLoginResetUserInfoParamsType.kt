package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

//测试登录 重新获取用户信息接口
internal class TestLoginResetUserInfoParamsType : RefParamsType<Any>()
