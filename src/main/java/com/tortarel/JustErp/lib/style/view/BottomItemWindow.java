/*
 * Bottom sheet of text options built from one inflated layout: a divider between items, optional
 * blue items and a cancel button. It is shown through an EasyPopup that fills the width, dims the
 * screen to 0.4 black, slides in from the bottom and dismisses on outside touch. A tap closes the
 * sheet before the listener gets the item's text, unless that text was marked unable.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表：点一项后关闭并把该项文字交给监听；可加顶部提示、高亮项和不可点的项
 */
public class BottomItemWindow {

    /** 选项点击；长按返回 true 时关闭弹窗 */
    public interface OnItemClickListener {
        void onItemClick(String item);

        /**
         * Returning true consumes the long press and closes the sheet. false leaves it open and
         * lets the press go on.
         */
        boolean onItemLongClick(String item);
    }

    private final Activity activity;
    private EasyPopup mEasyPopu;
    private final LinearLayout mLayout;
    /**
     * In item order. getItemTextView searches this list by text.
     */
    private final List<TextView> itemViews = new ArrayList<>();
    /**
     * Matched by text, so every item with the same text is blocked at once.
     */
    private final List<String> unableStrings = new ArrayList<>();
    private TextView mTipView;

    public BottomItemWindow(Activity activity, OnItemClickListener listener, String... items) {
        this(activity, listener, null, items);
    }

    /** colorStrings 中的项以蓝色显示 */
    public BottomItemWindow(Activity activity, final OnItemClickListener listener, List<String> colorStrings, String... items) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popu_bottom_menu, null);
        mLayout = contentView.findViewById(R.id.layout);
        mLayout.setBackgroundResource(R.drawable.shape_roundconer_whitebg_14px);
        for (int i = 0; i < items.length; i++) {
            // Dividers go only between items, never before the first one.
            if (i > 0) {
                mLayout.addView(LayoutInflater.from(activity).inflate(R.layout.layout_line, mLayout, false));
            }
            View itemView = LayoutInflater.from(activity).inflate(R.layout.menu_bottom, mLayout, false);
            TextView textView = itemView.findViewById(R.id.btn_menu);
            textView.setText(items[i]);
            if (colorStrings != null && colorStrings.contains(items[i])) {
                textView.setTextColor(Color.parseColor("#507CF7"));
            }
            textView.setOnClickListener(v -> {
                // The item is identified by its current text, so changing a TextView's text
                // through getItemTextView changes what the listener receives and how unable items
                // are matched.
                String item = ((TextView) v).getText().toString();
                if (unableStrings.contains(item)) return;
                // Dismisses before calling the listener, so the listener may open another popup.
                dismiss();
                if (listener != null) listener.onItemClick(item);
            });
            // The unable list is checked only for taps, not for long presses.
            textView.setOnLongClickListener(v -> {
                String item = ((TextView) v).getText().toString();
                if (listener != null && listener.onItemLongClick(item)) {
                    dismiss();
                    return true;
                }
                return false;
            });
            itemViews.add(textView);
            mLayout.addView(itemView);
        }
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        mEasyPopu = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(activity)
                .setFocusAndOutsideEnable(true)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.anim_bottom_enter_exit)
                .setContentView(contentView)
                .apply();
    }

    /** 在选项上方显示一行灰色提示 */
    public BottomItemWindow showTopTip(String tip) {
        if (mTipView == null) {
            mTipView = new TextView(activity);
            mTipView.setGravity(Gravity.CENTER);
            mTipView.setTextColor(Color.parseColor("#86909C"));
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            mTipView.setPadding(padding, padding, padding, padding);
            mLayout.addView(mTipView, 0);
            mLayout.addView(LayoutInflater.from(activity).inflate(R.layout.layout_line, mLayout, false), 1);
        }
        mTipView.setText(tip);
        return this;
    }

    /** 文字为 item 的选项，没有时为 null */
    public TextView getItemTextView(String item) {
        for (TextView textView : itemViews) {
            // Returns the first match when several items share the same text.
            if (textView.getText().toString().equals(item)) return textView;
        }
        return null;
    }

    /** 点这一项不再有反应 */
    public void addUnableString(String item) {
        unableStrings.add(item);
    }

    public void show() {
        // Anchored to the activity's decor view with bottom gravity, so the sheet sits at the
        // bottom of the screen.
        mEasyPopu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        mEasyPopu.dismiss();
    }
}
