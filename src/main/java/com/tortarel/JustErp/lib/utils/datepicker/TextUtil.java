package com.tortarel.JustErp.lib.utils.datepicker;

/**
 * 文字工具
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
