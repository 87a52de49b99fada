/*
 * Bottom-sheet dialog that lists orders waiting for assignment and lets the user tick orders and
 * submit their ids. The owner loads orders with setAssignOrderModel. Selection lives in each
 * item's isSelect flag, which the adapter, the row and select-all handlers, the totals and confirm
 * all share. After every selection change, calculateAmountAndQty recomputes the selected count,
 * the summed amount and the select-all state from the list. In assigned mode the check icons and
 * the bottom bar are hidden. Confirm hands the ticked ids to onCommitListener and leaves
 * dismissing to it.
 */
package com.tortarel.juhuotong.speed.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.model.OnCommitListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待指派单据列表弹窗
 */
public class AssignListDialog extends BottomSheetDialog {
    private RecyclerView mRecyclerView;
    private TextView mTotalQtyTv;
    private TextView mSelectedQtyTv;
    private TextView mTotalAmountTv;
    private TextView mPayAmountTv;
    private View mAllCheckImg;
    private View mBottomLayout;

    private FrameLayout mParentView;
    private AssignAdapter mAdapter;
    OnCommitListener onCommitListener;
    private AssignOrderModel assignOrderModel;

    public AssignListDialog(Context context) {
        // setContentView must come first because initView looks up views in it, and initListener
        // needs the adapter that initView creates.
        super(context, R.style.BottomSheetDialogFragmentTheme);
        setContentView(R.layout.dialog_assign_list);
        initView();
        initListener();
    }

    private void initView() {
        // design_bottom_sheet is the container from the Material bottom-sheet dialog's own layout
        // that wraps the content.
        mParentView = (FrameLayout) findViewById(R.id.design_bottom_sheet);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new AssignAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mTotalQtyTv = findViewById(R.id.tv_total_qty);
        mSelectedQtyTv = findViewById(R.id.tv_qty_selected);
        mTotalAmountTv = findViewById(R.id.tv_amount_total);
        mPayAmountTv = findViewById(R.id.tv_pay_amount);
        mAllCheckImg = findViewById(R.id.iv_check_all);
    }

    public void initListener() {
        findViewById(R.id.btn_confirm).setOnClickListener((view) -> doConfirm());
        findViewById(R.id.iv_close).setOnClickListener(view -> this.dismiss());
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Once shown, the peek height is set to the sheet's full measured height so it
                // opens fully expanded instead of partly collapsed. The coordinator's parent is
                // then asked to lay out again.
                CoordinatorLayout layout = (CoordinatorLayout) mParentView.getParent();
                BottomSheetBehavior from = BottomSheetBehavior.from(mParentView);
                from.setPeekHeight(mParentView.getHeight());
                layout.getParent().requestLayout();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only iv_check_item is registered for child clicks, so every child click toggles
                // that row's selection.
                AssignOrderModel.AssignItemModel itemModel = mAdapter.getItem(position);
                itemModel.isSelect = !itemModel.isSelect;
                mAdapter.notifyItemChanged(position);
                calculateAmountAndQty();
            }
        });

        mAllCheckImg.setOnClickListener(view -> {
            // Flips the icon's current state and applies it to every row. calculateAmountAndQty
            // then sets the icon again from the rows, and with an empty list it stays selected.
            boolean select = !mAllCheckImg.isSelected();
            mAllCheckImg.setSelected(select);
            for (AssignOrderModel.AssignItemModel itemModel : mAdapter.getData()) {
                itemModel.isSelect = select;
            }
            mAdapter.notifyDataSetChanged();
            calculateAmountAndQty();
        });

    }

    public void setAssignOrderModel(AssignOrderModel model, boolean assigned) {
        this.assignOrderModel = model;
        mAdapter.setAssigned(assigned);
        mAdapter.setNewData(model.orders);
        // The totals come from the model's own fields, not from the list. They and the selection
        // summary are set only in unassigned mode.
        if (!assigned) {
            mTotalQtyTv.setText(model.total);
            mTotalAmountTv.setText(model.totalAmount);
            calculateAmountAndQty();
        }
        mBottomLayout.setVisibility(assigned ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts from "0" and adds ticked amounts as decimal strings through CurrencyUtil. For
     * example, two ticked rows out of three give a count of 2, the sum of those two amounts, and
     * select-all off.
     */
    private void calculateAmountAndQty() {
        int qty = 0;
        String amount = "0";
        boolean isSelectAll = true;
        for (AssignOrderModel.AssignItemModel itemModel : mAdapter.getData()) {
            if (itemModel.isSelect) {
                qty++;
                amount = CurrencyUtil.addBigDecimal(amount, itemModel.amount);
            } else {
                isSelectAll = false;
            }
        }
        mSelectedQtyTv.setText(qty + "");
        mPayAmountTv.setText(amount);
        mAllCheckImg.setSelected(isSelectAll);
    }

    /**
     * Ids are collected in list order. The dialog does not dismiss itself here, so the listener
     * decides whether it closes.
     */
    private void doConfirm() {
        List<String> selectIds = new ArrayList<>();
        for (AssignOrderModel.AssignItemModel itemModel : mAdapter.getData()) {
            if (itemModel.isSelect) {
                selectIds.add(itemModel.oId);
            }
        }
        if (selectIds.isEmpty()) {
            ToastUtil.getInstance().showToast("请先选择单据");
            return;
        }
        if (onCommitListener != null) {
            onCommitListener.onCommit(selectIds);
        }

    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
