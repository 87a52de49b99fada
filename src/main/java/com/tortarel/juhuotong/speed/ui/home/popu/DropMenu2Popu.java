/*
 * Builds a dimmed drop-down menu 130 dp wide on an EasyPopup, with one row per label passed to
 * initItems. One row at a time is marked selected; a tap on a different row moves the mark,
 * reports the label together with this menu's tag, and closes the popup. setCheckItem lets callers
 * move or clear the mark from outside without reporting anything. The tag lets one listener tell
 * apart several menus that share it.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

/**
 * 下拉菜单
 */
public class DropMenu2Popu {


    /**
     * Used to inflate rows and convert dp sizes, so it must stay valid while the menu is in use.
     */
    Activity activity;

    protected EasyPopup mEasyPopup;
    private String[] items;
    private LinearLayout mContentLayout;
    /**
     * One inflated row per item, in display order; the click handler uses it to map a tapped text
     * view back to its row.
     */
    private ArrayList<View> boxes = new ArrayList<>();
    private View mSelectedView;
    private ImageView mArrowImg;

    /**
     * Passed unchanged to onItemClick alongside the label.
     */
    private String tag;

    public DropMenu2Popu(Activity context) {
        this.activity = context;
        initView();
    }

    protected void initView() {

        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(activity, 130));

        mEasyPopup.setDimView(new LinearLayout(activity));
        mEasyPopup.setContentView(activity, R.layout.popu_menu_drop2).apply();

        mContentLayout = mEasyPopup.findViewById(R.id.layout_content);
        mArrowImg = mEasyPopup.findViewById(R.id.iv_arrow);
    }


    // -1 左对齐，0 居中，其他 右对齐
    public void setArrowGravity(int gravity) {
        // Edits the arrow's existing params in place, so the arrow must sit directly inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
        if (gravity == -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (gravity == 0) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Replaces all rows; a null argument leaves the menu empty. The first label starts out
     * selected.
     */
    public void initItems(String... items) {
        this.items = items;

        boxes = new ArrayList<>();
        mContentLayout.removeAllViews();

        if (items == null) return;
        int index = 0;
        for (String item : items) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_popu_menu_drop2, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 48.5f));
            view.setLayoutParams(lp);
            TextView textView = view.findViewById(R.id.tv_item);

            // First row gets top rounded corners and last row bottom ones; a single row matches
            // the first case and gets only the top rounding.
            if (index == 0) {
                textView.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_4dp);
            } else if (index == items.length - 1) {
                textView.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_4dp);
            } else {
                textView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            textView.setText(item);
            // Compared by text, so any later row repeating the first label is also marked, and
            // mSelectedView ends on the last such row.
            if (item.equals(items[0])) {
                view.setSelected(true);
                mSelectedView = view;
            }
            mContentLayout.addView(view);
            boxes.add(view);
            // The click listener sits on the text view, whose tag carries the label reported back.
            textView.setTag(item);
            textView.setOnClickListener(onClickListener);
            view.findViewById(R.id.line);
            index++;
        }
    }

    /**
     * A null item clears the current mark when one exists. Otherwise the row whose displayed text
     * equals mItem becomes selected; with no match nothing changes.
     */
    public void setCheckItem(String mItem) {
        if (mItem == null) {
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
                return;
            }
        }
        for (View view : boxes) {
            TextView mItemText = view.findViewById(R.id.tv_item);
            String item = mItemText.getText().toString();
            if (item.equals(mItem)) {
                mSelectedView.setSelected(false);
                view.setSelected(true);
                mSelectedView = view;
                break;
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String label = (String) view.getTag();
            View itemView = view;
            for (View box : boxes) {
                if (box.findViewById(R.id.tv_item) == view) {
                    itemView = box;
                    break;
                }
            }
            if (mSelectedView != null) {
                // Re-tapping the selected row closes nothing and reports nothing, except for the
                // "自定义" row.
                if (mSelectedView == itemView && !label.equals("自定义")) { //自定义可重复选择
                    return;
                }
                mSelectedView.setSelected(false);
            }
            mSelectedView = itemView;
            mSelectedView.setSelected(true);
            if (onItemClickListener != null) {
                // Reported before dismiss, so the listener runs while the popup is still showing.
                onItemClickListener.onItemClick(label, tag);
            }
            getmEasyPopup().dismiss();
        }
    };


    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }

    public void addDimView(ViewGroup view) {
        mEasyPopup.addDimView(view);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mEasyPopup.setOnDismissListener(onDismissListener);
    }


    public onItemClickListener onItemClickListener;

    public interface onItemClickListener {
        void onItemClick(String label, String tag);

    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
