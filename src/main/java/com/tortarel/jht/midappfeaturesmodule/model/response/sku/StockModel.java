/*
 * Describes one warehouse's stock for a SKU, as held in SkuModel.qtyMp. It picks which quantity to
 * show from its own showStockType label.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.io.Serializable;

public class StockModel implements Serializable, Cloneable {

    public String skuId;
    public String whId = "1";
    public String qty;
    public String propertiesValue;
    public String wmsCoName;
    public String wmsCoId;
    public String showStockType;    //仓库库存类型
    public String stockQty;
    public String saleQty;
    public String usableQty;
    public String lockOrderable;

    /**
     * The actual-stock label returns qty, not stockQty. Any other or null label falls back to
     * stockQty.
     */
    public String getStockQty(){
        if ("实际库存".equals(showStockType)) {
            return qty;
        }else if ("可售库存".equals(showStockType)){
            return saleQty;
        }else if ("公有库存".equals(showStockType)){
            return lockOrderable;
        }

        return stockQty;
    }
    /**
     * The class implements Cloneable, so super.clone cannot throw here. The copy is shallow.
     */
    @Override
    public StockModel clone() {
        try {
            return (StockModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
