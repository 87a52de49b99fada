/*
 * Keeps an edit field's text a signed integer as the user types: at most one minus, only in first
 * place, and no leading zeros. filter splices the input into the current text over dstart..dend,
 * checks the result, and returns null to accept the input or "" to drop it whole.
 */
package com.tortarel.juhuotong.speed;

import android.text.InputFilter;
import android.text.Spanned;

public class LeadingMinusFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions are accepted without further checks.
        if (source.length() == 0) {
            // 允许删除操作
            return null;
        }
        // 合成最终字符串：删除内容 + 新输入内容
        String newText = dest.toString().substring(0, dstart)
                + source.toString()
                + dest.toString().substring(dend);
        // Minus rules apply only when the input holds a '-'.
        if (source.toString().contains("-")) {
            // 检查负号数量（当前+新输入）
            int currentMinusCount = countMinus(newText);
            if (currentMinusCount > 1) {
                return ""; // 超过一个负号不允许
            }
            // 检查第一个字符是否为负号
            if (newText.indexOf('-') != 0) {
                return ""; // 负号不在第一位不允许
            }
            // 特殊处理："-" 后不能直接输入负号
            if ((dest.toString().substring(0, dstart) + dest.toString().substring(dend)).contains("-")
                    && source.toString().contains("-")) {
                return ""; // 原有 "-" 后不能再输入负号
            }
        }
        // 检查是否符合有效的整数格式
        boolean isValidFormat = isValidIntegerFormat(newText);
        return isValidFormat ? null : "";
    }

    /**
     * 计算字符串中负号的数量
     */
    private int countMinus(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '-') {
                count++;
            }
        }
        return count;
    }

    /**
     * 检查是否是有效的整数格式
     * - 允许负号开头
     * - 禁止前导零
     */
    private boolean isValidIntegerFormat(String text) {
        // Empty text and a lone "-" pass, so the field can be cleared or a negative number
        // started.
        if (text.isEmpty() || "-".equals(text)) {
            // 空字符串或单独负号
            return true;
        }
        boolean isNegative = text.startsWith("-");
        String numberPart = isNegative ? text.substring(1) : text;
        // 检查数字部分是否符合规则：
        // 1. 不能有前导零 (例如"00"、"-0"不允许)
        // 2. 非负时单个"0"允许
        // 3. 不能非数字字符
        if (!isNegative && "0".equals(numberPart)) {
            // 单个0允许
            return true;
        }
        // 检查前导零：不能以零开头（除单独0外）
        if (numberPart.startsWith("0")) {
            return false;
        }
        // 必须全是数字
        return numberPart.matches("\\d+");
    }
}
