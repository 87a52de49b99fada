/*
 * Holds an in/out rate limit flag and the supplier bill export options.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import java.io.Serializable;

public class InoutSettingModel implements Serializable {
    public boolean isOpenPurchaseMoreRateLimit;
    public SupplierBillExportModel supplierBillExport;

    /**
     * The nested class is Serializable too, because Java serialization of the outer object fails
     * on a non-null field that is not.
     */
    public static class SupplierBillExportModel implements Serializable {
        public boolean exportPaymentPay;
        public boolean exportInoutPay;
    }
}
