/*
 * Sale or return direction of a bill, used to sign displayed quantities.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

import android.text.TextUtils;

public enum BillType {

    SALE,   //销售
    RETURN; //退货

    /**
     * Prefixes "-" to non-sale quantities, e.g. RETURN with "3" gives "-3". Empty input, values
     * already containing "-", and single-format order types are returned unchanged.
     */
    public static String getQty(BillType billType, String qty) {
        if (TextUtils.isEmpty(qty)) {
            return qty;
        }

        //只有一方格式的
        if (OrderType.isOnlySale()) {
            return qty;
        }

        //非销售类型的数量显示为负数
        if (billType != SALE && !qty.contains("-")) {
            return "-" + qty;
        }
        return qty;
    }
}
