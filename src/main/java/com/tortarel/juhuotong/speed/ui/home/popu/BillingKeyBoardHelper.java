/*
 * Coordinates the system soft keyboard (IME) with a custom numeric KeyBordView that sits below an
 * EditText inside a KeyboardLayout. A global-layout listener measures the IME from the visible
 * window frame. When the IME opens, the layout slides up by the IME height minus the numeric
 * keyboard height; when it closes, the layout slides back and the numeric keyboard is shown again.
 * Two flags carry the state: isKeyboardShowing for the IME and mKeyBordView.isShowing for the
 * numeric pad. Touching the edit box, pressing commit, dismissing the pad and calling hideIme all
 * switch between the two. The Activity passed in must be a BaseActivity, because it is cast to one
 * for showIme and hideIme2.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.view.KeyboardLayout;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;

import timber.log.Timber;

public class BillingKeyBoardHelper {

    private KeyBordView mKeyBordView;
    private EditText mSearchEdit;
    private KeyboardLayout mKeyboardLayout;
    private View parentContent;
    /**
     * Set when the layout listener detects an open IME and the layout has been shifted; it is
     * cleared when the layout slides back or in hideIme.
     */
    public boolean isKeyboardShowing = false;//是否显示键盘
    /**
     * Assumed IME height used until onGlobalLayout measures the real one.
     */
    int mKeyboardHeight = 400;
    private String TAG = "BillingKeyBoardHelper";
    private Activity activity;

    public BillingKeyBoardHelper(Activity activity, KeyBordView keyBordView, EditText searchEdit, KeyboardLayout keyboardLayout, View parentContent) {
        this.mKeyBordView = keyBordView;
        this.mSearchEdit = searchEdit;
        this.mKeyboardLayout = keyboardLayout;
        this.parentContent = parentContent;
        this.activity = activity;
        // The edit is bound to the numeric pad, and init() then wires every listener, so the
        // helper is usable as soon as it is constructed.
        keyBordView.setDoAni(false);
        keyBordView.bindEdit(searchEdit);
        init();
    }


    /**
     * hintView is shown and takes the place of the EditText hint, whose colour is made fully
     * transparent. It stays visible only while the text is empty.
     */
    public void setHintView(View hintView){
        hintView.setVisibility(View.VISIBLE);
        mSearchEdit.setHintTextColor(Color.parseColor("#00000000"));
        mSearchEdit.addTextChangedListener(new FloatTextWatcher(80, 90) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hintView.setVisibility(mSearchEdit.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void init() {
        parentContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentContent.getWindowVisibleDisplayFrame(r);
                // The visible frame excludes the IME, so the difference from the root height is
                // the IME height. For example, root 1800 and visible 1000 give 800.
                int screenHeight = r.bottom - r.top;
                int rootHeight = parentContent.getHeight();
                int heightDifference = rootHeight - screenHeight;
                // TODO: 当textview得到焦点时，也会执行以下代码
                //通过一个var来标记当前键盘是否被隐藏，如果是，则调用setHideState，如果不是，则调用setShowState
                if (heightDifference == 0 && !isHideIme) {
                    //隐藏键盘的故障解决
                    setHideState();
                } else if (heightDifference * 3 > rootHeight) {//适用于输入框是一直显示的，在键盘显示前和隐藏后布局是不会改变的
                    // The 1/3 rule filters out small changes: 800*3=2400 > 1800 counts as an open
                    // IME, while a 100 px change does nothing. isHideIme blocks this branch and
                    // the zero branch for 500 ms after hideIme.
                    if (!isHideIme) {
                        //应该在键盘打开的时候做的操作，利用如下常用的方法即可拿到软键盘的高带下
                        mKeyboardHeight = heightDifference;
                        setShowState();
                    }
                }
                Timber.tag(TAG).v("getViewTreeObserver  height=" + mKeyboardLayout.getHeight() + "   top=" + mKeyboardLayout.getTop() + "  bottom" + mKeyboardLayout.getBottom());
            }
        });

        mKeyBordView.setOnCommitlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forcing isShowing to true first makes sure the guard in hideSelfKeyboard(false)
                // lets the collapse run.
                mKeyBordView.isShowing = true;
                hideSelfKeyboard(false);
            }
        });

        mKeyBordView.setDismiss();
        mKeyBordView.setOnShowListener(new KeyBordView.OnShowListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                // When the pad is dismissed, the edit returns to plain text input and the system
                // IME is raised on it.
                mSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                //重新弹出系统键盘
                ((BaseActivity) activity).showIme(mSearchEdit);
            }
        });

        // TODO: 键盘显示状态下  给editText一个touch事件，如果点击的是editText，键盘组件不隐藏
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only when neither keyboard is up; on ACTION_DOWN it expands the numeric pad
                // area. Returning false lets the EditText still take the touch for focus and the
                // cursor.
                if (!mKeyBordView.isShowing && !isKeyboardShowing) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mKeyBordView.setVisibility(View.VISIBLE);
                        hideSelfKeyboard(true);
                    } else {
                        motionEvent.getAction();
                    }
                }
                return false;
            }
        });
    }


    /**
     * 键盘显示时的状态
     */
    private void setShowState() {
        // Runs once per opening. offset is the IME height minus the pad height, for example
        // 800-600=200, so the layout slides up 200 px over 300 ms and the pad is covered by the
        // IME.
        if (!isKeyboardShowing) {
            isKeyboardShowing = true;
            int offset = mKeyboardHeight - mKeyBordView.getHeight();//键盘的高度 -  三方键盘布局的高度  = 自己写的键盘的高度
            AnimatorSet set = Animator.translate(mKeyboardLayout, 0, 0,
                    mKeyboardLayout.getTop(), mKeyboardLayout.getTop() - offset, 300);
            set.start();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    //动画结束后获取焦点，光标显示在末尾
                    mSearchEdit.requestFocus();
                    mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
                }
            });
        }
    }

    /**
     * 键盘隐藏时的状态
     */
    private void setHideState() {
        if (isKeyboardShowing) {
            int offset = mKeyboardHeight - mKeyBordView.getHeight();
            // Reverses the setShowState shift over 200 ms, and show() brings the numeric pad back
            // at once. isKeyboardShowing is cleared only when the animation ends, so a layout pass
            // during the slide will not start a second one.
            Animator.translate(mKeyboardLayout, 0, 0, mKeyboardLayout.getTop() - offset, mKeyboardLayout.getTop(), 200).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    isKeyboardShowing = false;
                    //动画结束后获取焦点，光标显示在末尾
                    mSearchEdit.requestFocus();
                    mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
                }
            });
            mKeyBordView.show();
        }
    }

    /**
     * Measured pad and layout heights, cached the first time either is zero and reused after that.
     */
    private int mKeyBoardHeight;
    private int mKeyBoardLayoutHeight;

    /**
     * 显示或隐藏键盘
     *
     * @param show 是否显示
     */
    private void hideSelfKeyboard(boolean show) {
        // Returns early when the requested state equals mKeyBordView.isShowing, so callers that
        // need the animation force the flag first.
        if (show && mKeyBordView.isShowing || !show && !mKeyBordView.isShowing) {
            return;
        }

        if (mKeyBoardHeight == 0 || mKeyBoardLayoutHeight == 0) {
            mKeyBoardHeight = mKeyBordView.getMeasuredHeight();
            mKeyBoardLayoutHeight = mKeyboardLayout.getMeasuredHeight();
        }
        // The layout height is set to the full layout height minus value × pad height. With pad
        // 600 and layout 900, showing moves value from 1 to 0 (height 300 to 900) and hiding moves
        // it from 0 to 1 (900 to 300).
        ValueAnimator mValueAnimator = ValueAnimator.ofFloat(show ? 1 : 0, show ? 0 : 1);
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mKeyboardLayout.getLayoutParams();
                int value = (int) ((float) animation.getAnimatedValue() * mKeyBoardHeight);
                params.height = mKeyBoardLayoutHeight - value;
                mKeyboardLayout.setLayoutParams(params);
                Timber.tag(TAG).v("getViewTreeObserver  height=" + mKeyboardLayout.getHeight() + "   top=" + mKeyboardLayout.getTop() + "  bottom" + mKeyboardLayout.getBottom());
            }
        });

        mValueAnimator.start();

        // The flag changes as soon as the animation starts, not when it ends, and hiding also
        // drops the edit's focus.
        mKeyBordView.isShowing = show;
        if (!show) {
            mSearchEdit.clearFocus();
        }
    }


    /**
     * While true, onGlobalLayout ignores IME layout changes, so closing the IME in hideIme does
     * not slide the layout back or re-show the pad.
     */
    boolean isHideIme = false;

    /**
     * 隐藏键盘
     */
    public void hideIme() {
        // Collapses an open numeric pad and clears both flags. Because isKeyboardShowing is then
        // false, the IME branch below is skipped in the same call.
        if (mKeyBordView.isShowing && mKeyBordView.getInputEdit() != null) {
            hideSelfKeyboard(false);
            //关键这一句
            isKeyboardShowing = false;
            //关键这一句
            mKeyBordView.isShowing = false;
        }

        // Hides the IME with layout reactions muted for 500 ms. isShowing is set to true so that
        // hideSelfKeyboard(false) passes its guard, and the translate with duration 0 returns the
        // layout at once.
        if (isKeyboardShowing) {
            isHideIme = true;
            //延迟500毫秒后恢复，使该布局在隐藏键盘时不再响应一次布局变化
            mKeyBordView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isHideIme = false;
                }
            }, 500);
            //关键这一句
            isKeyboardShowing = false;
            //关键这一句
            mKeyBordView.isShowing = true;
            ((BaseActivity) activity).hideIme2();
            int offset = mKeyboardHeight - mKeyBordView.getHeight();
            Animator.translate(mKeyboardLayout, 0, 0,
                    mKeyboardLayout.getTop() - offset, mKeyboardLayout.getTop(), 0);
            hideSelfKeyboard(false);
        }
    }
}
