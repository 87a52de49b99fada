/*
 * Manages a row of single-choice color checkboxes inside a FlowLayout, each with a count badge.
 * initData rebuilds the row, drawing item views from a pool where it can, and checks the first
 * color. A tap or check(index) moves the single checked box, and only taps report the new index to
 * the listener. hasPlaySound lets a check call made after a tap skip the sound the tap already
 * played.
 */
package com.example.purchaselibrary.popu;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;

import java.util.ArrayList;

public class ColorCheckManager {

    private RecyclerView mRecyclerView;
    private FlowLayout mColorsFlowLayout;
    private Context context;
    private ArrayList<String> mColors = new ArrayList<>();
    private ArrayList<CheckBox> mColorCheckBoxArray = new ArrayList<>();

    /**
     * Pool of detached item views; addColors adds every current child before clearing the layout,
     * and getColorItem takes from the front.
     */
    private ArrayList<View> colorList = new ArrayList<>();
    private CheckBox lastCheckBox;
    private boolean hasPlaySound = false;
    private OnCheckChangedListener onCheckChangedListener;

    public ColorCheckManager(Context context, FlowLayout mColorsFlowLayout, OnCheckChangedListener onCheckChangedListener) {
        this.context = context;
        this.mColorsFlowLayout = mColorsFlowLayout;
        this.onCheckChangedListener = onCheckChangedListener;
    }

    /**
     * A list holding just one empty string hides the row (8 is View.GONE, 0 is View.VISIBLE); any
     * other list leaves it visible.
     */
    public void initData(ArrayList<String> colorsArray) {
        mColors = colorsArray;
        addColors(colorsArray);
        int visible = 0;
        if (colorsArray != null && colorsArray.size() == 1 && StringUtil.isEmpty(colorsArray.get(0))) {
            visible = 8;
        }
        mColorsFlowLayout.setVisibility(visible);
    }

    private void addColors(ArrayList<String> colorsArray) {
        //view 回收利用
        for (int index = 0; index < mColorsFlowLayout.getChildCount(); index++) {
            colorList.add(mColorsFlowLayout.getChildAt(index));
        }
        mColorsFlowLayout.removeAllViews();
        mColorCheckBoxArray.clear();

        for (String color : colorsArray) {
            View colorItemView = getColorItem();
            mColorsFlowLayout.addView(colorItemView);
            CheckBox colorCheckBox = colorItemView.findViewById(R.id.cb_item);
            colorCheckBox.setText(color);
            colorCheckBox.setChecked(false);
            mColorCheckBoxArray.add(colorCheckBox);
            colorCheckBox.setOnClickListener(clickListener);
        }
        // The first color is always checked after a rebuild, which needs colorsArray to be
        // non-empty.
        mColorCheckBoxArray.get(0).setChecked(true);
        lastCheckBox = mColorCheckBoxArray.get(0);
    }

    private View getColorItem() {

        // A pooled view is reused only if its tag holds a badge view, whose text is reset to "0"
        // to hide it; otherwise a new view is inflated.
        if (colorList.size() > 0) {
            View view = colorList.remove(0);
            TextView tag = (TextView) view.getTag();
            if (tag != null) {
                tag.setText("0");
                return view;
            } else {
                return getNewView();
            }
        } else {
            return getNewView();
        }

    }

    private View getNewView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sku_color_pruchase, null);
        CheckBox cb_item = view.findViewById(R.id.cb_item);
        final TextView mBadgeView = view.findViewById(R.id.bageView);
        // After FloatTextWatcher handles the change, the badge is hidden when its text is exactly
        // "0" and shown otherwise.
        mBadgeView.addTextChangedListener(new FloatTextWatcher(10, 0) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mBadgeView.setVisibility(s.toString().equals("0") ? View.GONE : View.VISIBLE);
            }
        });
        // The badge is kept as the checkbox's tag so notifyBage can find it by color index.
        cb_item.setTag(mBadgeView);
        return view;
    }

    public void notifyBage(int index, int number) {
        TextView mBageView = (TextView) mColorCheckBoxArray.get(index).getTag();
        String s = number + "";
        // Text longer than four characters collapses to "9999+": 12345 shows "9999+", while 9999
        // shows as is.
        s = s.length() > 4 ? "9999+" : s;
        mBageView.setText(s);
    }

    /**
     * Plays the add sound unless a tap just played it, then resets the flag so the next call plays
     * again.
     */
    public void check(int index) {
        if (lastCheckBox != null) {
            lastCheckBox.setChecked(false);
        }
        lastCheckBox = mColorCheckBoxArray.get(index);
        lastCheckBox.setChecked(true);
        if (!hasPlaySound) {
            ((BaseActivity) context).playAdd();
        }

        hasPlaySound = false;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-tapping the checked box keeps it checked and reports nothing. Tapping another box
            // unchecks the old one, plays the sound and reports the new index.
            if (lastCheckBox != null) {
                lastCheckBox.setChecked(lastCheckBox == v);
                if (lastCheckBox != v) {
                    ((BaseActivity) context).playAdd();
                    hasPlaySound = true;
                    onCheckChangedListener.onCheckChanged(mColorCheckBoxArray.indexOf(v));
                }
            }
            lastCheckBox = (CheckBox) v;
            lastCheckBox.setChecked(true);
        }
    };

    public interface OnCheckChangedListener {
        void onCheckChanged(int colorIndex);
    }
}
