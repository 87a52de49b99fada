/*
 * Copies plain text or a content URI to the system clipboard and then confirms it to the user.
 * Confirmation is a toast in copyLabel and copyUri and a tip dialog in copyLabel2. All three
 * methods do nothing at all when the context is null or the text is empty or the URI is null.
 */
package com.tortarel.jht.basemodule.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tortarel.jht.basemodule.old.dialog.JhtDialog;

/**
 * 功能描述: 剪切板复制工具类
 */
public class CopyUtil {

    public static void copyLabel(Context context, String label, String toast) {
        // Checking for empty text before the clipboard lookup means neither the clipboard nor the
        // toast is touched for an empty label.
        if (!TextUtils.isEmpty(label) && context != null) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("Label", label);
            cm.setPrimaryClip(myClip);
            // An empty or null toast argument falls back to the default message, so a toast is
            // always shown after a copy.
            if (TextUtils.isEmpty(toast)) {
                toast = "复制成功";
            }
            ToastUtil.getInstance().showToast(toast);
        }
    }

    public static void copyLabel2(Context context, String label, String tipMsg) {
        if (!TextUtils.isEmpty(label) && context != null) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("Label", label);
            cm.setPrimaryClip(myClip);
            // The context is cast to Activity for the dialog, so callers must pass an Activity
            // here; any other Context type throws ClassCastException.
            JhtDialog.showTip((Activity) context, tipMsg);
        }
    }

    public static void copyUri(Context context, Uri uri, String toast) {
        if (uri != null && context != null) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // newUri takes the content resolver so it can work out the MIME type of the URI for
            // the clip.
            ClipData myClip = ClipData.newUri(context.getContentResolver(), "URI", uri);
            cm.setPrimaryClip(myClip);
            if (TextUtils.isEmpty(toast)) {
                toast = "复制成功";
            }
            ToastUtil.getInstance().showToast(toast);
        }
    }

}
