/*
 * Bottom sheet for the billing page's scan settings. It lets the user choose between a fixed
 * quantity and a self-chosen quantity, and edit the fixed amount with plus and minus buttons. Each
 * show() reloads both values from the JustSP settings under the BillingBottomView keys. Only the
 * commit button writes them back, so closing or cancelling discards any edits. A show listener
 * stretches the sheet to its full height so it opens fully expanded.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingBottomView;

/**
 * 开单页面设置弹框
 */
public class ScanSetDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * 设置弹框
     */
    private View mCloseBtn, mAddBtn, mDelBtn, mCancelBtn, mCommitBtn;
    private EditText mQtyEdit;
    private RadioButton mRbtn1, mRbtn2;

    /**
     * The layout must be set before initView, because every findViewById there reads the inflated
     * content.
     */
    public ScanSetDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_scan_set);
        initView();
        initDialog();
    }

    private void initView() {

        mQtyEdit = findViewById(R.id.tv_qty);
        mCloseBtn = findViewById(R.id.iv_close);
        mAddBtn = findViewById(R.id.btn_add);
        mDelBtn = findViewById(R.id.btn_del);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mCommitBtn = findViewById(R.id.btn_commit);
        mRbtn1 = findViewById(R.id.rbtn_1);
        mRbtn2 = findViewById(R.id.rbtn_2);

        mCloseBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mDelBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mRbtn1.setOnClickListener(this);
        mRbtn2.setOnClickListener(this);
    }

    private void initDialog() {
        // This runs on show because the sheet's height is only known after layout. Setting the
        // peek height to the whole height makes the sheet open fully expanded instead of partly
        // peeking. The layout request on the coordinator's parent applies the change.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.tortarel.juhuotong.speed.R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The quantity defaults to "1" when none is stored, and the cursor is placed after the
        // text so that typing appends to it.
        String qtyStr = JustSP.getInstance().getJustSetting(BillingBottomView.FIXED_QTY_KEY, "1");
        mQtyEdit.setText(qtyStr);
        mQtyEdit.setSelection(qtyStr.length());

        String qtyType = JustSP.getInstance().getJustSetting(BillingBottomView.QTY_TYPE_KEY);
        // An empty stored type counts as "固定数量", so on first use the first option is checked.
        if (StringUtil.isEmpty(qtyType) || qtyType.equals("固定数量")) {
            mRbtn1.setChecked(true);
            mRbtn2.setChecked(false);
        } else {
            mRbtn1.setChecked(false);
            mRbtn2.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn || v == mCancelBtn) {
            dismiss();
        } else if (v == mRbtn1) {
            // Each radio button unchecks the other by hand, so only one choice stays checked.
            mRbtn2.setChecked(false);
        } else if (v == mRbtn2) {
            mRbtn1.setChecked(false);
        } else if (v == mAddBtn) {
            doAddQty(true);
        } else if (v == mDelBtn) {
            doAddQty(false);
        } else if (v == mCommitBtn) {
            // 自选数量
            if (mRbtn2.isChecked()) {
                // With "自选数量" only the type is saved. The stored fixed quantity is left as it was,
                // so it comes back if the user later switches back.
                JustSP.getInstance().addJustSetting(BillingBottomView.QTY_TYPE_KEY, "自选数量");
            } else {
                JustSP.getInstance().addJustSetting(BillingBottomView.QTY_TYPE_KEY, "固定数量");
                JustSP.getInstance().addJustSetting(BillingBottomView.FIXED_QTY_KEY, mQtyEdit.getText().toString());
            }
            dismiss();
        }
    }

    /**
     * Steps the quantity by one. A decrement below 1 is refused with a toast and leaves the text
     * unchanged: from "1", qty becomes 0, the toast shows and the field still reads "1". Adding to
     * "3" gives "4". Focus is cleared after a change.
     */
    private void doAddQty(boolean isAdd) {
        int qty = StringUtil.toInt(mQtyEdit.getText().toString());
        if (isAdd) {
            qty++;
        } else {
            qty--;
            if (qty < 1) {
                ToastUtil.getInstance().showToast("最小数量不能小于1");
                return;
            }
        }
        mQtyEdit.setText(qty + "");
        mQtyEdit.clearFocus();
    }
}
