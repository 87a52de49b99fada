/*
 * Provides an on-screen numeric keypad that edits a bound EditText directly, inserting or deleting
 * at its selection while enforcing sign, decimal-point and digit-count rules. bindEdit attaches a
 * field and hands it to ViewUtil.forbidSoft; each key click then rebuilds the field's text in
 * onClick. maxNum and maxFloat cap the integer and fractional digits, and isNumberFormat turns
 * most sign and point checks on or off. show and dismiss slide the view and notify an
 * OnShowListener only once one is set, and isShowing stops repeated transitions.
 */
package com.tortarel.JustErp.lib.style.view.numkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 自定义键盘
 */
public class KeyBordView extends LinearLayout implements View.OnClickListener {
    private View delView;
    private EditText inputEdit;
    private Context mContext;
    /**
     * When false, onClick skips most of the minus and point checks, leaving mainly the digit
     * limits.
     */
    private boolean isNumberFormat = true;
    private MButton mPayBtn, mNextBtn, mCommitBtn;
    private TextView pointView;
    private View mDelBtn;
    int index = 0;
    /**
     * Maximum digits before the point, not counting a leading minus; maxFloat caps the digits
     * after it. Both can be changed with setMaxNum.
     */
    private int maxNum = 8;
    private int maxFloat = 4;
    private boolean doAni = true;
    /**
     * Starts true, so show() does nothing until dismiss() has run once.
     */
    public boolean isShowing = true;

