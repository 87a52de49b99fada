/*
 * Represents one payment line of an order, with a hand-written clone that copies selected fields
 * into a new instance.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.io.Serializable;

public class OrderPayTypeModel  implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * 支付方式 //现金
     */
    public String payment;

    /**
     * 支付日期
     */
    public String payDate;

    /**
     * 金额
     */
    public String amount;

    /**
     * 删除项
     */
    public boolean isDel;

    /**
     * 可否删除的描述
     */
    public String canDelete = "";

    /**
     * 来自欠款结算项
     */
    public boolean isSettle;

    public String outerPayId;

    public String payId;

    public String remark;

    public String settleId;

    /**
     * Copies payId, outerPayId, payDate, amount, payment, isDel and canDelete; remark, settleId
     * and isSettle keep their defaults in the copy. Plain field assignments cannot throw, so the
     * declared CloneNotSupportedException is never raised.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        OrderPayTypeModel clone=new OrderPayTypeModel();
        try {
            clone.payId=this.payId;
            clone.outerPayId=this.outerPayId;
            clone.payDate=this.payDate;
            clone.amount=this.amount;
            clone.payment=this.payment;
            clone.isDel=this.isDel;
            clone.canDelete=this.canDelete;
        }catch (Throwable e){

        }
        return clone;
    }

}
