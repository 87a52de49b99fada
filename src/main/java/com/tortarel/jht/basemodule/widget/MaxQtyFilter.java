/*
 * Rejects edits that would push an EditText's number above a ceiling, and reports each checked
 * edit through a callback. As an InputFilter, filter builds the text as it would read after the
 * edit and compares it with maxQty through NumberUtils. If the value is too high, it drops the new
 * characters and calls onOver. Otherwise it keeps the edit and calls onSuccess, saying whether the
 * value now equals the ceiling.
 */
package com.tortarel.jht.basemodule.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;

public class MaxQtyFilter implements InputFilter {
    private int maxQty;            //最大输入值

    private OnOverQtyLister lister;

    private EditText editText;

    private Object object;

    public MaxQtyFilter(EditText editText, int maxNumber, Object object, OnOverQtyLister lister) {
        this.editText = editText;
        this.maxQty = maxNumber;
        this.lister = lister;
        this.object = object;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only edits made while the field has focus are checked, so text set from code while it is
        // unfocused passes through unchanged.
        if (editText.isFocused()) {
            // Builds the text as it would read after the edit: the new chars replace the range
            // dstart..dend.
            String temString = new StringBuilder(dest.toString()).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
            if (NumberUtils.compareTo(temString, maxQty + "") > 0) {
                if (lister != null) {
                    lister.onOver(object, editText);
                }
                // An empty result discards the inserted characters; with maxQty 10, typing "1"
                // after "5" gives "51", which exceeds 10, so the field keeps "5".
                return "";
            }
            if (lister != null) {
                lister.onSuccess(object, StringUtil.toInt(temString) == maxQty);
            }
        }
        // Returning null tells the framework to accept the source text as typed.
        return null;
    }

    public interface OnOverQtyLister {
        void onOver(Object object, EditText editText);

        void onSuccess(Object object, boolean isMax);
    }
}
