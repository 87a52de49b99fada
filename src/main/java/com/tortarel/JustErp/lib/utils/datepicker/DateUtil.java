package com.tortarel.JustErp.lib.utils.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /** 当前时间，按 format 格式化 */
    public static String getNowTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /** 两个同格式时间相差的毫秒数(end - start)，解析失败为 0 */
    public static long subDateLong(String format, String start, String end) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return sdf.parse(end).getTime() - sdf.parse(start).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
