package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel
import java.util.ArrayList

//额外的泛型类
class GetItemLevelPricesParamsType : RefParamsType<ArrayList<LevelPriceSkuModel>>() {}
