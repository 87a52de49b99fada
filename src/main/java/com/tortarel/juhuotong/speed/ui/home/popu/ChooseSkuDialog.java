/*
 * Bottom dialog listing products and their SKUs, where quantities are stepped up or down before
 * being added to a bill. Product and SKU rows are flattened into one adapter list, and plus and
 * minus taps change each SkuCheckModel's checkedQty in place, clamped by bill type. On commit,
 * positive quantities are copied into a sale set and negative ones into a return set, both handed
 * to BillingDataManager. A local broadcast then asks the main screen to open billing. Every
 * dismissal reports one selected SKU, or null, to the callback.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.utils.ScreenUtils;
import com.tortarel.jht.basemodule.utils.SoundUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.OrderBillingEnum;
import com.tortarel.juhuotong.speed.ui.SkuScanActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.ChooseSkusAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseSkuDialog extends DFBase {
    private ArrayList<ProductModel> productModels;

    private RecyclerView mRecyclerView;
    private ChooseSkusAdapter mAdapter;

    private SkuCheckModel oneOfSelectSku;

    private BillType mBillType = BillType.SALE;

    /**
     * Can be called before or after the view exists; the adapter picks up the type either here or
     * in initView.
     */
    public void setBillType(BillType billType) {
        mBillType = billType;
        if(mAdapter != null){
            mAdapter.setBillType(mBillType);
        }
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new ChooseSkusAdapter();
        mAdapter.setBillType(mBillType);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Binds product models that were set before the view was created. setProductModels binds
        // directly when the adapter already exists.
        if (productModels != null) {
            bindData();
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                addOrDelQty(view.getId(),position);
            }
        });

    }

    /**
     * The step is 1 unless the quantity-type setting is empty or matches the literal checked here.
     * In that case the step is read from the setting under FIXED_QTY_KEY, which defaults to "1".
     * Sales keep checkedQty at or above zero and returns at or below zero. For example, with step
     * 3 on a sale SKU at 2, a delete gives -1, which is clamped to 0.
     */
    private boolean addOrDelQty(int id,int position){
        int qty = 1;
        String qtysetStr = JustSP.getInstance().getJustSetting(SkuScanActivity.QTY_TYPE_KEY);
        if (StringUtil.isEmpty(qtysetStr) || qtysetStr.equals("固定数量")) {
            qtysetStr = JustSP.getInstance().getJustSetting(SkuScanActivity.FIXED_QTY_KEY,"1");
            qty = StringUtil.toInt(qtysetStr);
        }

        List<GroupItem> data = mAdapter.getData();
        if(data == null || position <= -1 || position >= data.size()){
            return false;
        }
        GroupItem item = data.get(position);
        // The cast holds only for type 1 rows, which bindData fills with SkuCheckModel; type 0
        // rows carry a ProductModel.
        SkuCheckModel skuModel = (SkuCheckModel) item.getData();
        // Any child view id other than view_del counts as an increase.
        if(id == R.id.view_del){
            skuModel.checkedQty -= qty;
            SoundUtil.getInstance().playMul();
        }else {
            skuModel.checkedQty += qty;
            SoundUtil.getInstance().playAdd();
        }

        if ((mBillType == BillType.SALE && skuModel.checkedQty < 0) || (mBillType == BillType.RETURN && skuModel.checkedQty > 0)) {
            skuModel.checkedQty = 0;
        }

        mAdapter.notifyItemChanged(position);
        return true;
    }

    /**
     * While no product models are set, nothing happens and the dialog stays open.
     */
    private void doCommit() {
        if (productModels != null) {
            ArrayList<SkuCheckModel> selectSkuModels = new ArrayList<>();
            for(ProductModel productModel:productModels){
                ArrayList<SkuCheckModel> skus1 = new ArrayList<>();
                ArrayList<SkuCheckModel> skus2 = new ArrayList<>();
                boolean hasSale = false,hasRefund = false;
                for(SkuCheckModel skuCheckModel:productModel.skuCheckModels){
                    // Makes two independent copies of each SKU via a JSON round trip, so the
                    // originals shown in the list are left unchanged. Copy 1 keeps the sale side,
                    // and copy 2, marked RETURN, keeps the return side.
                    SkuCheckModel skuCheckModel1 = JSON.parseObject(JSON.toJSONString(skuCheckModel),SkuCheckModel.class);
                    SkuCheckModel skuCheckModel2 = JSON.parseObject(JSON.toJSONString(skuCheckModel),SkuCheckModel.class);
                    skuCheckModel2.billType = BillType.RETURN;

                    // A positive quantity survives only in copy 1, a negative one only in copy 2,
                    // and zero stays zero in both. For SKU A at +2 and B at -1, the sale list is A
                    // 2, B 0 and the return list is A 0, B -1. oneOfSelectSku records the first
                    // original SKU with a nonzero quantity.
                    if(skuCheckModel.checkedQty > 0){
                        skuCheckModel2.checkedQty = 0;
                        hasSale = true;
                        if (oneOfSelectSku == null) {
                            oneOfSelectSku = skuCheckModel;
                        }
                    }
                    if(skuCheckModel.checkedQty < 0){
                        skuCheckModel1.checkedQty = 0;
                        hasRefund = true;
                        if (oneOfSelectSku == null) {
                            oneOfSelectSku = skuCheckModel;
                        }
                    }
                    skus1.add(skuCheckModel1);
                    skus2.add(skuCheckModel2);
                }
                // Each whole list, zero rows included, is added only when at least one of its SKUs
                // is nonzero on that side.
                if (hasSale){
                    BillingDataManager.getInstance().addSkus(skus1);
                }
                if (hasRefund){
                    BillingDataManager.getInstance().addSkus(skus2);
                }
            }
            // Asks the main screen, through a local broadcast, to switch to billing with the
            // CHOOSE_SKUS flag.
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
            intent.putExtra("orderBillingEnum", OrderBillingEnum.CHOOSE_SKUS);
            LocalBroadcasts.sendLocalBroadcast(intent);
            dismiss();
        }
    }

    public void setProductModels(ArrayList<ProductModel> productModels) {
        this.productModels = productModels;
        if (mAdapter != null) {
            bindData();
        }
    }

    /**
     * Flattens the products into one list: a type 0 header row holding each ProductModel, followed
     * by one type 1 row per SkuCheckModel.
     */
    private void bindData() {
        ArrayList<GroupItem> groupItems = new ArrayList<>();
        for(ProductModel productModel:productModels){
            GroupItem nameItem = new GroupItem();
            nameItem.setType(0);
            nameItem.setData(productModel);
            groupItems.add(nameItem);
            for(SkuCheckModel item:productModel.skuCheckModels){
                GroupItem groupItem = new GroupItem();
                groupItem.setType(1);
                groupItem.setData(item);
                groupItems.add(groupItem);
            }
        }
        mAdapter.setNewData(groupItems);
    }


    @Override
    public int createView() {
        return R.layout.popu_choose_skus;
    }

    @Override
    protected void setDialogParams(Window window) {
        super.setDialogParams(window);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.anim_bottom_top_250;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Makes the dialog full width and 80% of the screen height, anchored at the bottom; on a
        // 2000 px screen that is 1600 px.
        lp.height = (int) (ScreenUtils.getScreenHeight() * 0.8);
        window.setAttributes(lp);
    }

    private OnCommitListener callBack;

    /**
     * Runs on every close, including after commit. The callback receives the SKU recorded by
     * doCommit, or null, along with a fixed tag string. The record is then cleared so the next
     * opening starts empty.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (callBack != null) {
            callBack.onCommit(oneOfSelectSku, "国标码弹框");
        }
        oneOfSelectSku = null;
    }

    public void setCallBack(OnCommitListener callBack) {
        this.callBack = callBack;
    }
}
