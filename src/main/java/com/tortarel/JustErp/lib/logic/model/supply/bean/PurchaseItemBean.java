package com.tortarel.JustErp.lib.logic.model.supply.bean;

/**
 * One purchase line. Money fields are mixed: some are int, some are strings, and last_price is a
 * double.
 */
public class PurchaseItemBean {
    public String name;// 商品名
    public String pic;// 商品pic
    public String i_id;// 商品编码
    public String properties_value;// 商品sku
    public String sku_id;// skuId
    /**
     * Kept as an int, so fractional values are cut off or fail to bind; the currency_ fields are
     * strings instead.
     */
    public int amount;// 总金额
    public int sale_amount;// 销售金额
    public int qty;// 总数量
    public String unit;// 单位
    public int cost_price;// 成本价
    public String currency_price;//原币成本价
    public String currency_code;// 原币币别
    public String currency_amount;// 原币金额
    public String price_rate;// 原币汇率
    public int price;// 采购价
    public String seller_price;//供应商采购价 无操作权限的实时采购价
    public String plan_arrive_date;// 预计到货时间
    public int co_id;// 仓库SId
    /**
     * Here po_id is an int, but in PurchaseBean it is a String.
     */
    public int po_id;
    public int poi_id;//采购订单itemId
    public String sku_code;// 商家编码
    public String delivery_date;// 交货时间
    public String remark;//	入库单行备注
    public int sale_price;// 销售价
    public String mo_id;// 生产订单号
    public String io_type; //model=1时,返回仓库盘点的盘点方式,1-固定 2-移动
    public int supplier_id;
    public String outer_pack_id;//外包装单号
    public String plan_qty;//供应商申请，退货申请数量
    public String plan_arrive_qty;//供应商计划到货数量
    public String declare_amount;//已申报金额
    public int in_qty;//入库数量
    public int skubin_pack_qty;//在途箱数
    public int ioQty;//盘点数量
    public double last_price;//历史采购价
}
