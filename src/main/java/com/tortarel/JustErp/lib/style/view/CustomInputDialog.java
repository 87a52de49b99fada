/*
 * Wraps a non-cancelable dialog holding a title, a text input, a character counter and confirm and
 * cancel buttons. Callers create it and chain setters on the returned instance before calling
 * show. The confirm button's tag holds the input field, which the hint and text setters read back.
 * The cancel button only closes the dialog, and the confirm listener runs before the dialog
 * closes.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;

public class CustomInputDialog {

    private Dialog mEasyPopup;


    private EditText inputEdit;
    private TextView titleText;
    private TextView sureBtn;
    private TextView cancelBtn;
    private TextView mCountTip;

    View contentView;

    private Activity activity;

    public CustomInputDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        // The dialog is built once per instance, so setters called after show change the visible
        // dialog in place.
        mEasyPopup = new Dialog(activity, R.style.AlertDialogStyle);
        contentView = LayoutInflater.from(activity).inflate(R.layout.input_popu_dialog, null);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEasyPopup.setContentView(contentView);

        // Back presses and outside touches do not close the dialog; only the buttons or an
        // explicit dismiss do.
        mEasyPopup.setCancelable(false);

        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        sureBtn = (TextView) contentView.findViewById(R.id.btn_sure);
        cancelBtn = (TextView) contentView.findViewById(R.id.btn_cancel);
        inputEdit = (EditText) contentView.findViewById(R.id.ed_input);
        mCountTip = (TextView) contentView.findViewById(R.id.count_tip);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEasyPopup.dismiss();
            }

        });
        // setHint and setText fetch the input field through this tag, so they depend on init
        // having set it.
        sureBtn.setTag(inputEdit);


    }


    public EditText getInputEdit() {
        return inputEdit;
    }

    public CustomInputDialog setHint(String hint) {
        EditText tag = (EditText) sureBtn.getTag();
        tag.setHint(hint);
        return this;
    }

    public CustomInputDialog setText(String text) {
        EditText tag = (EditText) sureBtn.getTag();
        tag.setText(text);
        // Moves the cursor to the end of the new text. A null text throws on length().
        tag.setSelection(text.length());
        return this;
    }

    public CustomInputDialog setSureText(String sureText) {
        sureBtn.setText(sureText);
        return this;
    }

    public CustomInputDialog setCancelText(String cancelText) {
        cancelBtn.setText(cancelText);
        return this;
    }


    public CustomInputDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /**
     * The caller's listener runs first and the dialog is then closed, so the listener can still
     * read the input field. A null listener throws at tap time.
     */
    public CustomInputDialog setOnSureClickListener(final View.OnClickListener listener) {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mEasyPopup.dismiss();
            }
        });
        return this;
    }

    public void dismiss() {
        mEasyPopup.dismiss();
    }

    public void show() {
        mEasyPopup.show();
    }

    public CustomInputDialog hideCloseBtn() {
        return this;
    }

    public CustomInputDialog setEditCoustomLength(final int length) {

        // A length of zero or less installs no cap, but the counter still shows that value as its
        // denominator.
        if (length > 0) {
            //设置可输入的长度
            inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(s)) {
                    // For example, typing five characters with a limit of 20 shows "5/20". The
                    // counter updates only after the first text change, so it stays as the layout
                    // sets it until then.
                    mCountTip.setText(s.length() + "/" + length);
                } else {
                    mCountTip.setText("0/" + length);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this;
    }

    public Dialog getmEasyPopup() {
        return mEasyPopup;
    }

    /**
     * Returns true for center, enter, search or unknown key codes, or for a done editor action
     * with no key event. Any such key event that is not a key-down is rejected, so pressing Enter
     * counts once, on its down event, and not again on release.
     */
    public boolean isKeyEnter(int keyCode, KeyEvent event) {
        boolean b = false;
        b |= keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        b |= keyCode == KeyEvent.KEYCODE_ENTER;
        b |= keyCode == KeyEvent.KEYCODE_SEARCH;
        // IME_ACTION_DONE is an editor action id, so it counts only when no key event comes with it.
        b |= event == null && keyCode == EditorInfo.IME_ACTION_DONE;
        b |= keyCode == KeyEvent.KEYCODE_UNKNOWN;
        if (b && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            b = false;
        }
        return b;
    }
}
