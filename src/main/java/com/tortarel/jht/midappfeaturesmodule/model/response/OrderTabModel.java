/*
 * Pairs a tab's label text with its OrderTabEnum value. The two-argument constructor sets both
 * fields, while the empty one leaves them null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;

public class OrderTabModel {

    public String labels;
    public OrderTabEnum orderTabEnum;

    public OrderTabModel() {
    }

    public OrderTabModel(String labels, OrderTabEnum orderTabEnum) {
        this.labels = labels;
        this.orderTabEnum = orderTabEnum;
    }
}
