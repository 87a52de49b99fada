/*
 * Extends SkuInfo with a merchant code, a pack size and the highest quantity allowed for a
 * purchase return.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

public class SkuInfoForPurchaseBackModel extends SkuInfo {
    public String sku_sn;// 商家编码
    public int sub_pack_qty;// 箱规
    public int maxQty;// 最高可退货数量
}
