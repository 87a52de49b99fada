/*
 * Shows a bottom-anchored dialog that lays out the subjects passed in through the arguments bundle
 * as tags in a flow layout. The user can either pick one or switch to edit mode. In normal mode,
 * tapping a tag reports it to the registered CallBack and closes the dialog. In edit mode, tapping
 * a tag, or tapping the add button, opens EditSubjectDialog. When that dialog saves, the result is
 * written into the shared subjectModelList, the tags and empty hint are redrawn, and the CallBack
 * receives the whole list.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.FlowLayout.TagAdapter;
import com.tortarel.JustErp.lib.style.view.FlowLayout.TagFlowLayout;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.SubjectModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectDialog extends DFBase {
    /**
     * In the shown code a call carries either a chosen subject with a null list, or a null subject
     * with the updated list, never both.
     */
    public interface CallBack {
        void callBack(SubjectModel subjectModel, ArrayList<SubjectModel> subjectModelList);
    }
    private TagFlowLayout mFlowLayout;
    private MAdapter mAdapter;
    private View mNoDataText;
    /**
     * The same list object is handed to the adapter and is then changed in place by the edit
     * callback before notifyDataChanged redraws the tags.
     */
    private ArrayList<SubjectModel> subjectModelList;
    private View mAddImg;
    private View mEditImg;
    private View mCloseImg;
    private View mCancelEditBtn;
    private CallBack callBack;
    /**
     * Read from the arguments and only forwarded to EditSubjectDialog, which uses it to pick the
     * default category.
     */
    private String orderType;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void initView(View view) {
        mNoDataText = view.findViewById(R.id.tv_no_data);
        mAddImg = view.findViewById(R.id.btn_add);
        mEditImg = view.findViewById(R.id.btn_edit);
        mCloseImg = view.findViewById(R.id.btn_close);
        mCancelEditBtn = view.findViewById(R.id.btn_cancel_edit);
        // Listeners are attached before mAdapter is built; this works only because the lambdas
        // read mAdapter when clicked, not when created.
        initListener();
        orderType = getArguments().getString("orderType");
        // Null when no "subjectList" was supplied; the adapter then starts with null and the add
        // callback creates the list later.
        subjectModelList = (ArrayList<SubjectModel>) getArguments().getSerializable("subjectList");
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.flowlayout);
        mAdapter = new MAdapter(getContext(), subjectModelList);
        mFlowLayout.setAdapter(mAdapter);
        // The empty hint is set here and refreshed after each add or edit.
        mNoDataText.setVisibility(subjectModelList == null || subjectModelList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int createView() {
        return R.layout.dialog_choose_subject;
    }

    private void initListener() {
        // Edit mode hides add and edit, shows cancel, and setEditStatus redraws every tag with its
        // edit icon visible.
        mEditImg.setOnClickListener(v -> {
            mAdapter.setEditStatus(true);
            mAddImg.setVisibility(View.GONE);
            mEditImg.setVisibility(View.GONE);
            mCancelEditBtn.setVisibility(View.VISIBLE);
        });
        mCancelEditBtn.setOnClickListener(v -> {
            mAdapter.setEditStatus(false);
            mAddImg.setVisibility(View.VISIBLE);
            mEditImg.setVisibility(View.VISIBLE);
            mCancelEditBtn.setVisibility(View.GONE);
        });
        mCloseImg.setOnClickListener(v ->{dismiss();
        });
        mAddImg.setOnClickListener(v -> {
            showEditSubjectDialog(null);
        });
    }
    /**
     * A null subject means add, otherwise edit. The subject goes into the bundle only when
     * editing, and EditSubjectDialog uses the presence of that key to choose its mode.
     */
    private void showEditSubjectDialog(SubjectModel subjectModel) {
        EditSubjectDialog editSubjectDialog = new EditSubjectDialog();
        Bundle bundle = new Bundle();
        if (subjectModel != null){
            bundle.putSerializable("subjectModel", subjectModel);
        }
        bundle.putString("orderType", orderType);
        editSubjectDialog.setArguments(bundle);
        editSubjectDialog.setCallBack(new EditSubjectDialog.CallBack() {
            @Override
            public void callBack(SubjectModel newSubject) {
                if (subjectModel != null){
                    // The original entry is found by indexOf and replaced in the same position, so
                    // the list order is kept.
                    subjectModelList.set(subjectModelList.indexOf(subjectModel), newSubject);
                } else {
                    // The list is null when none was passed in, so it is created and given to the
                    // adapter before the first insert.
                    if(subjectModelList == null){
                        subjectModelList = new ArrayList<>();
                        mAdapter.setDatas(subjectModelList);
                    }
                    // New subjects are inserted at index 0 so they appear as the first tag.
                    subjectModelList.add(0, newSubject);
                }
                mAdapter.notifyDataChanged();
                mNoDataText.setVisibility(subjectModelList == null || subjectModelList.isEmpty() ? View.VISIBLE : View.GONE);
                if (ChooseSubjectDialog.this.callBack != null) {
                    // Reports the changed list without a selection and leaves this dialog open.
                    ChooseSubjectDialog.this.callBack.callBack(null, subjectModelList);
                }
            }
        });
        // Requires the hosting context to be a BaseActivity for the cast to succeed.
        editSubjectDialog.show(((BaseActivity)getContext()).getSupportFragmentManager(), "editSubjectDialog");
    }
    @Override
    protected void setDialogParams(Window window) {
        super.setDialogParams(window);
        WindowManager.LayoutParams mWindowAttributes = window.getAttributes();
        mWindowAttributes.gravity = Gravity.BOTTOM;//对齐方式
        mWindowAttributes.windowAnimations = R.style.anim_bottom_top_250;//动画效果
        // Spans the full screen width, while the height follows the content.
        mWindowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(mWindowAttributes);
    }
    /**
     * An inner class, so clicks reach the outer callBack, showEditSubjectDialog and dismiss
     * directly.
     */
    class MAdapter extends TagAdapter<SubjectModel> {
        Context context;
        /**
         * Toggled only through setEditStatus, which also redraws all tags.
         */
        boolean isEditStatus = false;

        public void setEditStatus(boolean editStatus) {
            isEditStatus = editStatus;
            notifyDataChanged();
        }

        public MAdapter(Context context, List<SubjectModel> mDataList) {
            super(mDataList);
            this.context = context;
        }

        @Override
        public View getView(FlowLayout parent, int position, SubjectModel subjectModel) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_subject, null);
            TextView textView = view.findViewById(R.id.tv_tag);
            String code = subjectModel.getCode();
            // Codes containing a dot show only their second dot-separated segment, e.g. "1001.02"
            // splits to ["1001","02"] and shows "02".
            if (code.contains(".")) {
                code = code.split("\\.")[1];
            }
            // The code and name are joined with no separator, e.g. "02" and "Cash" give "02Cash".
            textView.setText(code + subjectModel.getName());
            view.findViewById(R.id.iv_edit).setVisibility(isEditStatus ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEditStatus) {
                        showEditSubjectDialog(subjectModel);
                    } else {
                        // In select mode the dialog closes only when a callback is registered;
                        // otherwise the tap does nothing.
                        if (callBack != null) {
                            callBack.callBack(subjectModel, null);
                            dismiss();
                        }
                    }
                }
            });
            return view;
        }
    }
}
