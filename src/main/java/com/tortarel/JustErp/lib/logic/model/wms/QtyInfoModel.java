/*
 * Holds quantity figures for an item as strings: total count, pack counts, SKU counts inside and
 * outside packs, bin id and batch type. Only toString has logic, and it builds a readable summary
 * for logging.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

/**
 * 商品数量信息
 */
public class QtyInfoModel {
    public String bin_id;
    public String packActivated;//箱规商品服务是否开通
    public String qty; //1, 总箱数
    public String totalPackQty; //19, 总箱数
    public String totalPackSkuQty; //19, 箱码中的Sku数量
    public String totalUnPackSkuQty; //6, 总散码Sku数量
    public String pacType; //1物理则，-1逻辑批

    public QtyInfoModel() {

    }

    @Override
    public String toString() {
        // The summary leaves out bin_id and pacType, so those two never show in this text.
        return "QtyInfoModel{" + "packActivated='" + packActivated +
                '\'' + ", qty='" + qty + '\'' + ", totalPackQty='" + totalPackQty +
                '\'' + ", totalPackSkuQty='" + totalPackSkuQty + '\'' +
                ", totalUnPackSkuQty='" + totalUnPackSkuQty + '\'' + '}';
    }
}
