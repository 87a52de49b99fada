/*
 * Popup showing a currency-formatted total and letting the user edit a freight amount and a
 * remark. setTotalAmountText fills the three fields. On every dismissal, whether by the close
 * button, the remark's enter key or otherwise, the current freight and remark text go to the
 * OnCommitListener.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.purchaselibrary.R;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

public class FeeDetailPopu extends BasePopu {
    private TextView mTotalAmountText;
    private EditText mFreightdit;
    private EditText mRemarkEdit;
    OnCommitListener onCommitListener;

    public FeeDetailPopu(Activity activity) {
        super(activity);
    }

    public FeeDetailPopu(Activity activity, int inputMode) {
        super(activity, inputMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_fee_detial;
    }

    @Override
    protected void initView() {
        mTotalAmountText = (TextView) findViewById(R.id.ed_total);
        mFreightdit = ((EditText) findViewById(R.id.ed_freight));
        mRemarkEdit = ((EditText) findViewById(R.id.ed_remark));

        mFreightdit.addTextChangedListener(new FloatTextWatcher(8, 2));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getmEasyPopup().dismiss();
            }
        });

        // There is no separate commit button; each dismissal reports the current freight and
        // remark, even when unchanged.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onCommitListener != null) {
                    onCommitListener.onCommit(mFreightdit.getText().toString(), mRemarkEdit.getText().toString());
                }
            }
        });


        mRemarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed after the popup is
                // dismissed.
                if (((BaseActivity) activity).isKeyEnter(actionId, event)) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void setTotalAmountText(String amount, String freight, String remark) {
        // All three fields are set only when the views exist; otherwise the call does nothing. The
        // amount string is parsed to a float, then formatted as currency.
        if (mTotalAmountText != null) {
            mTotalAmountText.setText(CurrencyUtil.getCurrencyFormat(StringUtil.toFloat(amount)));
            mFreightdit.setText(freight);
            mRemarkEdit.setText(remark);
        }

    }

    @Override
    public void show(int inputMode) {
        super.show(inputMode);
        // The keyboard is opened on the freight field 30 ms after the popup is shown, not at once.
        mFreightdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).showIme(mFreightdit);
            }
        }, 30);
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public interface OnCommitListener {
        void onCommit(String freight, String remark);
    }

}
