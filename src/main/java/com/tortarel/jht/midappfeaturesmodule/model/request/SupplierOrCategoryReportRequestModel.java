/*
 * Holds the filters, paging, sorting and grouping of a supplier or category report query, with the
 * same defaults as ReportRequestModel: page 1, 40 rows, day grouping, the sku type, a fresh
 * SortByModel and both dates from the same DateUtil call. It has no order-status list and none of
 * the subtotal or free-amount switches. Its iId is a list rather than a single string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :供货商报表查询-请求
 */
public class SupplierOrCategoryReportRequestModel implements Serializable {
    /**
     * 页码
     */
    public int pageIndex = 1;
    /**
     * 分页大小
     */
    public int pageSize = 40;
    /**
     * 查询分组 [Day, Month,  Quarter]
     */
    public String dateType = "Day";
    /**
     * Transient, so Java serialization skips these two fields and a deserialized copy holds null
     * in them.
     */
    public transient String dateTypeStr = "Day";
    public transient String shopNames = "";
    /**
     * 下单时间开始日期
     */
    public String beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
    /**
     * 下单时间结束日期
     */
    public String endDate = DateUtil.getNextDay(DateUtil.YMD, 0);

    public DrpModel drpModel;
    public ArrayList<String> supplierIds;
    public ArrayList<String> payments;
    public ArrayList<String> creators;
    public ArrayList<String> payTypes;
    public ArrayList<String> cusIds;
    public String type = "sku";

    public ArrayList<String> cusLabels;
    // 渠道
    public ArrayList<String> shopIds;

    public ShopModel shopModel;
    public ArrayList<String> wmsCoIds;
    // 品牌
    public ArrayList<String> iIdBrands;
    // 类目
    public ArrayList<String> iIdCategorys;
    /**
     * iId is a list here, so code that copies filters from ReportRequestModel cannot assign that
     * class's single iId string directly.
     */
    public ArrayList<String> iId;
    public ArrayList<String> iIdSupplierIds;
    public ArrayList<String> colors;
    public SortByModel sortBy = new SortByModel();
    public String searchIId;
    public boolean allSkus = true;
    /**
     * 分组字段
     * 供货商：sku : 商品吗明细      supplier : 供货商汇总    group : 商品汇总 brand : 品牌汇总
     * 类目：sku : 商品吗明细    category: 类目汇总   categoryItems : 类目-商品    group : 商品汇总 brand : 品牌汇总
     */
    public String groupFld;


    public ArrayList<SupplierModel> supplierModels;
    public boolean isLimitNewCustomer=false;

}
