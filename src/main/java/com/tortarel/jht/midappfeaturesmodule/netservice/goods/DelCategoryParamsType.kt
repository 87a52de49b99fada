package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

//额外的泛型类
class DelCategoryParamsType : RefParamsType<Any>() {}
