/*
 * Serializable bundle of order data with its SKU lines: order ids, customer, warehouse, logistics
 * number, purchase fields and flags. Several strings default to empty. Others, such as oId,
 * cusName, cusId and skus, start as null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku;

import java.io.Serializable;
import java.util.ArrayList;

public class DrpSkusModel implements Serializable {

    public String oId;
    public String ioId;
    public String remark = "";
    public String cusName;
    public String key = "";
    public String status = "";//配货分销使用
    public String purchaseids;
    public String from = "";//订单来源
    public String type = "";//订单类型

    public ArrayList<SkuCheckModel> skus;
    public String cusId;

    public String wmsCoName = "";//收货仓库名称
    public String lid = "";//物流单号
    public String wmsCoId = "";//仓库编号
    public String asId;//待发货单生成的发货单号

    //采购单使用
    public String isCompulsionInspection; //是否质检商品
    public String linkCoId;   //供应商编号

    public String combineSkuId;

    public String orderId;  //用于零售创建采购单
    public String soId; //转仓单 调拨单

    public boolean pickOrderReturnCombineSku;//拣货退回单标识组合装
    public boolean takePay;
}
