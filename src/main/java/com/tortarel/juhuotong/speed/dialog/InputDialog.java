/*
 * Shows a bottom-sheet text field with a live character count against a maximum, and hands the
 * entered text to an OnCommitListener. The constructor inflates the layout and wires the views.
 * Callers then set the limit, the starting text and the listener. Back presses and outside taps do
 * not close it; the close and commit buttons dismiss it. When it is shown, the sheet's peek height
 * is set to the sheet's own height, so it opens fully rather than partly collapsed.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.utils.CommonUtils;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

public class InputDialog extends BottomSheetDialog {

    private OnCommitListener onCommitListener;
    private EditText mInputEdit;
    private MRelativeLayout mContentLayout;
    private FrameLayout mParentView;
    private TextView mQtyText;
    private TextView mTotalQtyText;

    public InputDialog(Context context) {
        super(context, R.style.BottomSheetDialogFragmentTheme);

        setContentView(R.layout.dialog_input);
        initView();

    }

    /**
     * Looks up the views in the inflated layout, so it must run after setContentView; every later
     * method relies on these fields.
     */
    private void initView() {
        mParentView = findViewById(R.id.design_bottom_sheet);
        mInputEdit = findViewById(R.id.ed_input);
        mContentLayout = findViewById(R.id.layout_content);
        mQtyText = findViewById(R.id.tv_qty);
        mTotalQtyText = findViewById(R.id.tv_total_qty);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The base watcher's handling runs first, then the counter shows the current length;
        // typing "abc" shows "3" beside the "/max" label.
        mInputEdit.addTextChangedListener(new FloatTextWatcher(10000, 10000) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                mQtyText.setText("" + mInputEdit.getText().toString().length());
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets null as its first argument and the raw text, which may be
                // empty; the dialog closes whether or not a listener is set.
                String skuName = mInputEdit.getText().toString();
                if(onCommitListener != null)
                    onCommitListener.onCommit(null,skuName);
                dismiss();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                CoordinatorLayout parent = (CoordinatorLayout) mParentView.getParent();
                // The sheet's height is only measured once it is shown, so the peek height is set
                // here, and the layout request on the coordinator's parent applies it.
                BottomSheetBehavior.from(mParentView).setPeekHeight(mParentView.getHeight());
                parent.getParent().requestLayout();
            }
        });
    }

    public void setContentHeightWeight(float weight) {
        if (mContentLayout != null) {
            mContentLayout.setContentHeightWeight(weight);
        }
    }

    /**
     * 设置输入框允许输入的最大长度
     *
     * @param maxLength     最大长度
     * @param isShowKeyboard 是否显示键盘
     */
    public void setMaxLength(int maxLength, boolean isShowKeyboard) {
        if(mInputEdit != null){
            // Replaces any earlier filters; for example, maxLength 50 shows "/50" next to the
            // count.
            mInputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            mTotalQtyText.setText("/" + maxLength);
            if(isShowKeyboard)
                CommonUtils.showKeyboard(getContext(),mInputEdit);
        }
    }

    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;

        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    public void setInputText(String text) {
        mInputEdit.setText(text);
        // The cursor goes to the end of the stored text, which can be shorter than text once the
        // length filter trims it, so the selection stays in range; a null text skips this.
        if(text != null)
            mInputEdit.setSelection(mInputEdit.getText().toString().length());
    }


}
