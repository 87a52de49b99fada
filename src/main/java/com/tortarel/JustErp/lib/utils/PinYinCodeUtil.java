/*
 * Turns Chinese characters into lowercase toneless pinyin one char at a time, either as full
 * syllables or as their first letters; chars without a reading pass through unchanged.
 */
package com.tortarel.JustErp.lib.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、无声调)，用于按拼音搜索；非汉字原样保留
 */
public class PinYinCodeUtil {

    private static HanyuPinyinOutputFormat format() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, e.g. 绿 becomes lv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * For a character with several readings only the first listed is used; non-Chinese chars give
     * null, and so does a format error.
     */
    private static String toPinyin(char c, HanyuPinyinOutputFormat format) {
        try {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination ignored) {
        }
        return null;
    }

    /** 全拼，如 "北京" -> "beijing" */
    public static String getPinYin(String str) {
        if (str == null) return "";
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String pinyin = toPinyin(c, format);
            // E.g. "ERP单" gives "ERPdan".
            sb.append(pinyin != null ? pinyin : String.valueOf(c));
        }
        return sb.toString();
    }

    /** 拼音首字母，如 "北京" -> "bj" */
    public static String getPinYinHeadChar(String str) {
        if (str == null) return "";
        HanyuPinyinOutputFormat format = format();
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String pinyin = toPinyin(c, format);
            // Other chars are kept as they are: "A北京1" gives "Abj1".
            sb.append(pinyin != null ? pinyin.charAt(0) : c);
        }
        return sb.toString();
    }
}
