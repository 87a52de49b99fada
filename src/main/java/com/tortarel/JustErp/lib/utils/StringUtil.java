/*
 * Static helpers for text: null-tolerant emptiness checks, number parsing, date parsing against
 * fixed patterns, joining and splitting lists, regex format checks, shallow JSON type detection
 * and reading with fastjson, and colouring parts of a TextView's text with spans. The number and
 * date parsers never throw on bad text; they fall back to 0 or the epoch.
 */
package com.tortarel.JustErp.lib.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、数字转换、列表与字符串互转、文字着色
 */
public class StringUtil {

    public enum TEXT_FORMAT {
        //json对象
        JSON_OBJECT,
        //json数组
        JSON_ARRAY,
        //既不是json对象又不是json数组
        JSON_ERROR,
        //纯文本
        TEXT,
        //空响应
        EMPTY
    }

    /** 一段要着色的文字：文字、字号(dp，<=0 不变)、颜色、字形(Typeface 样式，<=0 不变) */
    public static class SpanModel {
        public String text;
        public int size;
        public int color;
        public int style;

        public SpanModel(String text, int size, int color, int style) {
            this.text = text;
            this.size = size;
            this.color = color;
            this.style = style;
        }
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String getNoNullText(String str) {
        return isEmpty(str) ? "" : str;
    }

