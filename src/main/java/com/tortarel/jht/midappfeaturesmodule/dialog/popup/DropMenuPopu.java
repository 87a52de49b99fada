/*
 * A drop-down menu popup on BasePopu. initItems inflates one row per string and preselects the
 * first. A tap marks the row selected, reports its text and the caller-set tag to the listener,
 * and dismisses the popup. setCheckItem moves the selection by text without notifying anyone. The
 * tag is an opaque string that is passed back unchanged with each reported click.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.jht.midappfeaturesmodule.R;

import java.util.ArrayList;

public class DropMenuPopu extends BasePopu {
    public onItemClickListener onItemClickListener;

    public DropMenuPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.midm_popu_menu_drop;
    }

    /**
     * This is assigned in initView during the base constructor. Having no initializer, it keeps
     * that value, whereas boxes is reset by its initializer afterwards.
     */
    private LinearLayout mContentLayout;
    private String[] items;
    private ArrayList<View> boxes = new ArrayList<>();

    @Override
    protected void initView() {
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);

    }


    private View mSelectedView;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String options = (String) v.getTag();

            if (mSelectedView != null) {
                // Tapping the already selected row does nothing, except for the "自定义" row, which
                // reports again on every tap.
                if (mSelectedView == v && !options.equals("自定义")) {
                    return;
                } else {
                    mSelectedView.setSelected(false);
                }
            }
            mSelectedView = v;

            mSelectedView.setSelected(true);

            if (onItemClickListener != null) {
               onItemClickListener.onItemClick(options,tag);
            }
            // The popup is dismissed only after the listener has been notified.
            getmEasyPopup().dismiss();


        }
    };
    private String tag;

    //更新tag
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag(){
        return tag;
    }

    /**
     * Each call discards the previous rows, and a null array leaves the menu empty. Every row
     * equal to the first string is marked selected, and mSelectedView ends on the last such row.
     */
    public void initItems(String... items) {
        this.items = items;
        boxes = new ArrayList<>();
        mContentLayout.removeAllViews();
        if (this.items == null)
            return;
        for (String option : this.items) {
            View view = LayoutInflater.from(activity).inflate(R.layout.midm_item_popu_menu_drop,null);
            TextView item = view.findViewById(R.id.tv_item);
            item.setText(option);

            if (option!=null && option.equals(this.items[0])) {
                view.setSelected(true);
                mSelectedView = view;
            }

            mContentLayout.addView(view);
            boxes.add(view);
            // The tag holds the option text, which the click handler reads back as the item name.
            view.setTag(option);
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Matches by displayed text, and the first match wins. No match leaves the selection
     * unchanged, and the listener is not called. mSelectedView must already be set, as it is after
     * initItems with a non-null first item.
     */
    public void setCheckItem(String name){
        for (View childView : boxes) {
            TextView item = childView.findViewById(R.id.tv_item);
            if (item.getText().toString().equals(name)) {
                mSelectedView.setSelected(false);
                childView.setSelected(true);
                mSelectedView = childView;
                break;
            }
        }
    }

    public interface onItemClickListener {
       void onItemClick(String name,String tag);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This returns the base value 0, so BasePopu applies no animation style to this popup.
     */
    @Override
    protected int getAniId() {
        return super.getAniId();
    }
}
