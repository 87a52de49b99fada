/*
 * Serializable sales report: overall totals with a list of product rows, plus nested style and SKU
 * report types in which each style holds its SKU entries. All amounts, ratios and quantities are
 * strings, so callers must parse them before doing arithmetic. Every nested type is Serializable
 * as well, which Java serialization of the whole object needs.
 */
package com.tortarel.juhuotong.speed.model.sku;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsSaleReportModel implements Serializable{
    public String sale_amount;
    public String profit_amount;
    public String profit_ratio;
    public String sale_qty;
    public List<ProductModel> rows;

    /**
     * Per-style summary with supplier, picture, totals and prices; its skus list starts null
     * because nothing initializes it.
     */
    public static class KuanSaleReportModel implements Serializable{
        /** 款编码*/
        public String i_id;
        /** 供应商ID*/
        public String  supplier_id;
         /** 供应商*/
        public String supplier_name;

         /** 图片地址*/
        public String pic;
        public String sale_amount;
        public String profit_ratio;
        public String sale_qty;
        public String profit_amount;

        /** 销售价*/
        public String sale_price;
        /** 进货价*/
        public String cost_price;

        /**
         * Defaults to empty rather than null, as in the SKU entry.
         */
        public String order_able = "";
        public ArrayList<SkuSaleReportModel> skus;
    }


    /**
     * Per-SKU entry held in a style's skus list; it has the same figures as the style level but no
     * prices.
     */
    public static class SkuSaleReportModel implements Serializable{
        /** 款编码*/
        public String i_id;
        /** sku编码*/
        public String sku_id;
        /** sku销售规格*/
        public String properties_value;
        /**销售数量*/
        public String sale_qty;
        /**销售金额*/
        public String sale_amount;
        public String profit_amount;
        public String profit_ratio;

        public String order_able = "";

        /**  图片地址*/
        public String pic;
    }
}
