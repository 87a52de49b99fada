/*
 * One row of the fund flow list, with every value kept as a string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

public class WaterFlowItemModel {
    public String oId;
    public String settlePrice;
    public String payType;
    public String cusName;
    public String payDate;
    public String amount;
    public String status;
    public String payId;
    public String statusText;
    public String settlementId;
    public String settlementDate;
    public String realSettlePrice;
    public String payment;
    /**
     * 是否为生效
     * @return
     */
    public boolean statusIsActive() {
        // The literal is on the left, so a null statusText gives false; the status field is not
        // consulted.
        return "已生效".equals(statusText);
    }
}
