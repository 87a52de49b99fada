/*
 * Makes an edit text behave as a numeric entry field in a way that depends on the device's default
 * keyboard. For the two Google keyboard package families it uses a visible-password text type and
 * turns filtering off. For other keyboards it sets a number input type, and the filter rewrites
 * any non-integer edit into the field by hand. An isFiltering flag marks the rewrite pass so that
 * it does not start a second one.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class KeyFilter implements InputFilter {


    private EditText searchEdit;
    /**
     * Set false only in the constructor, for the Google keyboards; filter then returns at once.
     */
    private boolean doFilter = true;

    public KeyFilter(EditText searchEdit) {
        if (searchEdit != null) {
            this.searchEdit = searchEdit;

            // The default input method setting holds a component name, and only its package part
            // is compared here.
            String packageName = getDefaultInputMethodPkgName(searchEdit.getContext());
            if (packageName != null
                    && (packageName.startsWith("com.google.android.inputmethod")
                    || packageName.startsWith("com.android.inputmethod.latin"))) {//google默认输入法
                doFilter = false;
                searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * True only between a manual rewrite and the next filter call on a non-integer source. That
     * next call, typically the filter running again on the text just set, clears it instead of
     * rewriting.
     */
    boolean isFiltering = false;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!doFilter) {
            // A null return tells the framework to accept the source text unchanged, on every path
            // of this method.
            return null;
        }
        try {
            //非整数输入时手动写回输入框
            if (!StringUtil.isInteger(source.toString())) {
                if (!isFiltering) {//二次过滤
                    isFiltering = true;
                    String content = searchEdit.getText().toString();
                    StringBuffer buffer = new StringBuffer(content);
                    // An empty source means the edit removes the range from dstart to dend;
                    // otherwise the source is inserted at dstart.
                    if (source.equals("")) {//为删除
                        buffer.delete(dstart, dend);
                    } else {
                        buffer.insert(dstart, source);
                    }
                    searchEdit.setText(buffer);
                    // Puts the cursor just after the inserted text; for a deletion it lands at
                    // dstart.
                    searchEdit.setSelection(dstart + source.length());
                } else {
                    isFiltering = false;
                }
            } else {
                isFiltering = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private String getDefaultInputMethodPkgName(Context cmtContext) {
        String defaultInputMethod = Settings.Secure.getString(cmtContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!TextUtils.isEmpty(defaultInputMethod)) {
            // A value such as "pkg/.Service" yields "pkg"; an empty or missing setting yields
            // null, which keeps filtering on.
            return defaultInputMethod.split("/")[0];
        } else {
            return null;
        }
    }

}
