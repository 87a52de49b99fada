package com.tortarel.jht.midappfeaturesmodule.model.response.purchase;

/**
 * Pairs a purchaser SKU with the supplier SKU it is bound to.
 */
public class PurchaseBindSkuModel {

    public String purchaserSkuId;//	采购方SkuId
    public String purchaserSkuName;//	采购方SKU名称
    public String purchaserSkuPValue;//	采购方SKU商品尺码
    public String purchaserSkuPic;//	String	采购方SKU图片
    public String purchaserIId;//	String	采购方款式编码
    public String supplierIId;//	String	供应商款式编码
    public String supplierSkuPic;//	String	供应商SKU图片
    public String supplierSkuId;//	供应商SkuId
    public String supplierSkuName;//	供应商SKU名称
    public String supplierSkuPValue;//	String	供应商SKU商品尺码

}
