/*
 * Shows a bottom dialog listing printers through PrinterAdapter and reports the tapped printer to
 * a caller-supplied listener. The constructor builds the view and wires the listeners at once, so
 * the list and index must be ready when it is created. Selection is stored in the selected flag of
 * the PrinterModel objects in the list passed in, so the caller's list is changed in place. The
 * close button dismisses the dialog and then sends the ACTION_PRINT_POPU_DISMISS local broadcast,
 * while choosing a printer leaves dismissing to the listener.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;

import java.util.List;

/**
 * 选择打印机自定义弹框
 */
public class PrinterSelectorDialog {

    private Context mContext;
    private CustomBottomDialog mCustomBottomDialog;
    private View mView;
    private RecyclerView mRecyclerView;
    private OnBottomDialogClickListener mBottomDialogClickListener;
    private View mCloseBtn;
    private PrinterAdapter mAdapter;
    private List<PrinterModel> mprinterModelList;
    /**
     * Row to scroll to when the list is first shown; any value below 0 leaves the list at its top.
     */
    int index = -1;
    Handler mHandler = new Handler();

    /**
     * Receives the chosen PrinterModel together with the dialog, since the dialog does not dismiss
     * itself after a choice.
     */
    public interface OnBottomDialogClickListener {
        void dialogClick(Object object, CustomBottomDialog dialog);
    }

    /**
     * The index is stored before initView runs because initView reads it to decide the initial
     * scroll.
     */
    public PrinterSelectorDialog(Context moContext, List<PrinterModel> printerModelList, int index) {
        this.mContext = moContext;
        this.mprinterModelList = printerModelList;
        this.index = index;
        initView();
        initListener();
    }

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener onBottomDialogClick) {
        mBottomDialogClickListener = onBottomDialogClick;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.logistic_company_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        mCustomBottomDialog.setView(mView).build();
        // Touches outside do not close the dialog, so only the close button or a caller calling
        // dismiss ends it.
        mCustomBottomDialog.setCanceledOnTouchOutside(false);
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mRecyclerView = mView.findViewById(R.id.logistic_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new PrinterAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mprinterModelList);
        // For example, an index of 3 scrolls so row 3 is visible, while -1 skips scrolling.
        if (this.index > -1) {
            mRecyclerView.scrollToPosition(this.index);
        }
        ((TextView) mView.findViewById(R.id.tv_title)).setText("选择打印机");
    }


    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // The row and its radio button act the same, so tapping either one picks the
                // printer.
                if (id == R.id.content_group || id == R.id.radio_check) {
                    Object tag = view.getTag();
                    // The model comes from the view tag set by PrinterAdapter; a view without a
                    // PrinterModel tag is ignored.
                    if (tag instanceof PrinterModel) {
                        PrinterModel printModel = (PrinterModel) tag;
                        if (printModel != null) {
                            printModel.selected = true;
                            // Selection is single choice: every other entry is cleared, even one
                            // that shares the tapped printer's name.
                            for (PrinterModel model : mprinterModelList) {
                                if (model != null && model != printModel) {
                                    model.selected = false;
                                }
                            }
                            // A full refresh is needed because unchecking other rows can change
                            // radio buttons anywhere in the list.
                            mAdapter.notifyDataSetChanged();
                            // The listener is called without a null check, so
                            // setOnBottomDialogClickListener must be called before the user can
                            // tap a row.
                            mBottomDialogClickListener.dialogClick(printModel, mCustomBottomDialog);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the broadcast tells other parts of the app the
                // print popup is gone.
                dismiss();
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_PRINT_POPU_DISMISS);
            }
        });

    }


    public void showDialog() {
        // Showing is skipped only if the dialog was never built; the constructor always builds it.
        if (mCustomBottomDialog != null) {
            mCustomBottomDialog.show();
        }
    }

    public void dismiss() {
        // The isShowing check makes repeated dismiss calls harmless.
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }
}
