/*
 * Formats, parses and does arithmetic on dates held as pattern strings, such as "yyyy-MM-dd". It
 * also maps the quick-range labels from getJhtDateStr to start and end date pairs in getJhtDate,
 * builds elapsed-time text, and converts epoch timestamps. Most methods build a fresh
 * SimpleDateFormat and Calendar on each call and read the JVM default time zone.
 * getNowTimeCalendar changes that default to GMT+8, which affects every later call here. Parse
 * failures are caught and turned into fallback values (0, "", null, false or the current time),
 * except in getMonthBetween, which throws.
 */
package com.tortarel.jht.basemodule.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * 功能描述: 时间格式工具类
 */
public class DateUtil {
    /**
     * Not final, and getJhtDate reads YMD on every call, so reassigning it changes the format of
     * the returned range.
     */
    public static String YMD = "yyyy-MM-dd";
    public static String YMDHMS = YMD + " " + "HH:mm:ss";

    /**
     * A new list is built on each call, so callers may change it freely; the first four labels
     * match the cases in getJhtDate, and "自定义" falls through to that method's default branch.
     */
    public static ArrayList<String> getJhtDateStr() {
        ArrayList<String> jhtDateStr = new ArrayList<>();
        jhtDateStr.add("今天");
        jhtDateStr.add("昨天");
        jhtDateStr.add("近7天");
        jhtDateStr.add("近30天");
        jhtDateStr.add("自定义");
        return jhtDateStr;
    }

    /**
     * Returns a (start, end) pair of yyyy-MM-dd strings, with both ends inclusive; if either
     * argument is null the result is today to today.
     */
    public static Pair<String, String> getJhtDate(Pair<String, String> dateRange, Pair<String, String> diyDate) {
        //获取时间范围
        if (dateRange == null || diyDate == null) {
            return new Pair<>(DateUtil.getNextDay(YMD, 0), DateUtil.getNextDay(YMD, 0));
        } else {
            if ("今天".equals(dateRange.getFirst())) {
                return new Pair<>(DateUtil.getNextDay(YMD, 0), DateUtil.getNextDay(YMD, 0));
            } else {
                switch (dateRange.getFirst()) {
                    case "昨天":
                        return new Pair<>(DateUtil.getNextDay(YMD, -1), DateUtil.getNextDay(YMD, -1));
                    case "近7天":
                        // The range counts today, so seven days span from six days ago to today;
                        // for example, on the 10th it yields the 4th to the 10th.
                        return new Pair<>(getNextDay(YMD, -6), getNextDay(YMD, 0));
                    case "近30天":
                        return new Pair<>(getNextDay(YMD, -29), getNextDay(YMD, 0));
                    default:
                        // Any other label is treated as a custom range: the start comes from the
                        // second item of dateRange and the end from the second item of diyDate,
                        // with no reformatting.
                        return new Pair<>(dateRange.getSecond(), diyDate.getSecond());
                }
            }
        }
    }

    public static String getNowTime(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendare = Calendar.getInstance();
        return simpleDateFormat.format(calendare.getTime());

    }

