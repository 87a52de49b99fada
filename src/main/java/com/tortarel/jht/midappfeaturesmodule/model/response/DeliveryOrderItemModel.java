/*
 * One row of the delivery order list. Every text value starts as an empty string and labels starts
 * as an empty list, so unset values read as empty rather than null. isSelected and isPrint both
 * start false.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :发货订单列表实体类
 */
public class DeliveryOrderItemModel implements Serializable {

    /**
     * 分销");//订单.订单唯一编码
     */
    public String oId = "";
    /**
     * "出库单号");//发货单号
     */
    public String ioId = "";
    /**
     * 出库时间");//发货时间
     */
    public String ioDate = "";
    /**
     * 实际出库数量");//实际出库数量
     */
    public String qty = "";
    /**
     * 开单人");
     */
    public String confirmName = "";
    /**
     * 经销商");
     */
    public String modifierName = "";
    /**
     * 客户名称");
     */
    public String cusName = "";
    /**
     * 客户id
     */
    public String cusId = "";
    /**
     * 吊牌总金额");
     */
    public String amount = "";
    /**
     * 已收");
     */
    public String payAmount = "";
    /**
     * 订单标签");//订单标签，前端加#用逗号分割
     */
    public ArrayList<String> labels = new ArrayList<>();

    /**
     * Transient, so Java serialization drops the selection state and a deserialized row comes back
     * with false.
     */
    public transient boolean isSelected = false;
    /**
     * 发货仓库");//发货仓库
     */
    public String warehouse = "";
    /**
     * 备注");//订单备注
     */
    public String remark = "";
    /**
     * 取货码
     */
    public String pickupCode = "";
    public String wmsCoId = "";
    public String wiatAmount = "";
    /**
     * "状态")
     */
    public String status = "";
    /**
     * "合并类型")
     */
    public String type = "";
    /**
     * 是否已打印
     */
    public boolean isPrint = false;

}
