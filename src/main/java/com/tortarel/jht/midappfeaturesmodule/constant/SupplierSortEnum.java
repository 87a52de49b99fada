/*
 * Defines the supplier list sort choices. Each choice pairs a numeric code, a display label and a
 * triangle icon resource, and getType2Enum maps a stored code back to its choice.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

import com.tortarel.jht.midappfeaturesmodule.R;

public enum SupplierSortEnum {
    DEFAULT(1, "字母排序", R.drawable.ic_sort_triangle_style_default),
    AMOUNT_UP(2, "按未付金额（由少到多）",R.drawable.ic_sort_triangle_style_up),
    AMOUNT_DOWN(3, "按未付金额（由多到少)",R.drawable.ic_sort_triangle_style_down),
    DATE_TRADE_UP(4, "按交易时间（由远到近）",R.drawable.ic_sort_triangle_style_up),
    DATE_TRADE_DOWN(5, "按交易时间（由近到远）",R.drawable.ic_sort_triangle_style_down),
;

    /**
     * Numeric code from 1 to 5 that getType2Enum compares against; each constant has a distinct
     * value.
     */
    public final int type;
    public final String tag;
    public final int resId;

    SupplierSortEnum(int type, String tag, int resId) {
        this.type = type;
        this.tag = tag;
        this.resId = resId;
    }

    /**
     * Compares the code with each constant in declaration order. A code of 3 returns AMOUNT_DOWN,
     * and any unmatched code, such as 0 or 6, falls back to DEFAULT, so the result is never null.
     */
    public static SupplierSortEnum getType2Enum(int type) {
        if (SupplierSortEnum.DEFAULT.type == type) {
            return DEFAULT;
        } else if (SupplierSortEnum.AMOUNT_UP.type == type) {
            return AMOUNT_UP;
        } else if (SupplierSortEnum.AMOUNT_DOWN.type == type) {
            return AMOUNT_DOWN;
        } else if (SupplierSortEnum.DATE_TRADE_UP.type == type) {
            return DATE_TRADE_UP;
        } else if (SupplierSortEnum.DATE_TRADE_DOWN.type == type) {
            return DATE_TRADE_DOWN;
        } else {
            return DEFAULT;
        }
    }

}
