/*
 * Shows a dialog built from the modify_pwd_dialog_layout view, centred at a fixed height, and
 * reports taps on its confirm button to an optional IClickListener. The constructor inflates the
 * view, builds the dialog and wires the button in that order, so a caller only sets a listener and
 * calls showDialog. A confirm tap notifies the listener first and then closes the dialog.
 */
package com.tortarel.juhuotong.speed.ui.login.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.juhuotong.speed.R;

public class ModifyPwdSelector {
    private Context mContext;
    private View mView;
    private View mConfirmBtn;
    private CustomBottomDialog mCustomBottomDialog;

    public void setIClickListener(IClickListener mIClickListener) {
        this.mIClickListener = mIClickListener;
    }

    private IClickListener mIClickListener;

    public ModifyPwdSelector(Context context) {
        this.mContext = context;
        initView();
        initListener();
    }


    private void initView() {
        mView = View.inflate(mContext, R.layout.modify_pwd_dialog_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);

        // The 250 dp height is converted to pixels for this context before build is called.
        mCustomBottomDialog.setView(mView)
                .setGravity(Gravity.CENTER)
                .setHeight(DisplayUtil.dip2px(mContext, 250))
                .build();

        mConfirmBtn = mView.findViewById(R.id.confirm_btn);
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set or replaced any time after
                // construction; with none set, the tap only closes the dialog.
                if (mIClickListener != null) {
                    mIClickListener.confirmClick();
                }
                dismiss();
            }
        });
    }

    public void showDialog() {
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    public void dismiss() {
        // The isShowing check makes dismiss a no-op when the dialog is hidden, as it is after a
        // confirm tap.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    public interface IClickListener {
        void confirmClick();
    }

}