    /**
     * Negative days go back in time, and Calendar rolls across months and years; for example, -1
     * on March 1 gives the last day of February.
     */
    public static String getNextDay(String pattern, int day) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date();
        Calendar calendare = Calendar.getInstance();
        calendare.setTime(date);
        calendare.add(Calendar.DATE, day);
        return format.format(calendare.getTime());
    }

    /**
     * The input is parsed and then formatted with the same toForm pattern, which normalises its
     * layout; on a parse failure the input is returned unchanged.
     */
    public static String transForm(String pattern, String toForm) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(toForm);
            Date date = formatter.parse(pattern);
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return pattern;
        }
    }

    /**
     * An empty selected time is replaced by the current time in the same pattern, so parsing it
     * back matches.
     */
    public static String getNextHour(String seletedTime, String pattern, int hour) {
        if (StringUtil.isEmpty(seletedTime)) {
            seletedTime = getNowTime(pattern);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = getTimeDate(seletedTime, pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return format.format(calendar.getTime());
    }

    /**
     * Returns null, not the current time, when the string does not match the pattern.
     */
    public static Date getTimeDate(String timeStr, String pattern) {
        SimpleDateFormat datFormat = new SimpleDateFormat(pattern);
        try {
            return datFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNextMonth(String pattern, int month) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date();
        Calendar calendare = Calendar.getInstance();
        calendare.setTime(date);
        calendare.add(Calendar.MONTH, month);
        return format.format(calendare.getTime());
    }

    /**
     * Sets the JVM default time zone to GMT+8 for the whole process, then moves the current time
     * back by the stored "timeDifference" millisecond offset; for example, a stored 5000 moves it
     * 5 seconds earlier. A value that is not a number throws NumberFormatException.
     */
    public static Calendar getNowTimeCalendar(Context context) {
        JustSP justSP = new JustSP(context);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        if (!StringUtil.isEmpty(justSP.getJustSetting("timeDifference"))) {
            long timeDifference = Long.parseLong(justSP.getJustSetting("timeDifference"));
            calendar.setTimeInMillis(time - timeDifference);
        } else {
            calendar.setTimeInMillis(time);
        }
        return calendar;
    }

    public static String getNowTimeHM(Date nowTime) {
        String datePattern = "HH:mm";
        SimpleDateFormat datFormat = new SimpleDateFormat(datePattern);
        return datFormat.format(nowTime);
    }

    public static String getNowTimeStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendare = Calendar.getInstance();
        return simpleDateFormat.format(calendare.getTime());
    }

    public static String getNowDateStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendare = Calendar.getInstance();
        return simpleDateFormat.format(calendare.getTime());
    }

    public static String getNowYearAndMonth() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar calendare = Calendar.getInstance();
        return simpleDateFormat.format(calendare.getTime());
    }

    /**
     * 获得本周第一天日期
     */
    public static String getNowWeekDay() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.getFirstDayOfWeek();
        calendar.set(Calendar.DAY_OF_WEEK, week);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The week is fixed to start on Monday, so setting MONDAY after shifting by whole weeks lands
     * in that shifted week; for example, -1 gives last week's Monday.
     */
    public static String getNextMonday(String pattern, int weekOfDiff) {
        Calendar calendare = Calendar.getInstance();
        calendare.setFirstDayOfWeek(Calendar.MONDAY);
        calendare.add(Calendar.DATE, 7 * weekOfDiff);
        calendare.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendare.getTime());
    }

    /**
     * With weeks starting on Monday, SUNDAY resolves to the last day of the shifted week, which
     * pairs with getNextMonday for the same weekOfDiff.
     */
    public static String getNextSunday(String pattern, int weekOfDiff) {
        Calendar calendare = Calendar.getInstance();
        calendare.setFirstDayOfWeek(Calendar.MONDAY);
        calendare.add(Calendar.DATE, 7 * weekOfDiff);
        calendare.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendare.getTime());
    }

    /**
     * Months are shifted first and the day is set after, so a start on the 31st still lands on day
     * 1 of the target month.
     */
    public static String getNextMonthFirstDay(String pattern, int monthDiff) {
        Calendar calendare = Calendar.getInstance();
        calendare.add(Calendar.MONTH, monthDiff);
        calendare.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendare.getTime());
    }

    public static String getNextYearFirstDay(String pattern, int yearDiff) {
        Calendar calendare = Calendar.getInstance();
        calendare.add(Calendar.YEAR, yearDiff);
        calendare.set(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendare.getTime());
    }

    public static String getNextMonthEndDay(String pattern, int monthDiff) {
        Calendar calendare = Calendar.getInstance();
        calendare.add(Calendar.MONTH, monthDiff);
        // The maximum is read after the month shift, so it belongs to the target month; for
        // example, monthDiff 1 in January gives February 28 or 29.
        calendare.set(Calendar.DAY_OF_MONTH, calendare.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(calendare.getTime());
    }

    /**
     * 获得某月最后一天
     */
    public static int getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getFirstDayOfMonthS(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    public static String getLastDayOfMonthS(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // getActualMaximum is read after the year and month are set, so February resolves to 28 or
        // 29 for the given year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    public static String getNowTimeStr(int days) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The 24L makes the product long, so large day counts do not overflow int; each day is
        // counted as exactly 24 hours.
        long time = new Date().getTime() + days * 24L * 60 * 60 * 1000;
        return formatter.format(new Date(time));
    }

    /**
     * Empty or unparsable input gives the current time instead of null.
     */
    public static Date String2Date(String date) {
        if (StringUtil.isEmpty(date)) {
            return new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }


    /**
     * 剔除后面的时分秒
     * 2018-05-12 12:11:11 ===》 2018-05-12
     */
    public static String stringDate2String(String orderTime) {
        if (StringUtil.isEmpty(orderTime)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(orderTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.format(date);
        } catch (ParseException e) {
            return "";
        }
    }


    /**
     * Returns true when s1 is on or after s2, compared as days only. It returns false when either
     * string fails to parse, so false can also mean "could not compare".
     */
    public static boolean compareDate(String s1, String s2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(s1);
            Date dt2 = df.parse(s2);
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean compareDate(String s1, String s2, String format) {
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(s1);
            Date dt2 = df.parse(s2);
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    public static long subDateLong(String DATEFORMAT, String beginDateStr, String endDateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
        Date beginDate, endDate;
        long time;
        try {
            beginDate = formatter.parse(beginDateStr);
            endDate = formatter.parse(endDateStr);
            time = endDate.getTime() - beginDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return time;
    }

    /**
     * Reads only the year and month from strings such as "2024-03-15". Date's year and month
     * fields absorb any month overflow into the year, so year*12+month stays the same. For
     * example, 2023-11 to 2024-02 gives 12 + (2 - 11) = 3.
     */
    public static int monthDiff(String startTime, String endTime) {
        String startSplit[] = startTime.split("-");
        String endSplit[] = endTime.split("-");
        Date dateStart = new Date(Integer.valueOf(startSplit[0]), Integer.valueOf(startSplit[1]), 1);
        Date dateEnd = new Date(Integer.valueOf(endSplit[0]), Integer.valueOf(endSplit[1]), 1);
        int startY = dateStart.getYear();
        int endY = dateEnd.getYear();
        int y = endY - startY;

        int startM = dateStart.getMonth();
        int endM = dateEnd.getMonth();
        int m = endM - startM;
        int monthDiff = y * 12 + m;
        return monthDiff;
    }

    @SuppressLint("SimpleDateFormat")
    public static String subDateString(String DATEFORMAT, String beginDateStr, String endDateStr) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
        Date beginDate = null;
        Date endDate = null;
        String redstr = "";

        try {
            formatter = new SimpleDateFormat(DATEFORMAT);
            beginDate = formatter.parse(beginDateStr);
            endDate = formatter.parse(endDateStr);
            long ms = endDate.getTime() - beginDate.getTime();
            day = ms / (24 * 60 * 60 * 1000);
            hour = (ms / (60 * 60 * 1000) - day * 24);
            min = ((ms / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (ms / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

            // The parts are computed before this sign check, but they are only used when the span
            // is zero or positive.
            if (ms < 0) {
                return "-1";
            } else {
                String dayStr = day + "";
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                String hourStr = hour + "";
                if (hourStr.length() == 1) {
                    hourStr = "0" + hourStr;
                }
                String minStr = min + "";
                if (minStr.length() == 1) {
                    minStr = "0" + minStr;
                }
                String secStr = sec + "";
                if (secStr.length() == 1) {
                    secStr = "0" + secStr;
                }
                redstr = dayStr + " 天 " + hourStr + " 小时 " + minStr + " 分 " + secStr + " 秒";
                return redstr;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static String subDateString(String DATEFORMAT, String beginDateStr, String endDateStr, long delLong) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
        Date beginDate, endDate;
        String redstr = "";
        try {
            formatter = new SimpleDateFormat(DATEFORMAT);
            beginDate = formatter.parse(beginDateStr);
            endDate = formatter.parse(endDateStr);
            long ms = endDate.getTime() - beginDate.getTime() + delLong;
            day = ms / (24 * 60 * 60 * 1000);
            hour = (ms / (60 * 60 * 1000) - day * 24);
            min = ((ms / (60 * 1000)) - day * 24 * 60 - hour * 60);
            sec = (ms / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

            if (ms < 0) {
                return "-1";
            } else {
                String dayStr = day + "";
                if (dayStr.length() == 1) {
                    dayStr = "0" + dayStr;
                }
                String hourStr = hour + "";
                if (hourStr.length() == 1) {
                    hourStr = "0" + hourStr;
                }
                String minStr = min + "";
                if (minStr.length() == 1) {
                    minStr = "0" + minStr;
                }
                String secStr = sec + "";
                if (secStr.length() == 1) {
                    secStr = "0" + secStr;
                }
                redstr = dayStr + " 天 " + hourStr + " 小时 " + minStr + " 分 " + secStr + " 秒";
                return redstr;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    @SuppressLint("SimpleDateFormat")
    public static String timeStamp2Date(String seconds, String format) {
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }

    @SuppressLint("SimpleDateFormat")
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long dateStringToStamp(String timeStr, String format) {
        // Returns epoch milliseconds, with Chinese locale symbols used for parsing; 0 means either
        // a parse failure or the epoch itself.
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.CHINA);
        Date date;
        try {
            date = fmt.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }

    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Counts both ends, so equal dates give 1, and 2024-01-01 to 2024-01-03 gives 2 + 1 = 3; a
     * parse failure gives 0.
     */
    public static int getDiscrepantDays(String startDateStr, String endDateStr) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long days = (sFormat.parse(endDateStr).getTime() - sFormat.parse(startDateStr).getTime()) / 1000 / 60 / 60 / 24 + 1;
            int day = (int) days;
            return day;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Counts whole days from midnight of startDateStr to now, without the extra 1, so the same day
     * gives 0.
     */
    public static int getDiscrepantDays(String startDateStr) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long days = (System.currentTimeMillis() - sFormat.parse(startDateStr).getTime()) / (1000 * 60 * 60 * 24);
            int day = (int) days;
            return day;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Lists every yyyy-MM from minTime's month to maxTime's month, inclusive; for example,
     * "2024-01" and "2024-03" give three entries. If minTime is after maxTime the list is empty.
     */
    public static List<String> getMonthBetween(String minTime, String maxTime) throws ParseException {
        ArrayList<String> months = new ArrayList<>();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();

        min.setTime(sdf.parse(minTime));
        min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);

        max.setTime(sdf.parse(maxTime));
        // Day 2 on the upper bound keeps day 1 of maxTime's month strictly before max, so the loop
        // also adds the last month.
        max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), 2);

        // curr is the same object as min, so min moves forward as the loop runs.
        Calendar curr = min;
        while (curr.before(max)) {
            months.add(sdf.format(curr.getTime()));
            curr.add(Calendar.MONTH, 1);
        }
        return months;
    }

}
