package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;

public class BalanceModel {

    public String payDate;                // 创建时间    支出时表示交易时间),
    public String settleId;//    String    结算单号    (支出时表示结算单号)),
    public String oId;                // 订单号(分销单编号)),
    public String soId;               // 退货单",
    public String coId;               // 发货单",
    public String ioId;               // 其他出入库单",
    public String amount;             // 影响金额",
    public String payment;            // 影响类型",
    public String payType;            // 影响方式",
    public String balance;            // 余额",
    public String creator;            // 操作人",
    public String created;            // 创建时间",
    public String remark;             // 备注",
    public String creatorName;        // 操作人名称",
    public String payId;              // 流水号",
    /**
     * 订单属性
     * true:订单
     * false:应收应付
     */
    public String isOrderPay;
    public String type;               // 单据类型",
    public String ind;                // 影响方式",
    public String status;               // 状态",
    public String statusText;               // 状态",
    public String drpFund;                  // 经销商",
    public String cusId;
    /**
     * 收款方式，explain值为3000内容
     */
    public String settleType;
    public String inoutType;                    //出入库单类型
    public String linkPayId;                    //流水号
    /**
     * 退回账户 或者 支出账户
     * 当为自己的流水号时才有退回账户；
     * 当为采购单或者加工单的单号时，为支出账户
     */
    public String outerPayId;
    /**
     * 是否是订单列出的数据
     * @return
     */
    public boolean getIsOrderPay() {
        // Both "1" and "true" count as an order payment; null or any other value gives false.
        return "1".equals(isOrderPay)||"true".equals(isOrderPay);
    }
    /**
     * 获取出入库枚举类型
     * @return
     */
    public InOutEnum getInOutEnum() {
        // Throws NullPointerException when inoutType is null. Only these three exact texts map to
        // IN; every other text maps to OUT.
        if(inoutType.equals("采购进仓")||inoutType.equals("加工进仓")||inoutType.equals("初始欠款")) {
            return InOutEnum.IN;
        } else {
            return InOutEnum.OUT;
        }
    }

    /**
     * 是否为生效
     * @return
     */
    public boolean statusIsActive() {
        // Only the exact status text counts; null gives false without throwing.
        return "已生效".equals(statusText);
    }
}
