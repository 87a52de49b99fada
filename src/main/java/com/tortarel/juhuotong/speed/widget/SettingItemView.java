/*
 * Settings row whose children are all created in code and added left to right in a fixed order:
 * text column, lock, input, subtext, select mark, switch, arrow. XML attributes set only the
 * initial texts and whether the switch, arrow and select mark show; the rest is changed through
 * setters. Width is shared by weight: the text column takes 2 parts, and the input and subtext
 * take 1 part each when visible, after the wrap-content icons are measured. The select mark
 * follows setSelected only when siv_showSelect is true.
 */
package com.tortarel.juhuotong.speed.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.juhuotong.speed.R;

/**
 * 设置页的一行：标题（及其下的说明）、锁(需更高版本)、别名输入框、副标题、选中标记、开关、箭头。
 * setCheck 只改开关状态、不通知监听；用户拨动开关才通知 setCheckListener。
 * 锁只是标记：锁住的开关照样通知监听，由页面自己判断版本。
 */
public class SettingItemView extends LinearLayout {

    private final TextView mItemText;
    private final TextView mTipText;
    private final ImageView mLockImg;
    private final EditText mInputText;
    private final TextView mSubText;
    private final ImageView mSelectImg;
    private final SlideSwitch mSlideSwitch;
    private final ImageView mArrowImg;
    /**
     * When false the select mark stays GONE whatever the selection; when true it switches between
     * VISIBLE and INVISIBLE, so its space is always kept and the subtext does not shift.
     */
    private final boolean mShowSelect;

    public SettingItemView(Context context) {
        // With null attrs every flag falls back to false and both texts to null.
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        // The 15dp default applies only when neither side was padded; an XML paddingLeft keeps the
        // XML padding.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(15), 0, dp(15), 0);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String itemText = ta.getString(R.styleable.SettingItemView_siv_itemText);
        String subText = ta.getString(R.styleable.SettingItemView_siv_subText);
        boolean showSwitch = ta.getBoolean(R.styleable.SettingItemView_siv_showSwitch, false);
        boolean showArrow = ta.getBoolean(R.styleable.SettingItemView_siv_showArrow, false);
        mShowSelect = ta.getBoolean(R.styleable.SettingItemView_siv_showSelect, false);
        // Values are copied into locals and the field before recycle, which must come after the
        // last read.
        ta.recycle();

        mItemText = new TextView(context);
        mItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mItemText.setTextColor(Color.parseColor("#1D2129"));
        mItemText.setText(itemText);
        mTipText = new TextView(context);
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTipText.setTextColor(Color.parseColor("#86909C"));
        mTipText.setVisibility(GONE);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.addView(mItemText);
        textLayout.addView(mTipText);
        // Width 0 with weight 2: with the input GONE and the subtext shown, the text column gets
        // 2/3 of the leftover width and the subtext 1/3.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

        mLockImg = new ImageView(context);
        mLockImg.setImageResource(R.drawable.icon_lock);
        mLockImg.setVisibility(GONE);
        LayoutParams lockParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lockParams.leftMargin = dp(4);
        addView(mLockImg, lockParams);

        mInputText = new EditText(context);
        mInputText.setSingleLine(true);
        // No background, so the field reads like plain right-aligned text; it stays hidden until
        // showInputEdit(true).
        mInputText.setBackground(null);
        mInputText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mInputText.setVisibility(GONE);
        addView(mInputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mSubText = new TextView(context);
        mSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSubText.setTextColor(Color.parseColor("#86909C"));
        mSubText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mSubText.setSingleLine(true);
        // One line, ellipsized at the end, so a long value is cut instead of wrapping.
        mSubText.setEllipsize(TextUtils.TruncateAt.END);
        mSubText.setText(subText);
        LayoutParams subParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        subParams.leftMargin = dp(10);
        addView(mSubText, subParams);

        mSelectImg = new ImageView(context);
        mSelectImg.setImageResource(R.drawable.mine_ic_siv_select);
        // INVISIBLE rather than GONE keeps the mark's width while unselected.
        mSelectImg.setVisibility(mShowSelect ? INVISIBLE : GONE);
        addView(mSelectImg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSlideSwitch = new SlideSwitch(context);
        mSlideSwitch.setVisibility(showSwitch ? VISIBLE : GONE);
        LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchParams.leftMargin = dp(8);
        addView(mSlideSwitch, switchParams);

        mArrowImg = new ImageView(context);
        mArrowImg.setImageResource(R.drawable.ic_arrow_right_line_gray);
        mArrowImg.setVisibility(showArrow ? VISIBLE : GONE);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = dp(4);
        addView(mArrowImg, arrowParams);
    }

    private int dp(float value) {
        // Converts dip to pixels by screen density and truncates, e.g. 15 at density 1.5 gives 22
        // (from 22.5).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setItemText(String text) {
        mItemText.setText(text);
    }

    /** 标题下方的说明，空则不显示 */
    public void setTip(String tip) {
        mTipText.setText(tip);
        // Null or empty text hides the tip, so it takes no height under the title.
        mTipText.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    public void setSubText(String text) {
        mSubText.setText(text);
    }

    /** 显示锁：该项需要更高版本 */
    public void setLock(boolean lock) {
        mLockImg.setVisibility(lock ? VISIBLE : GONE);
    }

    /** 只改开关状态，不通知监听 */
    public void setCheck(boolean check) {
        mSlideSwitch.setState(check, false);
    }

    public boolean getCheck() {
        return mSlideSwitch.getState();
    }

    /**
     * Same state as getCheck.
     */
    public boolean isCheck() {
        return mSlideSwitch.getState();
    }

    /** 用户拨动开关时通知 */
    public void setCheckListener(SlideSwitch.SlideSwitchListener listener) {
        mSlideSwitch.setSlideSwitchListener(listener);
    }

    /** 点击该行：先选中本行，再通知 listener（几行互斥时由 listener 取消其它行） */
    public void setClickListener(final OnClickListener listener) {
        // Replaces any click listener set earlier. A null listener still leaves the row selectable
        // by tapping.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(true);
                if (listener != null) listener.onClick(v);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Fields are assigned only after the LinearLayout constructor returns, so mSelectImg can
        // be null if setSelected runs before then. Without showSelect, selection changes only the
        // view's own state.
        if (mSelectImg != null && mShowSelect) {
            mSelectImg.setVisibility(selected ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Gives callers the field itself, so they read the typed text from it.
     */
    public EditText getInputText() {
        return mInputText;
    }

    public void setInputText(String text, String hint) {
        mInputText.setText(text);
        // Text and hint are set together. Visibility is unchanged, so showInputEdit(true) is still
        // needed to see them.
        mInputText.setHint(hint);
    }

    public void showInputEdit(boolean show) {
        mInputText.setVisibility(show ? VISIBLE : GONE);
    }
}
