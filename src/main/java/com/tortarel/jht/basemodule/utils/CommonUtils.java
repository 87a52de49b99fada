package com.tortarel.jht.basemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers, and bottom room for devices whose navigation bar covers the content.
 */
public class CommonUtils {

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Closes the soft keyboard opened for any of the views. */
    public static void closeKeyboard(Context context, View... views) {
        if (context == null || views == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * On Android 11 and later with an edge-to-edge window, pads the content view by the height of
     * the navigation bar, so the bar does not cover the bottom of the screen.
     */
    public static void addBottomPaddingIfNeeded(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final int basePadding = content.getPaddingBottom();
        content.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottom = 0;
            if (!activity.getWindow().getDecorView().getFitsSystemWindows()) {
                bottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            }
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), basePadding + bottom);
            return insets;
        });
    }
}
