package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsProductionBatchModel
import java.util.ArrayList

//额外的泛型类
class GetBatchPageListParamsType : RefParamsType<ArrayList<GoodsProductionBatchModel>>() {}
