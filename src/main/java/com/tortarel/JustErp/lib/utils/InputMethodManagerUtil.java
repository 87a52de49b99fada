/*
 * Clears, by reflection, view fields of the input method manager that still point into a given
 * context, so that context can be collected.
 */
package com.tortarel.JustErp.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 输入法管理器持有已销毁界面的 view，页面销毁时清掉，免得 Activity 泄漏
 */
public class InputMethodManagerUtil {

    public static void fixInputManagerLeakFunc(Context destContext) {
        if (destContext == null) return;
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // Checked in order: a null or non-view field is skipped, a view of destContext is cleared,
        // and the first view from another context ends the loop, leaving later fields untouched;
        // any reflection failure, such as a field missing on this platform, only skips that field.
        String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object obj = field.get(imm);
                if (obj instanceof View) {
                    View view = (View) obj;
                    if (view.getContext() == destContext) {
                        field.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
