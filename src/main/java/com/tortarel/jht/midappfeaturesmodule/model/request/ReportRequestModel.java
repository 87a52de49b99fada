/*
 * Holds the filters, paging, sorting and grouping choices of one distribution-order report query,
 * and every field is public and read or set directly. A new instance starts on page 1 with 40
 * rows, day grouping, the sku type and a default SortByModel. Both dates are filled by the same
 * DateUtil call. Each list filter stays null until it is set.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :分销单查询-请求
 */
public class ReportRequestModel implements Serializable {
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
     * Both transient fields are left out of Java serialization, so a deserialized copy holds null
     * in them rather than "Day" and the empty string.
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
    /**
     * 订单状态
     * 'WaitConfirm','WaitPay','WaitUpload', 'WaitSend', 'Sended','Close', 'WaitSalhOut','WaitSelect',  'PrintPick','WAIT_PRESALE '
     */
    public ArrayList<String> payStatus;

    /**
     * These list filters and model fields default to null, not to empty lists, so any code that
     * reads them must allow for null.
     */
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
     *商家编码
     */
    public String iId;
    public ArrayList<String> iIdSupplierIds;
    public ArrayList<String> colors;
    /**
     * Each request gets its own SortByModel, so changing the sort of one request does not change
     * another.
     */
    public SortByModel sortBy = new SortByModel();
    public String searchIId;
    public boolean allSkus = true;
    /**
     * 分组字段
     * 销售：sku : 商品吗明细 shop: 渠道汇总 group : 商品汇总 brand : 品牌汇总
     * 采购：sku : 商品吗明细      supplier : 供货商汇总    group : 商品汇总 brand : 品牌汇总
     * o供货商汇总：sku : 商品吗明细  supplierItems : 供货商-商品   group : 商品汇总 brand : 品牌汇总
     */
    public String groupFld;
    public boolean showColorSubtotal=true;
    public ArrayList<SupplierModel> supplierModels;
    public String amount;
    public String ownerId;

    public boolean isLimitNewCustomer=false;

    public boolean includeFreeAmount = true;

    public boolean calcFreeAmount = true;

}
