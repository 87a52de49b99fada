/*
 * Extends SkuCheckModel with one string field, enableOrderStock, which holds a sellable quantity.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;

public class SkuOverStockModel extends SkuCheckModel {
    public String enableOrderStock;//最大可售数量,销售时 0可以出库
}
