package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodCategoryModel
import java.util.ArrayList

//额外的泛型类
class GetCategoriesParamsType : RefParamsType<ArrayList<GoodCategoryModel>>() {}
