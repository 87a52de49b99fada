/*
 * Wraps a list of payment entries together with two flags the response returns alongside them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.util.List;

public class PaymentListModel {

    public List<PaymentModel> items;

    /**
     * 是否是门店销售
     */
    public boolean isOnlyUseArrears;
    /**
     * 是否使用了微收款支付
     */
    public boolean useWSPay = false;
}
