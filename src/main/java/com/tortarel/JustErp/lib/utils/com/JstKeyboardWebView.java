package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 网页用的数字键盘(从底部弹出)：按键交给 {@link OnKeyboardDownListenter}。
 * showKeyboard(type)：1 整数，2 小数，3 可输负号的小数。
 */
public class JstKeyboardWebView {

    private static final String KEY_BACK = "back";
    private static final String KEY_HIDE = "hide";
    private static final String[] KEYS = {
            "1", "2", "3", KEY_BACK,
            "4", "5", "6", "sys_imm",
            "7", "8", "9", "enter",
            "-", "0", ".", KEY_HIDE};

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final TextView pointKey;
    private final TextView minusKey;
    private OnKeyboardDownListenter listener;

    public JstKeyboardWebView(Activity activity, Context context) {
        this.activity = activity;
        float density = context.getResources().getDisplayMetrics().density;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setBackgroundColor(Color.parseColor("#F2F3F5"));
        int width = context.getResources().getDisplayMetrics().widthPixels / 4;
        TextView point = null, minus = null;
        for (String key : KEYS) {
            TextView keyView = new TextView(context);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(20);
            keyView.setText(label(key));
            keyView.setTag(key);
            keyView.setOnClickListener(this::onKey);
            grid.addView(keyView, new ViewGroup.LayoutParams(width, (int) (52 * density)));
            if (".".equals(key)) point = keyView;
            if ("-".equals(key)) minus = keyView;
        }
        pointKey = point;
        minusKey = minus;
        popupWindow = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
    }

    private static String label(String key) {
        switch (key) {
            case KEY_BACK:
                return "删除";
            case "sys_imm":
                return "ABC";
            case "enter":
                return "确定";
            case KEY_HIDE:
                return "收起";
            default:
                return key;
        }
    }

    private void onKey(View view) {
        String key = (String) view.getTag();
        if (KEY_HIDE.equals(key)) {
            hideKeyboard();
            return;
        }
        if (listener == null) return;
        if (KEY_BACK.equals(key)) {
            listener.onKeyBack();
        } else {
            if ("sys_imm".equals(key)) hideKeyboard();
            listener.onKeyValue(key);
        }
    }

    public void onKeyDown(OnKeyboardDownListenter listener) {
        this.listener = listener;
    }

    public void showKeyboard(int type) {
        pointKey.setVisibility(type >= 2 ? View.VISIBLE : View.INVISIBLE);
        minusKey.setVisibility(type == 3 ? View.VISIBLE : View.INVISIBLE);
        if (!popupWindow.isShowing() && !activity.isFinishing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideKeyboard() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
