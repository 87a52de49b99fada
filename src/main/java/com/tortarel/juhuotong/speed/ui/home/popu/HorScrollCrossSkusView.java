/*
 * Shows a color-by-size sku grid: a vertical list of color rows, each with its own horizontal list
 * of skus, under a header row of size labels. The header scroll view is bound to the color list so
 * that the size labels and sku columns scroll sideways together. Tapping a sku toggles it in
 * multi-select mode, or makes it the single selection across every row, then notifies the
 * OnSkuCheckListener and rebinds all rows. Each row can also show a total of the stock field
 * picked by the display mode and stock type.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.hrv.HorizontalRecyclerView;
import com.tortarel.jht.basemodule.widget.rv.hrv.SwipeHorizontalScrollView;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

/**
 * 类描述：左右排列的一级颜色和横向滑动的二级规格选择的skuView，次要横向，
 */
public class HorScrollCrossSkusView extends FrameLayout {

    protected HorizontalRecyclerView mRecyclerView;
    private HorScrollCrossAdapter mAdapter;
    private RecyclerView mSizeRecyclerView;
    private HorScrollSizeAdapter mSizeAdapter;
    private SwipeHorizontalScrollView sizeScrollView;
    /**
     * Called with the tapped sku after its selection state has changed.
     */
    CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener;
    private CrossSkusBaseView.CrossShowEnum mCrossShowEnum = CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK;
    private String showStockType = "";
    private boolean isMuchChooseSku;
    /**
     * Last sku chosen in single-select mode. It is shared by all color rows, so choosing in one
     * row deselects the earlier choice in another.
     */
    private SkuCheckModel checkedSku;
    private View mTotalQtyTitleTv;
    /**
     * False during construction, so the total title starts hidden until setShowTotalQty(true) is
     * called.
     */
    private boolean showTotalQty;

    public HorScrollCrossSkusView(Context context) {
        this(context, null);
    }

    public HorScrollCrossSkusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorScrollCrossSkusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // getContentLayoutId can be overridden, and any replacement layout must contain every id
        // looked up below.
        LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new HorScrollCrossAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mSizeRecyclerView = findViewById(R.id.rv_size);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSizeRecyclerView.setLayoutManager(linearLayoutManager);
        mSizeAdapter = new HorScrollSizeAdapter();
        mSizeAdapter.bindToRecyclerView(mSizeRecyclerView);

        sizeScrollView = findViewById(R.id.swipeHorizontalView);
        mRecyclerView.bindHeadScrollView(sizeScrollView);