    /** 转换失败(空、非数字)时为0；带小数的文字取整数部分 */
    public static int toInt(String str) {
        // Integer.parseInt is tried first; text it rejects goes to BigDecimal, which accepts
        // decimals and exponents and drops the fraction: "12.9" gives 12, "-3.7" gives -3, "1e2"
        // gives 100.
        if (isEmpty(str)) return 0;
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            try {
                // Out-of-range values keep only their low 32 bits: "3000000000" gives -1294967296.
                return new BigDecimal(str.trim()).intValue();
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static long toLong(String str) {
        if (isEmpty(str)) return 0;
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            try {
                // Same fallback as toInt; beyond the long range only the low 64 bits are kept.
                return new BigDecimal(str.trim()).longValue();
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    public static float toFloat(String str) {
        if (isEmpty(str)) return 0;
        try {
            // Float.parseFloat also accepts forms such as "1e3", "NaN" and a trailing f or d.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        if (isEmpty(str)) return 0;
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 去掉小数末尾的0：12.50 -> 12.5，12.00 -> 12；非数字原样返回 */
    public static String filterEndZero(String str) {
        if (isEmpty(str)) return "0";
        try {
            // stripTrailingZeros can switch to exponent form, which toPlainString undoes:
            // "1200.00" strips to 1.2E+3 and prints as "1200"; any zero, such as "0.000", returns
            // "0".
            BigDecimal value = new BigDecimal(str.trim()).stripTrailingZeros();
            if (value.signum() == 0) return "0";
            return value.toPlainString();
        } catch (NumberFormatException e) {
            return str;
        }
    }

    /** true -> "1"，false -> "0" */
    public static String bool2Number(boolean value) {
        return value ? "1" : "0";
    }

    /** "yyyy-MM-dd HH:mm:ss.SSS"、"yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 格式的时间；解析不了时为 1970-01-01 */
    public static Date Str2Date(String str) {
        if (!isEmpty(str)) {
            // Longest pattern first: SimpleDateFormat.parse stops at the end of a matching prefix
            // and ignores the rest, so trying the date-only pattern first would drop the time from
            // a full timestamp.
            for (String format : new String[]{"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date(0);
    }

    public static String getCurrencyFormat(float value) {
        // Group separators and exactly two decimals with half-even rounding, using the default
        // locale's symbols: 1234.5 gives "1,234.50".
        return new DecimalFormat("#,##0.00").format(value);
    }

    /** 列表拼成字符串，以 separator 隔开；空列表为"" */
    public static String listToString(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        if (list == null) return "";
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            // Elements go through String.valueOf, so a null element appears as "null".
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /** 按 separator 拆成列表；空字符串为空列表 */
    public static List<String> stringToList(String str, String separator) {
        List<String> list = new ArrayList<>();
        if (isEmpty(str)) return list;
        // The separator is quoted so it matches literally; split without a limit drops trailing
        // empty parts: "a,b,," gives [a, b], while a leading separator gives an empty first part.
        for (String s : str.split(Pattern.quote(separator))) {
            list.add(s);
        }
        return list;
    }

    /** 按字符拆分，保留末尾的空段："5." -> ["5", ""] */
    public static String[] split(String str, char separator) {
        if (str == null) return new String[0];
        return str.split(Pattern.quote(String.valueOf(separator)), -1);
    }

    /** web 菜单文字以 | 隔开，如 "保存|删除"；去掉空段，空文字为空数组 */
    public static String[] splice(String str) {
        List<String> items = new ArrayList<>();
        if (!isEmpty(str)) {
            // The bar is a regex metacharacter, so it is escaped to split on the literal
            // character.
            for (String s : str.split("\\|")) {
                if (s.length() > 0) items.add(s);
            }
        }
        return items.toArray(new String[0]);
    }

    /** js 传来的 json 文字：去掉外层引号和转义 */
    public static String jsonClear(String str) {
        if (isEmpty(str)) return "";
        String s = str.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            // Removes one pair of outer quotes, then turns backslash-quote into a quote and a
            // doubled backslash into one; other escapes such as backslash-n stay as written.
            s = s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    public static boolean isNumeric(String str) {
        // Digits only, with no sign, point or spaces: "-1" and "1.0" are false.
        return !isEmpty(str) && Pattern.matches("[0-9]+", str);
    }

    public static boolean isInteger(String str) {
        return !isEmpty(str) && Pattern.matches("-?[0-9]+", str);
    }

    public static boolean isDecimal(String str) {
        // The point needs digits on both sides: "5." and ".5" are false, "+5.0" is true.
        return !isEmpty(str) && Pattern.matches("[-+]?[0-9]+(\\.[0-9]+)?", str);
    }

    /** 手机号：1开头的11位数字 */
    public static boolean isMobile(String str) {
        // Second digit 3 to 9, 11 digits in all.
        return !isEmpty(str) && Pattern.matches("1[3-9][0-9]{9}", str);
    }

    /** 电话号：手机号，或带区号的固话(0571-88888888) */
    public static boolean isPhoneNum(String str) {
        // Landline form: 0, two or three more area digits, an optional hyphen, then 7 or 8 digits.
        return !isEmpty(str) && (isMobile(str) || Pattern.matches("0[0-9]{2,3}-?[0-9]{7,8}", str));
    }

    public static boolean isJson(String str) {
        if (isEmpty(str)) return false;
        try {
            // Malformed text makes fastjson throw, giving false; valid JSON that is a bare number
            // or string still gives false, because the trimmed text must start and end with braces
            // or brackets.
            JSON.parse(str);
            TEXT_FORMAT type = getJsonType(str.trim());
            return type == TEXT_FORMAT.JSON_OBJECT || type == TEXT_FORMAT.JSON_ARRAY;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断服务器返回的文本是{@link TEXT_FORMAT  json对象/json数组/半残json/纯文本}
     */
    public static TEXT_FORMAT getJsonType(String text) {
        if (TextUtils.isEmpty(text)) {
            return TEXT_FORMAT.EMPTY;
        }
        char first = text.charAt(0);
        char end = text.charAt(text.length() - 1);
        // Only the first and last chars are checked, with no trimming, so leading spaces make it
        // TEXT; "{abc" and "[1,2" are JSON_ERROR.
        if (first == '{' && end == '}') {
            return TEXT_FORMAT.JSON_OBJECT;
        }
        if (first == '[' && end == ']') {
            return TEXT_FORMAT.JSON_ARRAY;
        }
        if (first == '{' || first == '[') {
            return TEXT_FORMAT.JSON_ERROR;
        }
        return TEXT_FORMAT.TEXT;
    }

    public static String getJsonStrValue(JSONObject json, String key) {
        // A missing key or a null value gives ""; a non-string value comes back in its string
        // form.
        if (json == null || !json.containsKey(key) || json.get(key) == null) return "";
        return json.getString(key);
    }

    public static int getJsonIntValue(JSONObject json, String key) {
        if (json == null || !json.containsKey(key)) return 0;
        // Read as text and passed to toInt, so "12.7" gives 12, and a missing, null or non-numeric
        // value gives 0.
        return toInt(json.getString(key));
    }

    /** 给 textView 文字中的各段 signs 着色(及字号、字形) */
    public static void setSignedTxtSpan(TextView textView, int size, int color, int style, String... signs) {
        if (textView == null || signs == null) return;
        List<SpanModel> models = new ArrayList<>();
        for (String sign : signs) {
            // Each sign gets the same size, colour and style.
            models.add(new SpanModel(sign, size, color, style));
        }
        setSignedTxtSpan(textView, models);
    }

    /** 按顺序在文字中找各段，给找到的段设置样式 */
    public static void setSignedTxtSpan(TextView textView, List<SpanModel> models) {
        if (textView == null || models == null) return;
        CharSequence text = textView.getText();
        if (isEmpty(text)) return;
        String content = text.toString();
        // Built from the current text, so spans already on it are kept and the new ones are added
        // on top.
        SpannableString span = new SpannableString(text);
        int from = 0;
        for (SpanModel model : models) {
            if (isEmpty(model.text)) continue;
            // Searching from the end of the previous match makes repeated segments hit successive
            // occurrences, e.g. in "A12B12" two models for "12" mark 1..3 and 4..6; a segment not
            // found after that point is looked up again from the start.
            int start = content.indexOf(model.text, from);
            if (start < 0) start = content.indexOf(model.text);
            if (start < 0) continue;
            int end = start + model.text.length();
            from = end;
            // The colour is set on each segment found; the size, given in dp because the span's
            // second argument is true, and the style are set only when above 0.
            span.setSpan(new ForegroundColorSpan(model.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (model.size > 0) {
                span.setSpan(new AbsoluteSizeSpan(model.size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (model.style > 0) {
                span.setSpan(new StyleSpan(model.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
    }
}
