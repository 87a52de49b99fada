/*
 * Carries one SKU line of an order: identifiers, display data, price, quantity and amount figures,
 * box counts, a remark and promotion info. Prices, quantities and amounts are all kept as strings,
 * so callers parse them before doing arithmetic. fixedPrice starts as an empty string while
 * fixedPriceDesc starts null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.io.Serializable;

public class SkuItems  implements Serializable {
    // 商品细码
    public String skuId;
    // 编码
    public String iId;
    public String shopIId;
    public String shopSkuId;
    //名称
    public String name;
    // 图片
    public String pic;
    // 属性值
    public String propertiesValue;
    // 单价
    public String price;
    // 成交价
    public String checkedPrice;
    public String oiId;
    // 数量
    public String qty;
    // 已确认数量
    public String checkedQty;
    // 吊牌价
    public String basePrice;
    // 成交金额
    public String amount;
    public String cusPrice;

    // 每箱
    public String perCarton;

    // 每盒
    public String perUnit;

    // 订单备注
    public String remark;

    // 当前商品是否为Gift赠品
    public boolean isGift = false;
    /**
     * 是否有变价促销活动
     */
    public String fixedPrice="";
    /**
     * 促销描述
     */
    public String fixedPriceDesc;
}