        mTotalQtyTitleTv = findViewById(R.id.tv_title_total_qty);
        mTotalQtyTitleTv.setVisibility(showTotalQty ? VISIBLE : GONE);
    }

    public void setMuchChooseSku(boolean muchChoose) {
        isMuchChooseSku = muchChoose;
    }

    /**
     * Needs initView to have run, since the title view and adapter are created there; rows pick up
     * the new flag when they are next bound.
     */
    public void setShowTotalQty(boolean showTotalQty) {
        this.showTotalQty = showTotalQty;
        mTotalQtyTitleTv.setVisibility(showTotalQty ? VISIBLE : GONE);
        mAdapter.setShowTotalQty(showTotalQty);
    }

    public void setCrossShowEnum(CrossSkusBaseView.CrossShowEnum mCrossShowEnum, String showStockType) {
        this.showStockType = showStockType;
        this.mCrossShowEnum = mCrossShowEnum;
        // Rows already bound keep their old mode until they are rebound.
        if (mAdapter != null) {
            mAdapter.setCrossShowEnum(mCrossShowEnum, showStockType);
        }
    }

    public void setColorSkusModels(ArrayList<ColorSkusModel> colorSkusModels) {
        mAdapter.setNewData(colorSkusModels);
        // Header labels come only from the first color's skus, so column n is labelled with the
        // size of that color's n-th sku. With null or empty input the header keeps its previous
        // labels.
        if (colorSkusModels!=null && colorSkusModels.size()>0){
            ArrayList<String> strings = new ArrayList<>();
            for (SkuCheckModel skuCheckModel:colorSkusModels.get(0).skus){
                strings.add(skuCheckModel.size);
            }
            mSizeAdapter.setNewData(strings);
        }
    }

    public void setOnSkuCheckListener(CrossChooseSkuView.OnSkuCheckListener onSkuCheckListener) {
        this.onSkuCheckListener = onSkuCheckListener;
    }

    public int getContentLayoutId() {
        return R.layout.layout_cross_skus_hor_scroll;
    }

    /**
     * Binds one color row: the color name, a fresh horizontal sku list and the optional stock
     * total.
     */
    class HorScrollCrossAdapter extends BaseQuickAdapter<ColorSkusModel, BaseViewHolder> {
        private String showStockType = "";
        private boolean showTotalQty = false;
        private CrossSkusBaseView.CrossShowEnum mCrossShowEnum = CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK;

        public HorScrollCrossAdapter() {
            super(R.layout.item_cross_sku_hor_scroll);
        }

        public void setCrossShowEnum(CrossSkusBaseView.CrossShowEnum mCrossShowEnum, String showStockType) {
            this.showStockType = showStockType;
            this.mCrossShowEnum = mCrossShowEnum;
        }

        public void setShowTotalQty(boolean showTotalQty) {
            this.showTotalQty = showTotalQty;
        }

        @Override
        protected void convert(BaseViewHolder helper, ColorSkusModel item) {
            helper.setText(R.id.tv_color, item.color);
            RecyclerView skuRecyclerView = helper.getView(R.id.rv_hor_sku_item);
            // A new layout manager and sku adapter are built on every bind, so the inner list
            // always reflects the current sku states.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            skuRecyclerView.setLayoutManager(linearLayoutManager);
            HorScrollSkuAdapter horScrollSkuAdapter = new HorScrollSkuAdapter();
            horScrollSkuAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    HorScrollSkuAdapter horScrollSkuAdapter = (HorScrollSkuAdapter) adapter;
                    SkuCheckModel skuCheckModel = horScrollSkuAdapter.getItem(position);
                    // Skus without an id can't be chosen, and they are also left out of the total
                    // below.
                    if (StringUtil.isEmpty(skuCheckModel.skuId)){
                        return;
                    }

                    // Multi-select flips the tapped sku. Single-select clears the previous
                    // checkedSku unless it is the same sku, so tapping an already selected sku
                    // keeps it selected.
                    if (isMuchChooseSku){
                        boolean isSelect = skuCheckModel.isSelected;
                        skuCheckModel.isSelected = !isSelect;
                    }else {
                        if (checkedSku != null && checkedSku != skuCheckModel) {
                            checkedSku.isSelected = false;
                        }
                        skuCheckModel.isSelected = true;
                        checkedSku = skuCheckModel;
                    }

                    if (onSkuCheckListener != null) {
                        onSkuCheckListener.onSkuCheck(skuCheckModel);
                    }
                    // Rebinding every row redraws all changed selections, including a sku
                    // deselected in another row.
                    HorScrollCrossAdapter.this.notifyDataSetChanged();
                }
            });
            horScrollSkuAdapter.bindToRecyclerView(skuRecyclerView);
            horScrollSkuAdapter.setNewData(item.skus);
            horScrollSkuAdapter.setCrossShowEnum(mCrossShowEnum, showStockType);

            //算总和
            if (showStockType == null){
                showStockType = "";
            }
            String saleQty = "0";
            for (SkuCheckModel sb:item.skus){
                String skuStock = "";
                // The DIAOBO mode always totals usableQty whatever the stock type; otherwise the
                // stock type string picks the field, with stockQty for any unmatched value.
                if (mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_WMS_DIAOBO_STOCK){
                    skuStock = sb.usableQty;
                }else {
                    switch (showStockType) {
                        case "可售库存":
                            skuStock = sb.saleQty;
                            break;
                        case "实际库存":
                            skuStock = sb.qty;
                            break;
                        case "公有库存":
                            skuStock = sb.lockOrderable;
                            break;
                        default:
                            skuStock = sb.stockQty;
                            break;
                    }
                }
                // For example, skus with stockQty 3 and 5 plus one without a skuId give
                // add(add("0","3"),"5"), and the sku without an id adds nothing.
                if (StringUtil.isNotEmpty(sb.skuId)){
                    saleQty = NumberUtils.add(saleQty, skuStock);
                }

            }
            helper.setText(R.id.tv_qty_size,saleQty);
            // The total is always computed but is visible only while showTotalQty is set.
            helper.setVisible(R.id.tv_qty_size, showTotalQty);
        }
    }
}
