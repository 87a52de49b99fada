/*
 * Single-choice list popup: setItemTextArray rebuilds a RadioGroup with one button per string,
 * each click reports that button's text to the listener and closes the popup, and setCheckItem
 * marks a button by its text. Both methods rely on the group found in initView.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.OnItemChooseListener;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

public class PullDownItemPopu extends BasePopu {
    private RadioGroup mGroup;

    public PullDownItemPopu(Activity activity) {
        super(activity);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_pull_down;
    }

    @Override
    protected void initView() {
        mGroup = (RadioGroup) findViewById(R.id.group);
    }

    private String[] itemTextArray;

    public void setItemTextArray(String... resource) {
        itemTextArray = resource;
        mGroup.removeAllViews();
        // Ids start at 100 and count up, so three strings get 100, 101 and 102; RadioGroup.check
        // needs these distinct ids. Because all views are removed first, a later call reuses the
        // same ids without clashing.
        int mItemId = 100;
        for (String itemText : resource) {
            RadioButton rb = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_pull_down, null);
            rb.setText(itemText);
            rb.setId(mItemId);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    // The popup is dismissed even when no listener is set.
                    if (rb != null && onItemChooseListener != null)
                        onItemChooseListener.onItemChoose(rb.getText().toString());
                    dismiss();
                }
            });
            // Each row is full width and 50 dp tall, converted to pixels for this activity.
            mGroup.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(activity, 50.0F)));
            mItemId++;
        }
    }

    /**
     * Checks the first button whose text matches; with no match or no buttons the current check is
     * left unchanged.
     */
    public void setCheckItem(String text) {
        int count = mGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                RadioButton cView = (RadioButton) mGroup.getChildAt(i);
                if (cView.getText().toString().equals(text)) {
                    mGroup.check(cView.getId());
                    break;
                }
            }
        }
    }

    OnItemChooseListener onItemChooseListener;

    public void setOnItemChooseListener(OnItemChooseListener onItemChooseListener) {
        this.onItemChooseListener = onItemChooseListener;
    }

}
