/*
 * Shows SKU items in a grid on top of CrossSkusBaseView, letting the user select one item or, in
 * multi-select mode, toggle several, with separate size and color lists bound to their own
 * adapters. A click sets isSelected on the SkuCheckModel, tells the listener, and refreshes the
 * whole grid.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuBaseAdapter;
import com.tortarel.juhuotong.speed.ui.home.adapter.CrossSkuSpecAdapter;

public class CrossChooseSkuView extends CrossSkusBaseView {


    private boolean isMuchChooseSku = false;               //是否多选
    /**
     * In single-select mode this is the item selected now; setCheckedSku seeds it so that the next
     * click clears the earlier selection.
     */
    private SkuCheckModel checkedSku;                       //已选商品
    OnSkuCheckListener onSkuCheckListener;


    public void setMuchChooseSku(boolean muchChooseSku) {
        isMuchChooseSku = muchChooseSku;
    }



    public CrossChooseSkuView(Context context) {
        this(context, null);
    }

    public CrossChooseSkuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossChooseSkuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Uses the fields and recycler views provided by CrossSkusBaseView; the SKU grid is the only
     * list that reacts to clicks here.
     */
    @Override
    public void initAdapter() {
        mSkusAdapter = new CrossSkuBaseAdapter();
        mSkusAdapter.setCrossShowEnum(CrossShowEnum.SHOW_CHOOSE_SKU);
        mSkusAdapter.bindToRecyclerView(mSkusRecyclerView);
        mSkusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SkuCheckModel barcodeModel = mSkusAdapter.getItem(position);
                // Items with an empty skuId ignore clicks: no selection change, no callback.
                if (StringUtil.isEmpty(barcodeModel.skuId)) {
                    return;
                }
                // Multi-select toggles, so a second click deselects; single-select always leaves
                // the clicked item selected, even when it is clicked again.
                if (isMuchChooseSku) {
                    barcodeModel.isSelected = !barcodeModel.isSelected;
                } else {
                    if (checkedSku != null && checkedSku != barcodeModel) {
                        checkedSku.isSelected = false;
                    }
                    barcodeModel.isSelected = true;
                    checkedSku = barcodeModel;
                }
                if (onSkuCheckListener != null) {
                    onSkuCheckListener.onSkuCheck(barcodeModel);
                }
                // A full refresh is used because single-select may also have changed the
                // previously selected item.
                mSkusAdapter.notifyDataSetChanged();
            }
        });

        mSizeAdapter = new CrossSkuSpecAdapter();
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);
        mColorAdapter = new CrossSkuSpecAdapter();
        mColorAdapter.bindToRecyclerView(mColorRecyclerView);

    }


    @Override
    public void notifyData() {
        if (mSkusAdapter != null) {
            mSkusAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_cross_skus;
    }
    public void setCheckedSku(SkuCheckModel checkedSku) {
        this.checkedSku = checkedSku;
    }

    public void setOnSkuCheckListener(OnSkuCheckListener onSkuCheckListener) {
        this.onSkuCheckListener = onSkuCheckListener;
    }

    public interface OnSkuCheckListener {
        void onSkuCheck(SkuCheckModel skuCheckModel);
    }

    public CrossSkuBaseAdapter getAdapter() {
        return mSkusAdapter;
    }


}
