/*
 * Top-level result of the batch warehouse goods query: counts and total cost and sale amounts as
 * strings, plus the item list.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.util.ArrayList;

/**
 * QueryWmsCoSkusForManage(批量查询商品仓库货品信息)
 */
public class GoodsManagerModel {

    public String itemQty;
    public String itemCount;
    public String skuCount;
    public String iIdQtyCostAmount;//商品数量总成本
    public String iIdQtySaleAmount;//销售

    public ArrayList<GoodsManagerItemModel> itemList;
}
