/*
 * Uses the right compound drawable slot as a clear button: the icon is kept in mClearDrawable and
 * swapped in or out of that slot as focus and text change. The view registers itself as its own
 * focus listener and text watcher, so calling setOnFocusChangeListener would replace it; outside
 * callers use setoOnMFocusChangeListener instead. hasFocus records the latest focus state for
 * onTextChanged, and taps on the icon area are consumed and clear the text.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除按钮，点它清空文字并通知 OnClearClickListener
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearDrawable;
    private boolean hasFocus;
    private View.OnClickListener onClearClickListener;
    private View.OnFocusChangeListener onMFocusChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A right drawable declared in the layout is reused as the clear icon; the default
        // drawable is loaded only when there is none.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.justerp_ic_clear);
        }
        // setCompoundDrawables uses the drawable's own bounds, so the intrinsic size is set here
        // once.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // The icon starts hidden and appears only once the view has focus and text.
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /** 点清除按钮后调用，参数是本输入框 */
    public void setOnClearClickListener(View.OnClickListener listener) {
        this.onClearClickListener = listener;
    }

    /** 焦点变化(输入框自己也要监听焦点，所以另设) */
    public void setoOnMFocusChangeListener(View.OnFocusChangeListener listener) {
        this.onMFocusChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon band runs from the end of the text area to the plain right padding; e.g.
            // width 300, total right padding 60 and right padding 10 give x between 240 and 290.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                // setText fires onTextChanged, which hides the icon while the field has focus.
                setText("");
                if (onClearClickListener != null) {
                    onClearClickListener.onClick(this);
                }
                // Returning true consumes the tap, so normal EditText touch handling never sees
                // it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        // Losing focus always hides the icon; gaining focus shows it only when there is text.
        setClearIconVisible(hasFocus && getText() != null && getText().length() > 0);
        if (onMFocusChangeListener != null) {
            onMFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // This method also overrides TextView's own onTextChanged, so it runs from the superclass
        // constructor too, when hasFocus is still false. Text set while unfocused never shows the
        // icon.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
