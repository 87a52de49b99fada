/*
 * Binds each product in a sent-detail list to a row with image, code, name and a single price or a
 * price range, then fills the row's SKU section in one of two layouts chosen at construction from
 * the user's decimal-quantity setting. In list mode each SKU gets its own row with spec, quantity,
 * unit amount and line total. In cross mode colors become row headers, sizes become column
 * headers, and the SKUs fill a grid whose column count is the first color's SKU count. The outer
 * binding writes zebra colors, sort indexes and row heights onto the SKU models, and the inner
 * SkuAdapter reads them back when it draws each cell.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class SentDetailAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    //是否计量单位模式
    boolean isOrderQtyDecimal = false;

    public SentDetailAdapter() {
        super(R.layout.item_sent_detial);
        isOrderQtyDecimal = UserConfigManager.getIsUseOrderQtyDecimal();
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductModel item) {
        // Exactly one of the two SKU sections is visible per row, matching the branch taken below.
        holder.setVisible(R.id.layout_list, isOrderQtyDecimal);
        holder.setVisible(R.id.layout_cross, !isOrderQtyDecimal);
        //分组头处理
        bindGroupData(holder, item);
        if (isOrderQtyDecimal) {//列表展示
            bindListChildData(holder, item);
        } else {//交叉表展示
            bindCrossChildData(holder, item);
        }
    }

    private void bindGroupData(BaseViewHolder holder, ProductModel item) {
        ImageView iv_goods = holder.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, iv_goods, 8);
        holder.setText(R.id.tv_i_id, item.iId);
        holder.setText(R.id.tv_name, item.name);
        // Prices arrive as strings and are parsed only to choose between one price and a range;
        // the shown text is formatted from the original strings, or replaced by "***" when the
        // sale-price setting is off.
        float maxPrice = StringUtil.toFloat(item.maxPrice);
        float minPrice = StringUtil.toFloat(item.minPrice);
        if (maxPrice == minPrice) {
            holder.setText(R.id.tv_price, UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(item.maxPrice) : "***");
            // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
            ViewEKt.setNewVisibility(holder.getView(R.id.iv_arrow_look_price), View.INVISIBLE);
        } else {
            ViewEKt.setNewVisibility(holder.getView(R.id.iv_arrow_look_price), View.VISIBLE);
            holder.setText(R.id.tv_price, UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(item.minPrice) + "-" + StringEKt.formatNumberPrice(item.maxPrice) : "***");
        }
        // Registers the arrow as a child click target; the reaction belongs to whoever sets this
        // adapter's child click listener.
        holder.addOnClickListener(R.id.iv_arrow_look_price);
    }

    /**
     * 交叉表头处理
     */
    private void bindCrossChildData(BaseViewHolder holder, ProductModel item) {
        ArrayList<ColorSkusModel> colorSkusModels = item.colorSkusModels;
        ArrayList<SkuCheckModel> alLV = new ArrayList<>();
        LinearLayout layoutColors = holder.getView(R.id.layout_colors);
        if (layoutColors != null) {
            // Rows are recycled, so header views added for an earlier product are cleared before
            // rebuilding.
            layoutColors.removeAllViews();
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                int height;
                View add_view = LayoutInflater.from(mContext).inflate(R.layout.item_sku_sent, null);
                String color = colorSkusModel.color;
                // Header height grows with the color name's length: up to 5 characters gives 40dp,
                // 6 to 10 gives 60dp, longer gives 80dp; e.g. a 7-character name gets a 60dp
                // header.
                if (color.length() <= 5) {
                    height = 40;
                } else if (color.length() <= 10) {
                    height = 60;
                } else {
                    height = 80;
                }
                int heightsmallItem = ViewUtil.dp2px(mContext, height);
                add_view.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dp2px(mContext, 80), heightsmallItem));
                layoutColors.addView(add_view);
                TextView tv_sku_cross = add_view.findViewById(R.id.tv_sku_cross);
                tv_sku_cross.setText(color);
                // All colors' SKUs are appended in color order to one flat list, which the grid
                // then lays out row by row.
                alLV.addAll(colorSkusModel.skus);
                for (SkuCheckModel checkModel : colorSkusModel.skus) {
                    // Each SKU stores its color row's alternating background (even index white,
                    // odd light gray) and the header's pixel height, so its grid cell matches the
                    // header beside it.
                    checkModel.exists = colorSkusModels.indexOf(colorSkusModel) % 2 == 0 ? "#ffffff" : "#f9f9f9";
                    checkModel.localHeight = heightsmallItem;
                }
                add_view.setBackgroundColor(colorSkusModels.indexOf(colorSkusModel) % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#f9f9f9"));
            }
        }
        //设置尺码列
        LinearLayout layoutColumns = holder.getView(R.id.layout_sizes);
        if (layoutColumns != null) {
            layoutColumns.removeAllViews();
            ArrayList<String> columns = item.sizeList;
            // With no sizes, one empty header is added so the size row still has a cell.
            if (columns == null || columns.isEmpty()) {
                columns = new ArrayList<>();
                columns.add("");
            }
            for (String column : columns) {
                View sku_view = LayoutInflater.from(mContext).inflate(R.layout.item_sku_sent, null);
                // Weight 1 splits the size row's width evenly across all columns.
                sku_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtil.dp2px(mContext, 40), 1.0f));
                layoutColumns.addView(sku_view);
                TextView tv_sku_cross = sku_view.findViewById(R.id.tv_sku_cross);
                tv_sku_cross.setText(column);
                sku_view.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }
        }

        //表格内容处理
        RecyclerView rv_sku = holder.getView(R.id.rv_sku);
        if (rv_sku != null && alLV.size() > 0) {
            // The span count comes from the first color's SKU count; e.g. 3 colors with 4 SKUs
            // each give 3 grid rows of 4 cells, each row beside its color header.
            rv_sku.setLayoutManager(new GridLayoutManager(mContext, colorSkusModels.get(0).skus.size()));
            SkuAdapter skuAdapter = new SkuAdapter();
            skuAdapter.bindToRecyclerView(rv_sku);
            skuAdapter.setNewData(alLV);
        } else if (rv_sku != null) {
            // Detaching the adapter stops a recycled row from showing the previous product's grid.
            rv_sku.setAdapter(null);
        }
    }

    private void bindListChildData(BaseViewHolder holder, ProductModel item) {
        int sort = 0;
        // Each SKU's sort becomes its list position, which SkuAdapter uses for zebra striping in
        // list mode.
        for (SkuCheckModel checkModel : item.skuCheckModels) {
            checkModel.exists = item.skuCheckModels.indexOf(checkModel) % 2 == 0 ? "#ffffff" : "#f9f9f9";
            checkModel.sort = sort;
            sort++;
        }
        RecyclerView rv_list = holder.getView(R.id.rv_list);
        // A new inner adapter on every bind replaces whatever a recycled holder held before.
        SkuAdapter skuAdapter = new SkuAdapter();
        skuAdapter.bindToRecyclerView(rv_list);
        skuAdapter.setNewData(item.skuCheckModels);
    }

    /**
     * Reads the outer isOrderQtyDecimal flag both for its layout choice and for how it binds each
     * SKU.
     */
    private class SkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
        public SkuAdapter() {
            super(isOrderQtyDecimal ? R.layout.item_sent_order_sku_list : R.layout.item_sku_sent);
        }

        @Override
        protected void convert(BaseViewHolder holder, SkuCheckModel item) {
            if (isOrderQtyDecimal) {
                View layoutChild = holder.getView(R.id.layout_child);
                int color = Color.parseColor((item.sort % 2 == 0) ? "#ffffff" : "#f9f9f9");
                layoutChild.setBackgroundColor(color);
                //规格
                holder.setText(R.id.tv_spec, item.propertiesValue);
                //数量
                holder.setText(R.id.tv_sku_qty, item.qty);

                //每单位金额
                holder.setText(R.id.tv_per_unit, item.perUnit == null ? "-" : item.perUnit);
                //价格
                holder.setText(R.id.tv_total_unit, item.perUnit != null ? CurrencyUtil.multiplyBigDecimal(item.perUnit, item.qty) : "-");
            } else {
                TextView tv_sku_cross = holder.getView(R.id.tv_sku_cross);
                ViewGroup.LayoutParams picLp = tv_sku_cross.getLayoutParams();
                // Cell height is taken from the header height stored by bindCrossChildData, so
                // each cell lines up with its color header.
                picLp.height = item.localHeight;
                tv_sku_cross.setLayoutParams(picLp);
                holder.setBackgroundColor(R.id.tv_sku_cross, Color.parseColor(item.exists));
                // SKUs without an id are shown with gray text and "0"; SKUs with an id get dark
                // text and their quantity.
                holder.setTextColor(R.id.tv_sku_cross, Color.parseColor(!StringUtil.isEmpty(item.skuId) ? "#333333" : "#999999"));
                if (!StringUtil.isEmpty(item.skuId)) {
                    holder.setText(R.id.tv_sku_cross, item.qty);
                } else {
                    holder.setText(R.id.tv_sku_cross, "0");
                }
            }
        }
    }
}
