/*
 * A bottom-anchored form for creating or changing one subject: its category, number, name and
 * summary. initView reads orderType. When a subject is passed in, the form is filled from its
 * copy(); otherwise a default category is chosen from the order type. saveAccount checks the
 * required fields, writes them into the model, and sends it with FeeApi.saveAccount. On success it
 * hands the server's returned model to the CallBack and closes; on failure it shows the error
 * message. The host context must be a BaseActivity, since progress, error dialogs and auto-dispose
 * all go through it.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.dialog.DFModelLockIconBottom;
import com.tortarel.jht.basemodule.model.DFLockIconModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SubjectModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.fee.FeeApi;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class EditSubjectDialog extends DFBase {
    private View mCancelBtn;
    private View mSaveBtn;
    private EditText mNoEdit;
    private EditText mNameEdit;
    private EditText mSummaryEdit;
    /**
     * Receives the subject returned by the server after a successful save.
     */
    interface CallBack {
        void callBack(SubjectModel subjectModel);
    }
    CallBack callBack;
    /**
     * Null in add mode until saveAccount creates one; in edit mode it holds the object returned by
     * copy() rather than the one passed in.
     */
    private SubjectModel subjectModel;
    private TextView mTypeText;
    private View arrowImg;
    private String orderType;

    @Override
    protected void initView(View view) {
        arrowImg = view.findViewById(R.id.iv_arrow);
        mTypeText = view.findViewById(R.id.tv_category);
        mCancelBtn = view.findViewById(R.id.btn_cancel);
        mSaveBtn = view.findViewById(R.id.btn_save);
        mNoEdit = view.findViewById(R.id.ed_no);
        mNameEdit = view.findViewById(R.id.ed_name);
        mSummaryEdit = view.findViewById(R.id.ed_summary);
        orderType = getArguments().getString("orderType");
        // The presence of this key alone decides between edit mode and add mode.
        if(getArguments().containsKey("subjectModel")) {
            subjectModel = ((SubjectModel) getArguments().getSerializable("subjectModel")).copy();
            bindData();
        }
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAccount();
            }
        });
        // A category already filled by bindData wins. An orderType matching none of the four
        // branches leaves the category empty, and saveAccount then rejects the form.
        if (!StringUtil.isEmpty(mTypeText.getText().toString())) {
            // Keep the category that bindData loaded.
        } else if (orderType.equals("应收单")) {
            mTypeText.setText("收入类/其他收入");
        } else if (orderType.equals("应付单")) {
            mTypeText.setText("支出类/其他费用");
        } else if (orderType.equals("收款单")) {
            mTypeText.setText("资产类/现金");
        } else if (orderType.equals("付款单")) {
            mTypeText.setText("资产类/现金");
        }
        // Only these two order types get a tappable category backed by a picker; for the others
        // the arrow is hidden and the category stays fixed.
        if (orderType.equals("收款单") || orderType.equals("付款单")) {
            mTypeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreDialog();
                }
            });
        } else {
            arrowImg.setVisibility(View.GONE);
        }
    }

    private void bindData() {
        mTypeText.setText(subjectModel.getType());
        String code = subjectModel.getCode();
        if (code.contains(".")) {
            // The limit of -1 keeps trailing empty strings, so "1001." gives ["1001",""] and the
            // field shows empty, while "1001.02" shows "02".
            code = code.split("\\.", -1)[1];
        }
        mNoEdit.setText(code);
        mNameEdit.setText(subjectModel.getName());
        mSummaryEdit.setText(subjectModel.getSummary());
    }

    /**
     * In add mode the model is created here, before validation. The checks run in the order
     * category, number, name; the first empty field shows a toast and stops the save.
     */
    private void saveAccount() {
        if (subjectModel == null) {
            subjectModel = new SubjectModel();
        }
        String type = mTypeText.getText().toString();
        if(StringUtil.isEmpty(type)){
            ToastUtil.getInstance().showToast("请选择科目分类");
            return;
        }
        String no = mNoEdit.getText().toString();
        if(StringUtil.isEmpty(no)){
            ToastUtil.getInstance().showToast("请输入科目编号");
            return;
        }
        String name = mNameEdit.getText().toString();
        if(StringUtil.isEmpty(name)){
            ToastUtil.getInstance().showToast("请输入科目名称");
            return;
        }
        subjectModel.setType(type);
        // The code is set to the number field's text exactly as typed; the segment before the dot
        // that bindData removed is not added back here.
        subjectModel.setCode(no);
        subjectModel.setName(name);
        subjectModel.setSummary(mSummaryEdit.getText().toString());

        ((BaseActivity)getContext()).showProgress();
        // The result is delivered on the main thread, and the subscription is bound to the
        // activity through RxJavaCompose.getAutoDispose.
        FeeApi.saveAccount(subjectModel).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(((BaseActivity)getContext())))
                .subscribe(new Consumer<SubjectModel>() {
                    @Override
                    public void accept(SubjectModel newSubjectModel) throws Throwable {
                        ((BaseActivity)getContext()).dismissProgress();
                        // Chooses the add or change message by whether the local model has an id;
                        // this code never sets an id on a model it creates.
                        if(StringUtil.isEmpty(subjectModel.getId())){
                            ToastUtil.getInstance().showToast("新增成功");
                        } else {
                            ToastUtil.getInstance().showToast("修改成功");
                        }
                        if (callBack != null) {
                            // Passes on the server's returned model, not the local one, so the
                            // caller receives whatever the server sent back.
                            callBack.callBack(newSubjectModel);
                        }
                        dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ((BaseActivity)getContext()).dismissProgress();
                        // Shows the throwable's message in an error dialog and leaves the form
                        // open, so the user can retry.
                        JhtDialog.showError(((BaseActivity)getContext()), throwable.getMessage());
                    }
                });
    }

    @Override
    protected void setDialogParams(Window window) {
        super.setDialogParams(window);
        WindowManager.LayoutParams mWindowAttributes = window.getAttributes();
        mWindowAttributes.gravity = Gravity.BOTTOM;//对齐方式
        mWindowAttributes.windowAnimations = R.style.anim_bottom_top_250;//动画效果
        mWindowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mWindowAttributes);
    }

    @Override
    public int createView() {
        return R.layout.dialog_edit_subject;
    }
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
    /**
     * The picker offers two asset categories; the chosen item's name replaces the category text,
     * which saveAccount later reads.
     */
    private void showMoreDialog() {
        ArrayList<DFLockIconModel> dataList = new ArrayList<>();
        dataList.add(new DFLockIconModel("资产类/现金", "资产类/现金"));
        dataList.add(new DFLockIconModel("资产类/银行转账", "资产类/银行转账"));

        DFModelLockIconBottom.show(((BaseActivity)getContext()).getSupportFragmentManager(),"更多", dataList, new DFModelLockIconBottom.Callback() {
            @Override
            public void onItemClick(DFLockIconModel dfLockIconModel) {
                mTypeText.setText(dfLockIconModel.getName());
            }
        });
    }
}
