/*
 * Builds a bottom-anchored popup menu with one row per title plus a cancel button, and shows it
 * dimmed over an activity. The constructor does all the building through init, so a menu's titles
 * cannot change after creation. Each row's tap or long press is turned into a call on the supplied
 * listener with the row's text, and the popup is closed on the way. show and dismiss only forward
 * to the EasyPopup built in init.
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

public class BottomMenuWindow {

    /**
     * Created at the end of init; the row click handlers, show and dismiss all rely on it.
     */
    private EasyPopup mEasyPopu;

    private Activity activity;

    public BottomMenuWindow(Activity activity, OnItemClickListener onItemClickListener, String... titles) {

        init(activity, onItemClickListener, titles);
        // Stored after init runs, since only show needs the activity, for its decor view.
        this.activity = activity;
    }

    private void init(Activity activity, OnItemClickListener itemClickListener, String... titles) {


        final OnItemClickListener onItemClickListener = itemClickListener;
        // The rows are added to the "layout" container of this inflated view, and the whole view
        // becomes the popup's content.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.popu_bottom_menu, null);
        LinearLayout mLayout = (LinearLayout) inflate.findViewById(R.id.layout);
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            View btnView = LayoutInflater.from(activity).inflate(R.layout.menu_bottom, null);
            btnView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView btn_menu = (TextView) btnView.findViewById(R.id.btn_menu);
            View mLine = null;
            // With a single title, one drawable with all four corners rounded goes on the row
            // itself. With several titles, the first and last buttons get top-rounded and
            // bottom-rounded shapes.
            if (length == 1) {
                //设置背景就14圆角就可以了
                btnView.setBackgroundResource(R.drawable.shape_roundconer_whitebg_14px);
            } else {
                // A divider is added after the first row and after each middle row, but not after
                // the last. With three titles the order is row, line, row, line, row.
                if (i == 0) {
                    btn_menu.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_14dp);
                    //添加分割线
                    mLine = LayoutInflater.from(activity).inflate(R.layout.layout_line, null);
                } else if (i == length - 1) {
                    btn_menu.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_14dp);
                } else if (i == 0 || i == length - 1) {
                    //第一个和最后一个不设置背景
                } else {
                    // Middle rows get a translucent white fill rather than a rounded shape.
                    btn_menu.setBackgroundColor(Color.parseColor("#aaffffff"));
                    //添加分割线
                    mLine = LayoutInflater.from(activity).inflate(R.layout.layout_line, null);
                }
            }
            btnView.setAlpha(0.8f);
            btn_menu.setText(titles[i]);
            btn_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener a tap does nothing, and the popup stays open.
                    if (onItemClickListener != null) {
                        mEasyPopu.dismiss();
                        TextView btn = (TextView) view;
                        onItemClickListener.onItemClick(btn.getText().toString());

                    }
                }
            });
            btn_menu.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The popup closes only when the listener returns true for the long press;
                    // returning false lets the system treat the long press as unhandled.
                    if (onItemClickListener != null && onItemClickListener.onItemLongClick(((TextView) view).getText().toString())) {
                        mEasyPopu.dismiss();
                        return true;

                    }
                    return false;
                }
            });
            mLayout.addView(btnView);
            if (mLine != null) {
                mLayout.addView(mLine);
            }
        }
        inflate.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The popup dims the screen behind it to 40% black, and takes focus so that touching
        // outside can close it.
        mEasyPopu = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(activity)
                .setFocusAndOutsideEnable(true)
                .setContentView(inflate)
                .apply();

        mEasyPopu.apply();


    }

    public void show() {
        // The popup is anchored to the activity's window at its bottom edge, with no offset.
        mEasyPopu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }


    public void dismiss() {
        mEasyPopu.dismiss();
    }


    /**
     * Both methods receive the tapped row's title text, not its position, so duplicate titles
     * cannot be told apart.
     */
    public interface OnItemClickListener {
        void onItemClick(String text);

        boolean onItemLongClick(String text);
    }
}
