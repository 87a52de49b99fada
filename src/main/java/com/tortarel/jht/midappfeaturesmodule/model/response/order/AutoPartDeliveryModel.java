/*
 * Serializable record of order, logistics, quantity, customer, amount and status strings. Every
 * field defaults to an empty string, so an unset field reads as empty rather than null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order;

import java.io.Serializable;

public class AutoPartDeliveryModel implements Serializable {//自动配货页面返回

    public String oId = "";
    public String ioId = "";
    public String lId = "";
    public String curSentQty = "";
    public String orderQty = "";
    public String drpCoName = "";
    public String waitPayAmount = "";
    public String statusText = "";

}
