/*
 * Builds a vertical menu from the given strings: one inflated row per string goes into the content
 * layout, the separator of the last row is hidden, and the row TextViews are kept so one click
 * listener and a selected state can later be applied to all of them.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.purchaselibrary.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;

public class MenuItemPopu extends BasePopu {
    private LinearLayout mContentLayout;
    private String[] itemStrArray;

    public MenuItemPopu(Activity activity, int gravity, String... itemStrArray) {
        super(activity);
        ((RelativeLayout) findViewById(R.id.layout)).setGravity(gravity);
        this.itemStrArray = itemStrArray;
        initData();
    }

    public MenuItemPopu(Activity activity, String... itemStrArray) {
        super(activity);
        this.itemStrArray = itemStrArray;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_menu_item;
    }

    @Override
    protected void initView() {
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
    }

    /**
     * Field initialisers run only after super() returns, and initData fills this list after that,
     * so code reached from the superclass constructor must not use it.
     */
    private ArrayList<TextView> mItemViewArray = new ArrayList<>();

    private void initData() {
        for (int i = 0; i < itemStrArray.length; i++) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_menu_item, null);
            mContentLayout.addView(itemView);

            TextView tv_item = (TextView) itemView.findViewById(R.id.tv_item);
            mItemViewArray.add(tv_item);
            tv_item.setText(itemStrArray[i]);

            if (i == itemStrArray.length - 1)
                itemView.findViewById(R.id.view_line).setVisibility(View.GONE);
        }
    }

    /**
     * Every row gets the same listener, which can tell rows apart only through the View it
     * receives.
     */
    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        for (TextView itemView : mItemViewArray) {
            itemView.setOnClickListener(onItemClickListener);
        }
    }

    /**
     * Selects exactly the rows whose text equals the argument; duplicate strings select several
     * rows, and null or unmatched text clears them all.
     */
    public void setSelectedItem(String selectedItem) {
        if (mItemViewArray != null) {
            for (TextView itemView : mItemViewArray) {
                itemView.setSelected(itemView.getText().toString().equals(selectedItem));
            }
        }
    }
}
