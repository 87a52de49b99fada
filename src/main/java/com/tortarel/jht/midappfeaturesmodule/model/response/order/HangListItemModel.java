/*
 * Describes one suspended order in a list: its ids, warehouse codes and names, operator and time,
 * customer, quantity, amount and tax strings, and its SKU lines.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;

import java.util.ArrayList;

public class HangListItemModel {
    //挂起单号
    public String hangId;
    //仓库编号
    public String wmsCoId;
    //仓库名称
    public String wmsCoName;
    //创建时间
    public String operated;
    //创建人名称
    public String operatorName;
    //条码备注*
    public String remark;

    public String outWhId;

    public String inWhId;

    public String orderType;

    public String cusName;
    //数量
    public String qty;
    //盘盈数量*
    public String saleQty;
    //盘亏数量*
    public String returnQty;

    //实付金额
    public String amount;

    public String taxRate;

    //发货仓库编码
    public String inWmsCoId;
    //发货仓库名称
    public String inWmsCoName;


    /**
     * SKU lines of the suspended order. There is no default, so this is null until it is assigned.
     */
    public ArrayList<SkuModel> items;
}
