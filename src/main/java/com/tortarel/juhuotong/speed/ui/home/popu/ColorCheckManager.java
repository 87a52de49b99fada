/*
 * Builds a row of single-choice check boxes inside a FlowLayout from a string array, each paired
 * with a badge TextView, and keeps at most one box checked. initData rebuilds the boxes, reusing
 * item views that were already in the layout before inflating new ones. A click swaps the checked
 * box, calls playAdd on the hosting BaseActivity and reports the new index to the listener. check,
 * notifyBage and setAllChecked change selection or badges by index without calling the listener.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

/**
 * 颜色checkBox管理
 */
public class ColorCheckManager {
    private CheckBox lastCheckBox;
    private String mColors[] =new String[] {};
    private ArrayList<CheckBox> mColorCheckBoxArray = new ArrayList();
    /**
     * Stays true until initData runs, so setVisible hides the layout before any data is set.
     */
    boolean emptyColor = true;
    private FlowLayout mColorsFlowLayout;
    private Context context;
    /**
     * Pool of item views taken from the layout before it is cleared; getColorItem takes from it
     * first, and unused views stay pooled for the next call.
     */
    private ArrayList<View> colorList = new ArrayList<>();
    private boolean hasPlaySound = false;
    private OnCheckChangedListener onCheckChangedListener;
    public interface OnCheckChangedListener{
          void onCheckChanged(int color,FlowLayout flowLayout);
    }



    public ColorCheckManager(Context context, FlowLayout colorsFlowLayout, OnCheckChangedListener onCheckChangedListener) {
        this.context = context;
        this.mColorsFlowLayout = colorsFlowLayout;
        this.onCheckChangedListener = onCheckChangedListener;
    }

    public void initData(String[] colors){
        this.mColors = colors;
        addColors(mColors);
        // For example {""} gives true and hides the layout, {"红","蓝"} gives false, and null also
        // gives false.
        emptyColor = colors != null && colors.length == 1 && StringUtil.isEmpty(colors[0]);
        mColorsFlowLayout.setVisibility(emptyColor? View.GONE :View.VISIBLE);
    }

    private void addColors(String[] colors) {
        if(null == colors ||colors.length == 0){
            return;
        }
        // Pools the old children before removeAllViews so their CheckBox and badge wiring can be
        // reused.
        for (int index= 0; index<mColorsFlowLayout.getChildCount(); index++) {
            colorList.add(mColorsFlowLayout.getChildAt(index));
        }
        mColorsFlowLayout.removeAllViews();
        mColorCheckBoxArray.clear();
        for (String a: colors) {
            View colorItemView = getColorItem();
            mColorsFlowLayout.addView(colorItemView);
            CheckBox colorItem = colorItemView.findViewById(R.id.cb_item);
            // 判断字符串是否是一个字符
            if(StringUtil.isEmpty(a)||a.length()!=1) {
                colorItem.setText(a);
            }else {
                colorItem.setText(" " + a + " ");
            }
            colorItem.setChecked(false);
            mColorCheckBoxArray.add(colorItem);
            colorItem.setOnClickListener(clickListener);
        }
        // The guard above ensures at least one box exists, so the first entry is checked by
        // default and becomes the reference for the next click.
        mColorCheckBoxArray.get(0).setChecked(true);
        lastCheckBox = mColorCheckBoxArray.get(0);
    }

        //创建颜色单选框
    private View getColorItem() {
        // A recycled view's CheckBox keeps its badge TextView as the tag; resetting it to "0" hides
        // the badge through the watcher below.
        if (colorList.size() > 0) {
            View view = colorList.remove(0);
            TextView tv = (TextView) view.findViewById(R.id.cb_item).getTag();
            if (tv != null) {
                tv.setText("0");
            }
            return view;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_sku_color, null);
        CheckBox colorItem = (CheckBox) view.findViewById(R.id.cb_item);
        TextView mBadgeView = (TextView) view.findViewById(R.id.bageView);
        mBadgeView.addTextChangedListener(new FloatTextWatcher(10, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The badge is hidden only when its text is exactly "0", which is what
                // getColorItem and a zero count from notifyBage set.
                mBadgeView.setVisibility(s.toString().equals("0") ? View.GONE : View.VISIBLE);
            }
        });
        // The badge is stored as the CheckBox tag so notifyBage and the view pool can reach it
        // later.
        colorItem.setTag(mBadgeView);
        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicking the box that is already checked only re-checks it; the sound and the
            // listener fire only when the selection moves to a different box.
            if(lastCheckBox!=null){
                lastCheckBox.setChecked(lastCheckBox==v);
                if(lastCheckBox!=v){
                    ((BaseActivity)scanForActivity(context)).playAdd();
                    hasPlaySound = true;
                    // The index comes from the box's position in mColorCheckBoxArray, which
                    // matches the order of the colors array.
                    onCheckChangedListener.onCheckChanged( mColorCheckBoxArray.indexOf(v),mColorsFlowLayout);
                }
            }
            lastCheckBox = (CheckBox) v;
            lastCheckBox.setChecked(true);
        }
    };

    public void notifyBage(int index, int num) {
        if (null != mColorCheckBoxArray && index > -1 && index < mColorCheckBoxArray.size()) {
            TextView textView = (TextView) mColorCheckBoxArray.get(index).getTag();
            String sNum = num + "";
            // Counts longer than four characters are capped: 12345 shows "9999+", while 9999 shows
            // "9999".
            textView.setText(sNum.length() > 4 ? "9999+" : sNum);
        }
    }

    /**
     * Selects by index without playing a sound or calling the listener; an index out of range
     * still unchecks the previous box.
     */
    public void check(int index) {
        if (lastCheckBox != null) {
            lastCheckBox.setChecked(false);
        }
        if (mColorCheckBoxArray != null && mColorCheckBoxArray.size() > index&&index>=0) {
            lastCheckBox= mColorCheckBoxArray.get(index);
            mColorCheckBoxArray.get(index).setChecked(true);
            hasPlaySound = false;

        }
    }

    public void setVisible(boolean isSkuVip) {
        if(mColorsFlowLayout != null){
            // The layout is visible only when isSkuVip is true and the colors are not the single
            // empty entry.
            mColorsFlowLayout.setVisibility(isSkuVip && !emptyColor ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With checked true every box is checked and made unclickable; with false all are unchecked,
     * made clickable again, and the box at index is re-checked. lastCheckBox is not updated here.
     */
    public void setAllChecked(boolean checked, int index) {
        if(mColorCheckBoxArray != null) {
            for (CheckBox follower : mColorCheckBoxArray) {
                follower.setChecked(checked);
                follower.setClickable(!checked);
            }
            if (!checked && index > -1 && index < mColorCheckBoxArray.size()) {
                mColorCheckBoxArray.get(index).setChecked(true);
            }
        }
    }

    // 沿ContextWrapper链查找Activity
    private static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
