/*
 * Shows a bottom-anchored popup that collects a numeric entry through KeyBordView instead of the
 * system keyboard, and hands the final text to an OnCommitListener. The BasePopup overrides
 * configure dimming of the supplied background view, the enter/exit animation and the layout, then
 * look up the views and bind the keyboard to the input field. init can be called only once those
 * views exist; it sets the title, hint and digit limits. The commit button normalises the text
 * before reporting it, and each button click dismisses the popup.
 */
package com.tortarel.JustErp.lib.style.view.numkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.BasePopup;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class InputWindow extends BasePopup<InputWindow> implements View.OnClickListener {
    private KeyBordView keyboardView;
    private EditText inputEdit;
    private TextView titleText;
    private TextView mTvTip;
    OnCommitListener onCommitListener;
    private ViewGroup bgView;

    public static InputWindow create(Context ctx, ViewGroup bgView) {
        return new InputWindow(ctx, bgView);
    }

    public InputWindow(Context ctx, ViewGroup bgView) {
        super();
        this.setContext(ctx);
        // Kept so initAttributes can dim this view behind the popup.
        this.bgView = bgView;

    }

    @Override
    protected void initAttributes() {
        this.setDimColor(Color.BLACK).setDimValue(0.2f).setBackgroundDimEnable(true).setDimView(bgView).setFocusAndOutsideEnable(false)
                .setAnimationStyle(R.style.anim_bottom_enter_exit).setContentView(R.layout.pupo_payinput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void initViews(View view, InputWindow popup) {
        // The soft keyboard is asked to stay hidden, so text reaches inputEdit only through
        // KeyBordView key presses.
        this.getPopupWindow().setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        inputEdit = (EditText) getContentView().findViewById(R.id.ed_input);
        mTvTip = (TextView) getContentView().findViewById(R.id.tv_tip);
        keyboardView = (KeyBordView) getContentView().findViewById(R.id.keybord);
        // Binding routes every key press into inputEdit and also calls the keyboard's show().
        keyboardView.bindEdit(inputEdit);
        inputEdit.requestFocus();
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    public void setPointVisible(boolean visible) {
        // Switches the keyboard's point-key label between "·/-" and "·". Only with a label other
        // than exactly "·" does pressing that key at caret position 0 insert a minus sign.
        keyboardView.setDelKeyVisible(visible);
    }

    public void setPointText(String str) {
        keyboardView.setPointText(str);
    }



    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * Every call clears any earlier text. A non-empty default is shown only as the hint; otherwise
     * the hint is built from the title.
     */
    public void init(String title, String def) {
        titleText.setText(title);
        inputEdit.setText("");
        if (!StringUtil.isEmpty(def))
            inputEdit.setHint(def);
        else
            inputEdit.setHint("请输入" + title);

        // One specific title lifts both digit limits to Integer.MAX_VALUE; every other title
        // allows 8 integer digits and 2 decimals.
        if (title.equals("支付流水")) {
            keyboardView.setMaxNum(Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else
            keyboardView.setMaxNum(8, 2);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
    }

    public void setTipViewVisible(boolean visible) {
        if (mTvTip != null) {
            mTvTip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTipViewVisibleAndTipStr(boolean visible, String tip) {
        if (mTvTip != null) {
            mTvTip.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible)
                mTvTip.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit && onCommitListener != null) {
            // Normalisation before reporting: "12." becomes "12", and a lone "-" becomes "0".
            String amount = inputEdit.getText().toString();
            if(amount.endsWith(".")){
                amount = amount.substring(0, amount.length()-1);
            }
            if (amount.startsWith("-") && amount.length() == 1) {
                amount = "0";
            }
            // A visible tip showing "-" acts as a sign flag, so "12" is reported as "-12". Empty
            // text stays empty, and text already holding a minus is left alone.
            if (mTvTip != null && mTvTip.getVisibility() == View.VISIBLE && mTvTip.getText().equals("-") && !amount.isEmpty() && !amount.contains("-")) {
                amount = "-" + amount;
            }
            onCommitListener.onCommit(amount);
        }
        // Runs for both close and commit, and also when no listener is set.
        dismiss();


    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
    }


    public interface OnCommitListener {
        void onCommit(String amount);
    }

}
