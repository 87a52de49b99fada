/*
 * Shows short toasts through one shared instance, either as plain text or as a centred custom view
 * with an icon. Calls made off the main thread are posted back to the main looper, so mToast is
 * only read and replaced on the main thread. The toast on screen is cancelled before each new one
 * is shown.
 */
package com.tortarel.jht.basemodule.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.jht.basemodule.R;
import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * One app-wide toast: a new message replaces the one on screen. Callable from any thread; the
 * toast is always shown on the main thread. Empty messages show nothing.
 */
public class ToastUtil {

    private static volatile ToastUtil sInstance;

    /**
     * Bound to the main looper when the instance is created, so posts from any thread run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last toast shown; it is cancelled before a new one replaces it. Touched only on the main
     * thread.
     */
    private Toast mToast;

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (sInstance == null) {
            synchronized (ToastUtil.class) {
                if (sInstance == null) {
                    sInstance = new ToastUtil();
                }
            }
        }
        return sInstance;
    }

    /** 普通提示 */
    public void showToast(String msg) {
        show(msg, 0);
    }

    /** 带成功图标的提示 */
    public void showSuccess(String msg) {
        show(msg, R.drawable.base_toast_success);
    }

    /** 带失败图标的提示 */
    public void showFailure(String msg) {
        show(msg, R.drawable.base_toast_failure);
    }

    private void show(final String msg, final int iconRes) {
        // A null or empty message returns before any thread hop or cancel, so the current toast
        // stays on screen.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> show(msg, iconRes));
            return;
        }
        Context context = BaseApplication.getAppContext();
        if (mToast != null) {
            mToast.cancel();
        }
        // An iconRes of 0 selects the plain system toast; any other value is a drawable set on the
        // inflated icon layout.
        if (iconRes == 0) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.base_toast_icon, null);
            ((ImageView) view.findViewById(R.id.base_toast_icon_iv)).setImageResource(iconRes);
            ((TextView) view.findViewById(R.id.base_toast_msg_tv)).setText(msg);
            mToast = new Toast(context);
            mToast.setView(view);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.show();
    }
}
