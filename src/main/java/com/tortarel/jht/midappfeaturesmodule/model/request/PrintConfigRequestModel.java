/*
 * Holds print settings for an order, with cloud printing as the default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request;

import java.io.Serializable;

public class PrintConfigRequestModel implements Serializable {

    /**
     * 内部or外部 type
     */
    public String type;
    public String soId;//订单号

    public String printerType = "cloud";//本地云

    public boolean isCompanyLevel = false;
    public String printerId;
    public String printerName;
    public boolean isShare=false;

    /**
     * True only for the exact lowercase "cloud"; a null printerType gives false.
     */
    public boolean isCloudPrint() {
        return "cloud".equals(printerType);
    }

}
