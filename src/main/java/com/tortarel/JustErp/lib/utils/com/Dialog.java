package com.tortarel.JustErp.lib.utils.com;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 盖在页面上的提示框(建好即显示)：type 1 只有"确定"，type 2 有"确定"和"取消"。
 * 点按钮后关闭，并以 which(确定 1，取消 2)通知 {@link Back}。
 */
public class Dialog {

    /** 点了按钮：确定 1，取消 2 */
    public interface Back {
        void onClick(int which);
    }

    private final ViewGroup parent;
    private final View cover;
    private Back back;

    public Dialog(Activity activity, ViewGroup parent, String content, int type) {
        this.parent = parent;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        FrameLayout coverLayout = new FrameLayout(activity);
        coverLayout.setBackgroundColor(Color.parseColor("#66000000"));
        coverLayout.setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setPadding(padding, padding, padding, padding);
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        if (type == 2) {
            buttons.addView(button(activity, "取消", 2, padding));
        }
        buttons.addView(button(activity, "确定", 1, padding));
        box.addView(buttons);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        coverLayout.addView(box, lp);
        cover = coverLayout;
        parent.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView button(Activity activity, String text, int which, int padding) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(Color.parseColor("#507CF7"));
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> {
            dismiss();
            if (back != null) back.onClick(which);
        });
        return button;
    }

    public void setBack(Back back) {
        this.back = back;
    }

    public void dismiss() {
        parent.removeView(cover);
    }
}
