/*
 * Lists the SKUs of one group for quantity entry, with plus and minus buttons and an on-screen
 * number keyboard bound to each row's quantity field. The setters and setData must run before the
 * view is built, because initView copies the flags, switch SKU id, keyboard and list into a new
 * SkusDialogAdapter. Plus and minus clicks change checkedQty in place but stop at zero when the
 * shared BillingDataManager state or the bill type allows only one sign. They then redraw the row
 * and post a SkuCheckChangeMessage carrying the SKU's color on EventBus. When the fragment becomes
 * visible with rows, the list is redrawn and focus moves to the first quantity field after a short
 * delay.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.SkusDialogAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsPopu;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SkusFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SkusDialogAdapter mAdapter;
    private ArrayList<SkuCheckModel> list;
    private KeyBordView mKeyBordView;
    /**
     * Defaults to true and only reaches the adapter in initView.
     */
    private boolean mHasSize = true;
    private boolean mShowAllSkus = false;//是否展示所有的sku
    private boolean mIsFromBillingPage;
    private String mSwitchSkuId = "";

    public void setHasSize(boolean mHasSize) {
        this.mHasSize = mHasSize;
    }

    public void setShowAllSkus(boolean showAllSkus) {
        mShowAllSkus = showAllSkus;
    }

    public void setmSwitchSkuId(String mSwitchSkuId) {
        this.mSwitchSkuId = mSwitchSkuId;
    }

    /**
     * Used by the adapter and by showIme, which calls bindEdit on it, so it must be set before a
     * quantity field can gain focus.
     */
    public void setKeyBordView(KeyBordView mKeyBordView) {
        this.mKeyBordView = mKeyBordView;
    }

    public void setIsFromBillingPage(boolean isFromBillingPage) {
        mIsFromBillingPage = isFromBillingPage;
    }

    public BillType getBillType() {
        // Reads the first row, so it needs initView to have run and at least one row present.
        return mAdapter.getData().get(0).billType;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_skus;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {


    }

    @Override
    protected void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are off, so notifyItemChanged redraws a row directly.
        mRecyclerView.setItemAnimator(null);
        mAdapter = new SkusDialogAdapter();
        mAdapter.setHasSize(mHasSize);
        mAdapter.setShowAllSkus(mShowAllSkus);
        mAdapter.setIsFromBillingPage(mIsFromBillingPage);
        mAdapter.setmSwitchSkuId(mSwitchSkuId);
        mAdapter.setKeyBordView(mKeyBordView);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(list);
    }

    /**
     * Copies into a new list, keeping only rows with a non-empty skuId; for example three rows
     * where one has an empty skuId leave two. A null argument throws, and a call after initView
     * does not reach the adapter.
     */
    public void setData(ArrayList<SkuCheckModel> list) {
        this.list = new ArrayList<>();
        for (SkuCheckModel skuCheckModel : list) {
            if (!StringUtil.isEmpty(skuCheckModel.skuId)) {
                this.list.add(skuCheckModel);
            }
        }

    }


    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The row's SkuCheckModel comes from the clicked view's tag, not from position.
            SkuCheckModel skuCheckModel = (SkuCheckModel) view.getTag();
            BillingDataManager billingDataManager = BillingDataManager.getInstance();
            if (view.getId() == R.id.btn_add) {
                //如果从采购单出库进入到颜色尺码页面
                //如果订单有数值的订单
                //如果加号，并且数量已经为0，则不准加
                boolean isHave = (!mIsFromBillingPage) && (billingDataManager.orderType == OrderType.PURCHASE_ORDER) && billingDataManager.hasOrder() && (billingDataManager.inOutEnum == InOutEnum.OUT);
                boolean isHave2 = mIsFromBillingPage && skuCheckModel.billType == BillType.RETURN;
                String str;
                // Only the wording of the warning depends on the order type.
                if (billingDataManager.orderType == OrderType.SALE_ORDER) {
                    str = "退货";
                } else {
                    str = "退仓";
                }
                if ((isHave || isHave2) && skuCheckModel.checkedQty == 0) {
                    ((BaseActivity) getContext()).showToast(str.concat("数量不能为正数"));
                    return;
                }
                skuCheckModel.checkedQty += 1;
                ((BaseActivity) getContext()).playAdd();
            } else if (view.getId() == R.id.btn_minus) {
                // Mirrors the plus case: inbound purchase orders, or sale bills on the billing
                // page, may not go below zero.
                boolean isHave = (!mIsFromBillingPage) && (billingDataManager.orderType == OrderType.PURCHASE_ORDER) && billingDataManager.hasOrder() && (billingDataManager.inOutEnum == InOutEnum.IN);
                //如果减号，并且数量已经为0，则不准减
                boolean isHave2 = mIsFromBillingPage && skuCheckModel.billType == BillType.SALE;
                String str;
                if (billingDataManager.orderType == OrderType.SALE_ORDER) {
                    str = "销售";
                } else {
                    str = "进仓";
                }
                if ((isHave || isHave2) && skuCheckModel.checkedQty == 0) {
                    ((BaseActivity) getContext()).showToast(str.concat("数量不能为负数"));
                    return;
                }
                //配发换货-其他页面扫码/选择sku
                if (GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU && skuCheckModel.checkedQty == 0) {
                    ((BaseActivity) getContext()).showToast("数量不能为负数");
                    return;
                }
                ((BaseActivity) getContext()).playMul();
                skuCheckModel.checkedQty -= 1;
            }

            // Any field focused in the list loses focus before the row is redrawn.
            View view1 = mRecyclerView.findFocus();
            if (view1 != null) {
                view1.clearFocus();
            }
            mAdapter.notifyItemChanged(position);
            EventBus.getDefault().post(new SkuCheckChangeMessage(skuCheckModel.color));//通知外码页面刷新
        });

    }

    /**
     * Does nothing before initView has built the adapter.
     */
    public void notyfyData() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void showIme(int position) {
        // Acts only when the list is scrolled to the top, that is when the first visible position
        // is 0.
        if (mRecyclerView == null || ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() != 0)
            return;
        EditText editText = (EditText) mAdapter.getViewByPosition(position, R.id.tv_qty_color);
        // If the field at position is missing or not focusable, it tries position+1, but only when
        // more than position+2 rows exist; for position 0 that needs at least three rows.
        if (editText == null || !editText.isFocusable()) {
            if (mAdapter.getData().size() > position + 2) {//移动到下一项
                editText = (EditText) mAdapter.getViewByPosition(position + 1, R.id.tv_qty_color);
                if (editText == null || !editText.isFocusable()) return;
                editText.requestFocus();
                mKeyBordView.bindEdit(editText);
            }
            return;
        }
        editText.requestFocus();
        mKeyBordView.bindEdit(editText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; no state changes on resume.
        Log.d("onResume", "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the fragment becomes visible with at least one row.
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0 && isVisibleToUser) {
            mAdapter.notifyDataSetChanged();
            // showIme(0) runs 200 ms after the redraw is requested, focusing the first row's
            // quantity field.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showIme(0);
                }
            }, 200);
        }
    }
}
