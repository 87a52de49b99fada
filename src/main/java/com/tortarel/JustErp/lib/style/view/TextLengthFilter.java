/*
 * Input filter that caps a text field at maxLength UTF-16 chars, cutting inserted text down to the
 * room left and showing a toast whenever it cuts anything.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * 输入字数限制：超过 maxLength 个字时截掉多出的字并提示
 */
public class TextLengthFilter implements InputFilter {

    private final Context context;
    private final int maxLength;
    private final String toast;

    public TextLengthFilter(Context context, int maxLength) {
        this(context, maxLength, "最多只能输入" + maxLength + "个字");
    }

    public TextLengthFilter(Context context, int maxLength, String toast) {
        this.context = context;
        this.maxLength = maxLength;
        this.toast = toast;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is removed, e.g. maxLength 10, dest length 8 and
        // nothing replaced leaves 2, so pasting 5 chars keeps the first 2.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        if (context != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // Drops a lone high surrogate so a two-char character such as an emoji is never split; if
        // it was the only char that fit, nothing is inserted.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
