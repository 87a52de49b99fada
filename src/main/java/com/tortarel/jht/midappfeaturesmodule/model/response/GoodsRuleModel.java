/*
 * Six boolean goods rules, covering gift button, bin, supplier and price visibility plus purchaser
 * price updates, all false until set.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

public class GoodsRuleModel {
    /**
     * 是否显示赠品按钮
     */
    public boolean isShowGiftBtn;
    public boolean showBin;
    public boolean showSupplier;
    /**
     * 价格是否展示给采购人员
     */
    public boolean showPrice;
    /**
     *更新采购人员的供货商和报价
     */
    public boolean updatePurchaserSupplierPrice;
    public boolean purchaserShowSalePrice;


}
