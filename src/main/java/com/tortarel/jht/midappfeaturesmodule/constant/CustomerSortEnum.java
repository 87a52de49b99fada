/*
 * Customer sort options, each pairing a numeric code, a Chinese label and an arrow drawable;
 * getType2Enum maps a code back to its option.
 */
package com.tortarel.jht.midappfeaturesmodule.constant;

import com.tortarel.jht.midappfeaturesmodule.R;

public enum CustomerSortEnum

{
    DEFAULT(1, "按字母", R.drawable.ic_sort_triangle_style_default),
    AMOUNT_UP(2, "按未收金额（由少到多）", R.drawable.ic_sort_triangle_style_up),
    AMOUNT_DOWN(3, "按未收金额（由多到少)", R.drawable.ic_sort_triangle_style_down),
    DATE_UP(4, "按时间升序", R.drawable.ic_sort_triangle_style_up),
    DATE_DOWN(5, "按时间降序", R.drawable.ic_sort_triangle_style_down),
    DATE_TRADE_UP(6, "按交易时间（由远到近）", R.drawable.ic_sort_triangle_style_up),
    DATE_TRADE_DOWN(7, "按交易时间（由近到远）", R.drawable.ic_sort_triangle_style_down),
    ;
    /**
     * Numeric code from 1 to 7 that getType2Enum matches against.
     */
    public final int type;
    public final String tag;
    /**
     * Drawable showing a default, up or down arrow; several options share the same icon.
     */
    public final int resId;

    private CustomerSortEnum(int type, String tag, int resId) {
        this.type = type;
        this.tag = tag;
        this.resId = resId;
    }

    /**
     * Checks each code in turn. Unknown codes such as 0 or 8 fall back to DEFAULT, the same result
     * as code 1.
     */
    public static CustomerSortEnum getType2Enum(int type) {
        if (DEFAULT.type == type) {
            return DEFAULT;
        } else if (AMOUNT_UP.type == type) {
            return AMOUNT_UP;
        } else if (AMOUNT_DOWN.type == type) {
            return AMOUNT_DOWN;
        } else if (DATE_UP.type == type) {
            return DATE_UP;
        } else if (DATE_DOWN.type == type) {
            return DATE_DOWN;
        } else if (DATE_TRADE_UP.type == type) {
            return DATE_TRADE_UP;
        } else if (DATE_TRADE_DOWN.type == type) {
            return DATE_TRADE_DOWN;
        } else {
            return DEFAULT;
        }
    }

}
