/*
 * Keeps the right compound drawable slot in step with the text: the clear icon while there is
 * text, nothing when the text is empty, or a fixed end icon when always-show mode is on.
 * updateEndIcon makes that choice and runs at construction, on every text change and when the mode
 * is set. onTouchEvent treats an up event inside that slot's area as a tap on it.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 带清除按钮的文字(筛选条件)：有文字时右侧显示清除按钮，点它清空文字并通知 OnClearClickListener。
 * setIsAlwaysShowEndIcon(true, icon) 后右侧一直显示 icon(如锁)，点它只通知监听、不清空文字。
 */
public class ClearTextView extends AppCompatTextView implements TextWatcher {

    private Drawable mClearDrawable;
    private Drawable mEndIcon;
    private boolean isAlwaysShowEndIcon;
    private View.OnClickListener onClearClickListener;

    public ClearTextView(Context context) {
        this(context, null);
    }

    public ClearTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ClearTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A right drawable from the layout is not reused: the default clear icon is always loaded,
        // and updateEndIcon replaces whatever sits in the right slot.
        mClearDrawable = getResources().getDrawable(R.drawable.justerp_ic_clear);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        // Run once here because text from the layout was set before the watcher was registered.
        updateEndIcon();
    }

    /** 点右侧按钮后调用，参数是本控件 */
    public void setOnClearClickListener(View.OnClickListener listener) {
        this.onClearClickListener = listener;
    }

    public void setIsAlwaysShowEndIcon(boolean isAlwaysShow, Drawable icon) {
        this.isAlwaysShowEndIcon = isAlwaysShow;
        this.mEndIcon = icon;
        if (icon != null) {
            // The icon is squared to the text size in pixels, falling back to its intrinsic
            // height; e.g. 14sp at scaled density 3 gives a 42 by 42 icon.
            int size = (int) (getTextSize() > 0 ? getTextSize() : icon.getIntrinsicHeight());
            icon.setBounds(0, 0, size, size);
        }
        updateEndIcon();
    }

    private void updateEndIcon() {
        Drawable right;
        // Always-show mode without an icon falls back to the clear-icon rule.
        if (isAlwaysShowEndIcon && mEndIcon != null) {
            right = mEndIcon;
        } else {
            right = getText() != null && getText().length() > 0 ? mClearDrawable : null;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same hit band as ClearEditText: x between width minus total right padding and width
        // minus right padding.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > (getWidth() - getTotalPaddingRight())
                && event.getX() < (getWidth() - getPaddingRight())) {
            if (!isAlwaysShowEndIcon) {
                setText("");
            }
            if (onClearClickListener != null) {
                onClearClickListener.onClick(this);
            }
            // The tap is consumed even when no listener is set.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This method also overrides TextView's own onTextChanged, which setText calls from the
        // superclass constructor before mClearDrawable is assigned; the null check skips that
        // early call, and the constructor's updateEndIcon covers it.
        if (mClearDrawable != null) {
            updateEndIcon();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
