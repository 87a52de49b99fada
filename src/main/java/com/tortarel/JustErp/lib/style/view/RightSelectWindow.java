/*
 * Drop-down menu of text items in a white rounded box, with an optional grey title on top. It is
 * shown below an anchor view through an EasyPopup that dismisses on outside touch and gets no
 * background dim. A tap can mark the item in blue, then closes the menu and passes the item's text
 * to the listener.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

/**
 * 在某个 view 下方弹出的选项菜单(如搜索类型)：点一项后关闭并把该项文字交给监听
 */
public class RightSelectWindow {

    /** 选中了一项 */
    public interface OnSelectListener {
        void onSelect(String item);
    }

    private EasyPopup mEasyPopup;
    private final LinearLayout mLayout;
    private final boolean showSelected;
    /**
     * The item marked last; it keeps its colour between shows because the views are reused.
     */
    private TextView selectedView;

    public RightSelectWindow(Activity activity, String title, OnSelectListener listener,
                             PopupWindow.OnDismissListener dismissListener, String... items) {
        this(activity, title, false, listener, dismissListener, items);
    }

    /**
     * @param title         菜单上方的标题，null 时不显示
     * @param showSelected  是否以蓝色标出上次选的项
     */
    public RightSelectWindow(Activity activity, String title, boolean showSelected, final OnSelectListener listener,
                             PopupWindow.OnDismissListener dismissListener, String... items) {
        this.showSelected = showSelected;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        mLayout = new LinearLayout(activity);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundResource(R.drawable.shape_roundconer_whitebg_14px);
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor("#86909C"));
            titleView.setPadding(padding, padding, padding, padding);
            mLayout.addView(titleView);
        }
        for (String item : items) {
            TextView itemView = new TextView(activity);
            itemView.setText(item);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            // mEasyPopup is assigned after this loop, but the lambda only runs on a tap, after the
            // constructor has finished.
            itemView.setOnClickListener(v -> {
                select((TextView) v);
                // Dismissing first means dismissListener runs before onSelect.
                mEasyPopup.dismiss();
                if (listener != null) listener.onSelect(((TextView) v).getText().toString());
            });
            mLayout.addView(itemView);
        }
        mEasyPopup = EasyPopup.create()
                .setContext(activity)
                .setFocusAndOutsideEnable(true)
                .setContentView(mLayout)
                .setOnDismissListener(dismissListener)
                .apply();
    }

    private void select(TextView view) {
        // With showSelected false, no colours change at all.
        if (!showSelected) return;
        // Resets the earlier item to the normal text colour before marking the new one blue.
        if (selectedView != null) selectedView.setTextColor(Color.parseColor("#262A2E"));
        view.setTextColor(Color.parseColor("#507CF7"));
        selectedView = view;
    }

    /** 在 anchor 下方弹出 */
    public void show(View anchor) {
        mEasyPopup.showAsDropDown(anchor);
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }
}
