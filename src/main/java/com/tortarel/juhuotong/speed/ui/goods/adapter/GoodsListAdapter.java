/*
 * Renders goods as an expandable list of three row types. A GroupItem row (type 0) shows the style
 * code, name, stock, total prices, image and sale price range. A ChildItem row (type 1) shows one
 * SKU line. Type 2 fills a CrossSkusBaseView with the entity's list data. Cost and sale figures
 * become "***" when UserConfigManager hides them, and group fields that are null show "--".
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsManagerSkuModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView;

import java.util.ArrayList;

/**
 * 描述：商品管理商品Adapter
 */
public class GoodsListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Passed to each cross view when it is bound, so a listener set later applies only to rows
     * bound afterwards.
     */
    OnCommitListener onCrossSkuClickListener;

    public GoodsListAdapter() {
        // Starts with no data; rows arrive later through the adapter's data setters.
        super(null);
        addItemType(0, R.layout.item_goods_group);
        addItemType(1, R.layout.item_goods_child);
        addItemType(2, R.layout.item_goods_child_cross);
    }

    @Override
    public void convert(BaseViewHolder holder, MultiItemEntity item) {
        // Dispatch goes by view type, and any type other than 0 or 1 is bound as a cross row.
        if (holder.getItemViewType() == 0) {
            bindGroupData(holder, item);
        } else if (holder.getItemViewType() == 1) {
            bindChildData(holder, item);
        } else {
            CrossSkusBaseView crossSkusBaseView = holder.getView(R.id.cross_view);
            // A layout without cross_view leaves the row unbound rather than failing.
            if (crossSkusBaseView == null) return;
            crossSkusBaseView.setShowLine(true);
            crossSkusBaseView.setShowTotalQty(true);
            crossSkusBaseView.getSkusAdapter().setCrossShowEnum(CrossSkusBaseView.CrossShowEnum.SHOW_STOCK);
            if (onCrossSkuClickListener != null)
                crossSkusBaseView.setOnItemClickListener(onCrossSkuClickListener);
            // The entity's data must be an ArrayList of the models the cross view expects, or the
            // cast fails.
            ArrayList data = (ArrayList) item.getData();
            crossSkusBaseView.setColorSkusModels(data);
        }
    }

    public void setOnCrossSkuClickListener(OnCommitListener onCrossSkuClickListener) {
        this.onCrossSkuClickListener = onCrossSkuClickListener;
    }

    private void bindGroupData(BaseViewHolder holder, MultiItemEntity item) {
        GroupItem groupItem = (GroupItem) item;
        // The expand arrow is rotated 180 degrees while the group is expanded and 0 while it is
        // collapsed.
        holder.getView(R.id.btn_expand).setRotation(groupItem.isExpanded() ? 180f : 0f);//是否已展开
        holder.addOnClickListener(R.id.btn_expand);//展开收缩按钮
        // Group data must be a GoodsManagerItemModel, or the cast fails.
        GoodsManagerItemModel model = (GoodsManagerItemModel) item.getData();
        holder.setText(R.id.tv_i_id, textOrDash(model.iId));//款式编码
        holder.setText(R.id.tv_name, textOrDash(model.name));//商品名称
        // A null qty shows "--", while other values go through formatNumber.
        holder.setText(R.id.tv_stock, model.qty == null ? "--" : StringEKt.formatNumber(model.qty));//商品库存
        holder.setText(R.id.tv_sale_price_all, UserConfigManager.getIsShowSalePrice() ? formatPriceOrDash(model.iIdQtySaleAmount) : "***");//总销售价
        holder.setText(R.id.tv_cost_price_all, UserConfigManager.getIsShowCostPrice() ? formatPriceOrDash(model.iIdQtyCostAmount) : "***");//总成本价

        //商品图片
        BaseActivity activity = (BaseActivity) mContext;
        ImageView goodsImage = holder.getView(R.id.iv_goods);
        activity.gotoShowImgActUrl(model.pic, goodsImage, model.iId);

        //售价区间
        String priceRang = "";
        String priceStr = "--";
        String minPrice = StringEKt.formatNumberPrice(model.minSalePrice);
        // A range is shown only when the maximum parses above the minimum; for example min "10"
        // and max "25" give "10-25", while max "10" gives just "10". A null minimum shows "--".
        if (model.minSalePrice != null) {
            if (StringUtil.toFloat(model.maxSalePrice) > StringUtil.toFloat(model.minSalePrice))//最大售价大于最低售价，则展示区间
                priceRang = StringEKt.formatNumberPrice(model.minSalePrice) + "-" + StringEKt.formatNumberPrice(model.maxSalePrice);
            else
                priceRang = minPrice;
        }
        holder.setText(R.id.tv_price_rang, UserConfigManager.getIsShowSalePrice() ? (model.minSalePrice != null ? priceRang : priceStr) : "***");//总售价区间
    }

    /**
     * Only null becomes "--"; an empty string is shown as empty.
     */
    public String textOrDash(String value) {
        return value == null ? "--" : value;
    }

    public String formatPriceOrDash(String price) {
        return price == null ? "--" : StringEKt.formatNumberPrice(price);
    }

    private void bindChildData(BaseViewHolder holder, MultiItemEntity item) {
        ChildItem childItem = (ChildItem) item;
        GoodsManagerSkuModel model = (GoodsManagerSkuModel) childItem.getData();
        // position is the child's index within its group, so only the first SKU under a group
        // shows the top area.
        holder.setVisible(R.id.layout_child_top, childItem.position == 0);//只有第一项显示顶部区域
        // Rows alternate colour by position: 0 and 2 are white, 1 and 3 are #f9f9f9.
        holder.setBackgroundColor(R.id.layout_child, Color.parseColor(childItem.position % 2 == 0 ? "#ffffff" : "#f9f9f9"));//区分奇偶行，替代分割线
        // Empty properties show a single "-", unlike the "--" used in group rows.
        holder.setText(R.id.tv_spec, StringUtil.isEmpty(model.propertiesValue) ? "-" : model.propertiesValue);//商品sku
        holder.setText(R.id.tv_stock_sku, StringEKt.formatNumber(model.qty));//sku库存
        holder.setText(R.id.tv_cost_price_sku, UserConfigManager.getIsShowCostPrice() ? StringEKt.formatNumberPrice(model.qtyCostAmount) : "***");//成本价
        holder.setText(R.id.tv_sale_price_sku, UserConfigManager.getIsShowSalePrice() ? StringEKt.formatNumberPrice(model.qtySaleAmount) : "***");//销售价
    }
}