    public KeyBordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_keybord, null);
        addView(view, new LayoutParams(-1, -1));
        mPayBtn = (MButton) view.findViewById(R.id.btn_pay);
        mCommitBtn = (MButton) view.findViewById(R.id.btn_commit);
        mNextBtn = (MButton) view.findViewById(R.id.btn_next);
        // The view_11 key deletes; onClick tells keys apart only by their tags.
        mDelBtn = view.findViewById(R.id.view_11);
        view.findViewById(R.id.view_0).setOnClickListener(this);
        view.findViewById(R.id.view_1).setOnClickListener(this);
        view.findViewById(R.id.view_2).setOnClickListener(this);
        view.findViewById(R.id.view_3).setOnClickListener(this);
        view.findViewById(R.id.view_4).setOnClickListener(this);
        view.findViewById(R.id.view_5).setOnClickListener(this);
        view.findViewById(R.id.view_6).setOnClickListener(this);
        view.findViewById(R.id.view_7).setOnClickListener(this);
        view.findViewById(R.id.view_8).setOnClickListener(this);
        view.findViewById(R.id.view_9).setOnClickListener(this);
        pointView = (TextView) view.findViewById(R.id.view_10);
        pointView.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        // A long press on the delete key clears the whole field at once.
        view.findViewById(R.id.view_11).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (inputEdit != null)
                    inputEdit.setText("");
                return true;
            }
        });
    }

    public void setNumberFormat(boolean isNumber) {
        this.isNumberFormat = isNumber;
    }

    public void setNextBtnStr(String str) {
        mNextBtn.setText(str);
    }

    public void setPayBtnStr(String str) {
        mPayBtn.setText(str);
    }

    /**
     * Makes the container of the pay button visible. Pay and next share one listener, so that
     * listener must tell them apart by view.
     */
    public void setPayListener(OnClickListener listener) {
        ((View) mPayBtn.getParent()).setVisibility(View.VISIBLE);
        mPayBtn.setOnClickListener(listener);
        mNextBtn.setOnClickListener(listener);
    }

    public void hidePayBtns() {
        ((View) mPayBtn.getParent()).setVisibility(View.GONE);
    }


    public void bindEdit(EditText editText) {
        // The callback fires when binding the first field or a different one, even for null, and
        // it runs before inputEdit is replaced.
        if (this.inputEdit == null || this.inputEdit != editText) {
            if (mBindEditChangedListener != null)
                mBindEditChangedListener.onBindEditChanged(editText);
        }
        this.inputEdit = editText;
        if (this.inputEdit != null) {
            ViewUtil.forbidSoft(this.inputEdit, scanForActivity(mContext));
            // Puts the caret at the end so the next key appends.
            editText.setSelection(editText.getText().toString().length());
        }
        show();
    }

    OnBindEditChangedListener mBindEditChangedListener;

    public void setonBindEditChangedListener(OnBindEditChangedListener listener) {
        this.mBindEditChangedListener = listener;
    }

    public interface OnBindEditChangedListener {
        void onBindEditChanged(EditText bindEditText);
    }

    /**
     * Unwraps nested ContextWrappers until an Activity is found; returns null if there is none.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    public void setDelKeyVisible(boolean visible) {
        pointView.setText(visible ? "·/-" : "·");
    }

    public void setPointText(String str) {
        pointView.setText(str);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * After this, key presses do nothing until another bindEdit call.
     */
    public void releaseBindEdit() {
        if (this.inputEdit != null)
            this.inputEdit.clearFocus();
        this.inputEdit = null;
    }

    public void setMaxNum(int maxNum, int maxFloat) {
        this.maxNum = maxNum;
        this.maxFloat = maxFloat;
    }

    @Override
    public void onClick(View v) {
        // Builds a candidate text from the pressed key's tag. Digits and "-" are inserted at the
        // caret, "." is checked against the sign and point rules, and "x" deletes. The candidate
        // is written back only if it stays within maxNum and maxFloat, and the caret then goes to
        // start + 1.
        if (inputEdit == null)
            return;
        int start = 0;
        try {
            // Each key must carry a String tag; a missing or non-String tag raises an exception
            // that the catch below swallows.
            String num = (String) v.getTag();
            String oldNum = inputEdit.getText().toString();
            StringBuffer inputBf = new StringBuffer(oldNum);
            start = inputEdit.getSelectionStart();
            int end = inputEdit.getSelectionEnd();
            // With no selection, nothing can be typed in front of a leading minus sign.
            if (start == 0 && oldNum.startsWith("-") && end == start && isNumberFormat)
                return;

            // A lone "0" is replaced rather than extended: "0" then "5" gives "5", not "05".
            if (start > 0 && oldNum.equals("0") && StringUtil.isNumeric(num) && isNumberFormat) {
                inputEdit.requestFocus();
                inputEdit.setText(num);
                inputEdit.setSelection(1);
                return;
            }
            // Likewise "-0" then "7" gives "-7"; the point and delete keys fall through to normal
            // handling.
            if (start > 0 && oldNum.equals("-0") && !num.equals(".") && !num.equals("x") && isNumberFormat) {
                inputEdit.requestFocus();
                inputEdit.setText("-" + num);
                inputEdit.setSelection(2);
                return;
            }

            // A selected range is removed first, so the key replaces the selection.
            if (end > start) {
                inputBf.delete(start, end);
            }

            // A minus is accepted only at position 0, and only when the text has none yet.
            if (num.equals("-") && (start != 0 || oldNum.contains("-")) && isNumberFormat) {
                return;
            }
            // An empty point label turns the point key off.
            if (num.equals(".") && pointView.getText().toString().equals("") && isNumberFormat) {
                return;
            }
            // What the point key does depends on the caret and the label. At position 0 it becomes
            // a minus unless the label is exactly "·", so with "·/-" an empty field becomes "-".
            // Elsewhere it is refused right after a leading minus, when a point already exists, or
            // when the label shows neither "." nor "·".
            if (num.equals(".")) {
                String vStr = "";
                if (v instanceof TextView)
                    vStr = ((TextView) v).getText().toString();
                if (start == 0) {
                    if (pointView.getText().equals("·") && isNumberFormat)
                        return;
                    else
                        num = "-";
                } else if (vStr.equals("-") && !isNumberFormat) {
                    num = "-";
                } else if (start == 1 && oldNum.startsWith("-") && isNumberFormat)
                    return;
                else if (oldNum.contains(".") && isNumberFormat)
                    return;
                else if (!pointView.getText().toString().contains(".") && !pointView.getText().toString().contains("·") && isNumberFormat)
                    return;
            }
            // At caret 0 with no selection there is nothing to delete, so OnZeroDelListener is
            // told instead.
            if (num.equals("x")) {
                if (start == 0 && end == start) {
                    if (onZeroDelListener != null)
                        onZeroDelListener.onDeroDel();
                    return;
                }

                // Lowering start keeps the shared setSelection(start + 1) below correct. With a
                // selection the caret ends at the selection start. Without one, caret 3 in "123"
                // removes "3", start becomes 1 and the caret lands at 2.
                if (end == start)
                    inputBf.delete(start - 1, start);
                if (end > start)
                    start -= 1;
                else
                    start -= 2;

            } else {
                inputBf.insert(start, num);
            }
            // The check runs on the candidate, minus sign ignored. With limits 8 and 2,
            // "123456789" or "1.234" is rejected and the field keeps its old text.
            String[] contents = StringUtil.split(inputBf.toString(), '.');
            if (contents[0].replace("-", "").length() > maxNum)
                return;
            if (contents.length == 2 && contents[1].length() > maxFloat) {
                return;
            }

            if (inputEdit == null)
                return;
            inputEdit.requestFocus();
            inputEdit.setText(inputBf.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // This is a separate try, so an invalid caret position is ignored after the text has
            // already been updated.
            inputEdit.setSelection(start + 1);
        } catch (Exception ex) {

        }


    }

    public void setOnCommitlClickListener(OnClickListener listener) {
        mCommitBtn.setOnClickListener(listener);
    }

    public void setCommitText(String str) {
        mCommitBtn.setText(str);
    }

    public void setOnZeroDelListener(OnZeroDelListener onZeroDelListener) {
        this.onZeroDelListener = onZeroDelListener;
    }

    public interface OnZeroDelListener {
        void onDeroDel();
    }

    OnZeroDelListener onZeroDelListener;

    /**
     * Makes the close button hide the keyboard; setDownClickListener replaces this, since a view
     * holds one click listener.
     */
    public void setDismiss() {
        this.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBordView.this.dismiss();
            }
        });
    }

    public void setDownClickListener(OnClickListener listener) {
        this.findViewById(R.id.btn_close).setOnClickListener(listener);
    }


    public void setDoAni(boolean doAni) {
        this.doAni = doAni;
    }

    /**
     * When doAni is set, the view slides from its top to its bottom coordinate through
     * Animator.translate with a duration argument of 300. The listener is then notified and the
     * field loses focus.
     */
    public void dismiss() {
        if (isShowing && onShowListener != null) {
            isShowing = false;
            if (doAni)
                Animator.translate(KeyBordView.this, 0, 0, KeyBordView.this.getTop(), KeyBordView.this.getBottom(), 300);
            onShowListener.onDismiss();
            if (inputEdit != null)
                inputEdit.clearFocus();
        }
    }

    /**
     * Mirror of dismiss: it slides back from bottom to top and sets isShowing before notifying.
     */
    public void show() {
        if (!isShowing && onShowListener != null) {
            if (doAni)
                Animator.translate(KeyBordView.this, 0, 0, KeyBordView.this.getBottom(), KeyBordView.this.getTop(), 300);
            isShowing = true;
            onShowListener.onShow();
        }
    }

    public interface OnShowListener {
        void onDismiss();

        void onShow();
    }

    OnShowListener onShowListener;

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    GestureDetector mGestureDetector;

    private class doubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            Log.i("MyGesture", "onDoubleTap");
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent arg0) {
            Log.i("MyGesture", "onDoubleTapEvent");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            Log.i("MyGesture", "onSingleTapConfirmed");
            // Replays a confirmed single tap as a click on the view recorded by onTouchListener.
            clickView.callOnClick();
            return true;
        }

    }

    View clickView;
    /**
     * Stores the touched view in clickView, which the gesture callbacks use, then forwards the
     * event to mGestureDetector.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clickView = v;
            return mGestureDetector.onTouchEvent(event);
        }
    };


    /**
     * Moves focus from the bound field to its neighbour in the given View.FOCUS_* direction.
     */
    private void moveToNextFocus(int innerDirection) {
        if (inputEdit != null && inputEdit.isFocused()) {
            ViewParent thisParent;
            View superView;
            boolean run;
            superView = (View) inputEdit.getParent();
            run = true;
            // climb to the top-most view in the hierarchy
            while (run) {
                thisParent = superView.getParent();
                if (thisParent != null && thisParent instanceof View) {
                    superView = (View) thisParent;
                } else
                    run = false;
            }
            ViewGroup vg = (ViewGroup) superView;
            // Searching from the root lets the next field be anywhere in the window, not just
            // among the field's siblings.
            View toFocus = vg.focusSearch(inputEdit, innerDirection);
            if (toFocus != null)
                toFocus.requestFocus();
        }
    }

    private class gestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent arg0) {
            Log.i("MyGesture", "onDown");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("MyGesture", "onFling x=" + velocityX + " y" + velocityY);
            // The axis speeds must differ by more than 100. For example x 800 and y 200 differ by
            // 600, so the horizontal positive fling gives FOCUS_RIGHT, while x 300 and y 250
            // differ by 50 and count as a tap.
            if (Math.abs(Math.abs(velocityX) - Math.abs(velocityY)) > 100) {
                int direction = View.FOCUS_RIGHT;
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if(velocityX > 0)
                        direction = View.FOCUS_RIGHT;
                    else
                        direction = View.FOCUS_LEFT;
                }else{
                    if(velocityY > 0)
                        direction = View.FOCUS_DOWN;
                    else
                        direction = View.FOCUS_UP;
                }

                moveToNextFocus(direction);
            } else {
                // A near-diagonal fling is treated as a click on the touched key.
                clickView.callOnClick();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
            Log.i("MyGesture", "onLongPress");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("MyGesture22", "onScroll:" + (e2.getX() - e1.getX()) + "   " + distanceX);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
            Log.i("MyGesture", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            Log.i("MyGesture", "onSingleTapUp");
            return true;
        }

    }
}
