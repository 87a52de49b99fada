/*
 * Shows a centered dialog listing an order's payment records so the user can mark them for
 * voiding. The constructor inflates the layout, binds the given list to an OrderZuoFeiListAdapter
 * and wires the listeners, so showDialog can be called right after construction. Tapping a row's
 * content group or radio toggles that payment's isDel flag unless a rule forbids it. The right
 * button hands the whole list to the listener and closes the dialog; the left button closes it
 * without notifying.
 */
package com.tortarel.juhuotong.speed.ui.order.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.dialog.CustomBottomDialog;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.order.adapter.OrderZuoFeiListAdapter;

import java.util.List;

public class OrderPayTypeSelector {
    private Context mContext;
    private View mView;
    private CustomBottomDialog mCustomBottomDialog;
    private View mLeftBtn;
    private View mRightBtn;
    private RecyclerView mRecyclerView;
    /**
     * The same list reference given to the constructor; confirmClick receives this reference, not
     * a copy.
     */
    private List<OrderPayTypeModel> mOrderPayTypeModelList;
    private OrderZuoFeiListAdapter mAdapter;
    private OnZuoFeiialogClickListener mDialogClickListener;//点击监听

    public OrderPayTypeSelector(Context context, List<OrderPayTypeModel> mMoneyModelList) {
        this.mContext = context;
        this.mOrderPayTypeModelList = mMoneyModelList;
        initView();
        initListener();
    }

    public void setOnZuoFeiialogClickListener(OnZuoFeiialogClickListener listener){
        this.mDialogClickListener = listener;
    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.pay_type_list_layout, null);
        mCustomBottomDialog = new CustomBottomDialog(mContext);
        // Dialog height is three fifths of the screen height in integer math; for example, 2400 px
        // gives 1440 px.
        mCustomBottomDialog.setView(mView).setGravity(Gravity.CENTER).setHeight(ScreenUtil.getInstance(mContext).getScreenHeight() * 3 / 5).build();
        mLeftBtn = mView.findViewById(R.id.left_button);
        mRightBtn = mView.findViewById(R.id.right_button);
        mRecyclerView = mView.findViewById(R.id.list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OrderZuoFeiListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(mOrderPayTypeModelList);
    }

    /**
     * Reads the order type held by the shared BillingDataManager at click time, not at
     * construction.
     */
    private boolean isBookOrder(){
        return BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER;
    }

    private void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int viewId = view.getId();
                // Only the row body and its radio react; clicks on other child views are ignored.
                if(viewId == R.id.content_group || viewId == R.id.radio_check){
                    // The row's model comes from the view tag; a tag of any other type leaves the
                    // click unhandled.
                    if(view.getTag() instanceof OrderPayTypeModel){
                        OrderPayTypeModel orderPayTypeModel = (OrderPayTypeModel) view.getTag();
                        if(orderPayTypeModel != null){
                            // On a book order, a payment whose canDelete is "false" (in any case)
                            // cannot be voided, and a toast says so; this check runs before the
                            // payment-type check.
                            if(isBookOrder() && orderPayTypeModel.canDelete.equalsIgnoreCase("false")){
                                ToastUtil.getInstance().showToast("已分摊的金额不允许作废");
                                return;
                            }
                            // A payment whose payment text is exactly "销退抵冲" is never toggled,
                            // whatever the order type.
                            if (orderPayTypeModel.payment.equals("销退抵冲")){
                                ToastUtil.getInstance().showToast("销退抵冲支付单不允许作废");
                                return;
                            }
                            // Each tap flips isDel, so a second tap removes the mark; the full
                            // refresh redraws every row.
                            orderPayTypeModel.isDel = !orderPayTypeModel.isDel;
                            mAdapter.notifyDataSetChanged();
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The listener, if set, runs before the dialog closes.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialogClickListener != null){
                    mDialogClickListener.confirmClick(mOrderPayTypeModelList);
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

    /**
     * Dismisses only while the dialog is showing, so repeated calls, or a call before showDialog,
     * do nothing.
     */
    public void dismiss() {
        if (mCustomBottomDialog != null && mCustomBottomDialog.isShowing()) {
            mCustomBottomDialog.dismiss();
        }
    }

    /**
     * confirmClick receives the payment model list typed as Object.
     */
    public interface OnZuoFeiialogClickListener{
        void confirmClick(Object obj);
    }
}
