/*
 * Text watcher that trims a numeric field after each edit; each pass trims either the decimals or
 * the integer digits, and because deleting from the Editable calls afterTextChanged again, the
 * next pass handles what is left.
 */
package com.tortarel.JustErp.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 数字输入的位数限制：整数部分最多 intNum 位，小数部分最多 floatNum 位，多出的字被删掉
 * (负号不计入位数)。子类覆盖 afterTextChanged 时先调 super。
 */
public class FloatTextWatcher implements TextWatcher {

    private int intNum;
    private int floatNum;

    public FloatTextWatcher(int intNum, int floatNum) {
        this.intNum = intNum;
        this.floatNum = floatNum;
    }

    public void setFloatNum(int floatNum) {
        this.floatNum = floatNum;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int offset = text.startsWith("-") ? 1 : 0;
        int point = text.indexOf('.');
        if (point >= 0) {
            // 小数位多了：删掉末尾多出的
            int decimals = text.length() - point - 1;
            if (decimals > floatNum) {
                // E.g. intNum 3, floatNum 2: "1234.567" becomes "1234.56" here, and the repeated
                // call then deletes 3..4, giving "123.56".
                s.delete(point + 1 + floatNum, text.length());
                return;
            }
            // 整数位多了：删掉小数点前多出的
            if (point - offset > intNum) {
                s.delete(offset + intNum, point);
            }
        } else if (text.length() - offset > intNum) {
            // E.g. "-12345" with intNum 3: offset 1, five digits, so 4..6 is deleted, giving
            // "-123".
            s.delete(offset + intNum, text.length());
        }
    }
}
