/*
 * Binds an expandable order detail list in which each goods row (GROUP) is followed by its SKU
 * rows (CHILD), and both kinds carry an OrderDetailModel.OrderSkuItem. Group rows show the image,
 * quantities, a single price or a price range, a struck-through base price and a total summed from
 * their SKUs; in cross mode a cross grid replaces the tip layout. Child rows show spec, discount,
 * quantities, remark and per-unit figures on alternating backgrounds. Display flags are stored by
 * setters and read on each bind, and only setShowPickAbleQty refreshes the list itself. Prices are
 * masked with asterisks whenever the user config hides sale prices.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView;

public class OrderDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Item type keys registered with addItemType; in convert any type other than GROUP is bound as
     * a child row.
     */
    public static int GROUP = 0;
    public static int CHILD = 1;
    /**
     * Display flags read in convert; apart from setShowPickAbleQty the setters store the value
     * without notifying, so the caller must refresh the list before a change appears.
     */
    private boolean isCrossShow;
    private boolean isShowUnsentCross;
    private boolean showPickAbleQty;
    private boolean pickQtyIsDownSort;
    private boolean hasClickSort;
    private boolean showSkuRemark;
    /**
     * Boxed, but the constructor and setItemShow only ever store non-null values, so unboxing at
     * bind time never meets null.
     */
    private Boolean mIsShowItemPurchase;
    private boolean isBookOrder;

    public OrderDetailAdapter() {
        super(null);
        isCrossShow = false;
        isShowUnsentCross = false;
        showPickAbleQty = false;
        pickQtyIsDownSort = false;
        hasClickSort = false;
        showSkuRemark = false;

        isBookOrder = false;
        mIsShowItemPurchase = false;

        // Layouts are chosen once, from the decimal-quantity setting at construction; a later
        // change to that setting does not swap them, while convert re-reads it on every bind.
        addItemType(GROUP, UserConfigManager.getIsUseOrderQtyDecimal() ? R.layout.item_order_detail_group_hor_scroll : R.layout.item_order_detail_group);
        addItemType(CHILD, UserConfigManager.getIsUseOrderQtyDecimal() ? R.layout.item_order_detail_child_hor_scroll : R.layout.item_order_detail_child);

    }

    public void setCrossShow(boolean isCrossShow) {
        this.isCrossShow = isCrossShow;
    }

    public void setShowUnsentCross(boolean isShowUnsentCross) {
        this.isShowUnsentCross = isShowUnsentCross;
    }

    public void setShowPickAbleQty(boolean showPickAbleQty) {
        this.showPickAbleQty = showPickAbleQty;
        notifyDataSetChanged();
    }

    /**
     * Any call, in either direction, marks the sort as clicked, so from then on getSortRes no
     * longer returns the default icon.
     */
    public void setPickQtyIsDownSort(boolean pickQtyIsDownSort) {
        this.hasClickSort = true;
        this.pickQtyIsDownSort = pickQtyIsDownSort;
    }

    public void setShowSkuRemark(boolean showSkuRemark) {
        this.showSkuRemark = showSkuRemark;
    }

    public boolean getShowSkuRemark() {
        return showSkuRemark;
    }

    public boolean hasClickSort() {
        return hasClickSort;
    }

    public boolean getPickQtyIsDownSort() {
        return pickQtyIsDownSort;
    }

    public void setItemShow(boolean isShow) {
        this.mIsShowItemPurchase = isShow;
    }

    public void setBookOrder(boolean isBookOrder) {
        this.isBookOrder = isBookOrder;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Group and child entities both carry an OrderSkuItem: the group's holds goods-level
        // totals and the skus list, while each child's holds one SKU.
        OrderDetailModel.OrderSkuItem data
                = (OrderDetailModel.OrderSkuItem) item.getData();
        int type = item.getItemType();
        boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();
        if (type == GROUP) {
            // The cross view gets its mode and data only when color models exist, but its
            // visibility below follows isCrossShow alone, so with null models it shows whatever it
            // held before.
            if (isCrossShow && data.colorSkusModels != null) {
                CrossSkusBaseView crossView = helper.getView(R.id.cross_view);
                crossView.setCrossShowEnum(
                        isShowUnsentCross
                                ? CrossSkusBaseView.CrossShowEnum.SHOW_ORDER_UNSENT_QTY
                                : CrossSkusBaseView.CrossShowEnum.SHOW_ORDER_QTY, "");
                // The unsent mode is paired with colorUnSentSkusModels so the grid's mode and data
                // agree.
                crossView.setColorSkusModels(isShowUnsentCross ? data.colorUnSentSkusModels : data.colorSkusModels);
            }
            helper.setVisible(R.id.cross_view, isCrossShow);
            helper.setVisible(R.id.layout_tip, !isCrossShow);

            if (isBookOrder) {
                helper.setText(R.id.tv_qty_un_tip, "未开单数");
            }
            helper.setText(R.id.tv_total_qty_unsent, "" + data.arrearsQty);
            // 礼品标签
            helper.setVisible(R.id.iv_gift, data.isGift);
            BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.gotoShowRoundImgActUrl(data.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
            // Divider above every group except the first data row: adapter position minus header
            // count is 0 only there, e.g. with one header the row at position 1 gives 0 and the
            // divider is hidden.
            helper.setVisible(R.id.view_room, helper.getAdapterPosition() - getHeaderLayoutCount() != 0);
            helper.setText(R.id.tv_i_id, data.iId);
            helper.setText(R.id.tv_name, data.name);
            helper.setText(R.id.tv_total_qty, data.qty + "");
            helper.setVisible(R.id.ll_total_qty_purchase, mIsShowItemPurchase);
            helper.setText(R.id.tv_total_qty_purchase, data.totalPurchaseInQty);

            // 售价或原价是区间时显示查看价格箭头
            boolean hasPriceRange = false;
            // A single price shows when maxPrice and minPrice compare equal, otherwise a "min-max"
            // range, e.g. min 10 and max 15 give "10-15" after formatting and mark the row as
            // having a range.
            if (NumberUtils.compareTo(data.maxPrice, data.minPrice) == 0) {
                helper.setText(R.id.tv_price, isShowSalePrice ? StringEEKt.formatNumberPrice4Set(data.price) : "***");
            } else {
                helper.setText(R.id.tv_price, isShowSalePrice ? (StringEEKt.formatNumberPrice4Set(data.minPrice) + "-" + StringEEKt.formatNumberPrice4Set(data.maxPrice)) : "***");
                hasPriceRange = true;
            }


            //不含税价有值的话再显示
            helper.setVisible(R.id.layout_price_exclude_tax, StringUtil.isNotEmpty(data.excludeTaxPrice));

            if (NumberUtils.compareTo(data.maxExcludeTaxPrice, data.minExcludeTaxPrice) == 0) {
                helper.setText(R.id.tv_exclude_tax_price, isShowSalePrice ? StringEEKt.formatNumberPrice4Set(data.excludeTaxPrice) : "***");
            } else {
                helper.setText(R.id.tv_exclude_tax_price, isShowSalePrice ? (StringEEKt.formatNumberPrice4Set(data.minExcludeTaxPrice) + "-" + StringEEKt.formatNumberPrice4Set(data.maxExcludeTaxPrice)) : "***");
            }

            TextView tv_base_price = helper.getView(R.id.tv_base_price);
            // Same single-or-range choice for the base price, and a range here also sets
            // hasPriceRange.
            if (NumberUtils.compareTo(data.maxBasePrice, data.minBasePrice) == 0) {
                if (isShowSalePrice) {
                    // The strike-through flag is added on every bind where prices show and
                    // cleared where "***" shows, because views are recycled.
                    tv_base_price.setPaintFlags(tv_base_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    tv_base_price.setText(StringEEKt.formatNumberPrice4Set(data.basePrice));
                } else {
                    tv_base_price.setPaintFlags(tv_base_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_base_price.setText("***");
                }

            } else {
                if (isShowSalePrice) {
                    tv_base_price.setPaintFlags(tv_base_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    tv_base_price.setText(StringEEKt.formatNumberPrice4Set(data.minBasePrice) + "-" + StringEEKt.formatNumberPrice4Set(data.maxBasePrice));
                } else {
                    tv_base_price.setPaintFlags(tv_base_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    tv_base_price.setText("***");
                }
                hasPriceRange = true;
            }
            // The look-price arrow is offered only for ranges and only outside cross mode;
            // INVISIBLE is used so the arrow keeps its space.
            if (hasPriceRange && !isCrossShow) {
                ViewEKt.setNewVisibility(helper.getView(R.id.iv_arrow_look_price), View.VISIBLE);
            } else {
                ViewEKt.setNewVisibility(helper.getView(R.id.iv_arrow_look_price), View.INVISIBLE);
            }

            // The group total is rebuilt from the SKUs on each bind: each SKU adds price × qty,
            // multiplied by perUnit in decimal mode, where an empty perUnit counts as 1. E.g. SKUs
            // at price 12.5 qty 2 and price 3 qty 4 give 0 + 25 + 12 = 37; with perUnit 3 on the
            // first it becomes 75 + 12 = 87. Amounts stay decimal strings through NumberUtils.
            StringBuilder allPrice = new StringBuilder("0");
            for (OrderDetailModel.OrderSkuItem sku : data.skus) {
                String skuAmount = NumberUtils.mul(StringEEKt.formatNumberPrice4Set(sku.price,false), String.valueOf(sku.qty)).toString();
                if(UserConfigManager.getIsUseOrderQtyDecimal()){
                    skuAmount=NumberUtils.mul(skuAmount, StringUtil.isEmpty(sku.perUnit) ? "1" : sku.perUnit).toString();
                }
                String add = NumberUtils.add(allPrice.toString(),skuAmount);
                // The builder is cleared and refilled with the new sum, so it holds only the
                // running total.
                allPrice.setLength(0);
                allPrice.append(add);
            }
            String resultPrice = isShowSalePrice ? StringEKt.formatNumberPrice(allPrice.toString(), true, 2) : "***";
            String tipTxt = "总价:";
            // The label switches to the tax-inclusive wording whenever taxRate is non-empty; the
            // sum itself is the same either way.
            if (StringUtil.isNotEmpty(data.taxRate)) {
                tipTxt = "总价(含税）";
            }
            TextMoreStyle textMoreStyle = TextMoreStyle.builder(tipTxt).setTextColor(Color.parseColor("#7C8598")).build();
            TextMoreStyle textMoreStyle1 = TextMoreStyle.builder(resultPrice).setTextColor(Color.parseColor("#262A2E")).build();
            TextViewEKt.setMoreStyle(
                    helper.getView(R.id.tv_all_price),
                    textMoreStyle,
                    textMoreStyle1
            );
            // Registers these views with the adapter's child-click listener, where a handler can
            // tell them apart by view id.
            helper.addOnClickListener(R.id.layout_group);
            helper.addOnClickListener(R.id.tv_i_id);
            helper.addOnClickListener(R.id.enter_goods_activity);
            GroupItem groupItem = (GroupItem) item;
            helper.addOnClickListener(new int[]{R.id.iv_arrow_look_price, R.id.layout_pick_able});
            // The sort icon is taken from getSortRes on each bind, so after the sort flags change,
            // a refresh updates every group header.
            helper.setImageResource(R.id.iv_sort_pick_able, getSortRes());
            helper.setVisible(R.id.layout_pick_able, showPickAbleQty);
        } else {
            // Child rows are hidden while cross mode is on, so only group rows remain visible.
            helper.setVisible(R.id.layout_child, !isCrossShow);
            // The remark shows only with both non-empty text and the showSkuRemark flag; the text
            // is set regardless, so a hidden view still holds the prefixed value.
            helper.setVisible(R.id.tv_sku_remark, StringUtil.isNotEmpty(data.remark) && showSkuRemark);
            helper.setText(R.id.tv_sku_remark, "备注：" + data.remark);
            helper.setVisible(R.id.tv_qty_pick_able, showPickAbleQty);
            ChildItem childItem = (ChildItem) item;
            helper.setBackgroundColor(R.id.layout_child,
                    Color.parseColor(childItem.getParentItem().getSubItems().indexOf(childItem) % 2 == 0 ? "#ffffff" : "#f9f9f9"));
            StringBuilder stringBuilder = new StringBuilder("(");
            // The discount is masked by the same sale-price setting as the group prices, with a
            // single asterisk in place of the value.
            if (isShowSalePrice) {
                stringBuilder.append(StringEKt.formatNumber(data.discount));
            } else {
                stringBuilder.append("*");
            }
            stringBuilder.append("折)");

            // The spec falls back to "--" when propertiesValue is empty, and the bracketed
            // discount follows it in grey.
            TextMoreStyle textMoreStyle = TextMoreStyle.builder(TextUtils.isEmpty(data.propertiesValue) ? "--" : data.propertiesValue).setTextColor(Color.parseColor("#262A2E")).build();
            TextMoreStyle textMoreStyle1 = TextMoreStyle.builder(stringBuilder.toString()).setTextColor(Color.parseColor("#7C8598")).build();
            TextViewEKt.setMoreStyle(
                    helper.getView(R.id.tv_spec),
                    textMoreStyle,
                    textMoreStyle1
            );

            //前端判断是否处于改码状态
            String tag = data.labels;
            // The icon is used only when labels equals the literal tag exactly; otherwise null is
            // passed.
            Drawable drawable = "改码".equals(tag) ? mContext.getResources().getDrawable(R.drawable.icon_gaima_small) : null;
            ViewUtil.setRightBtnImg((TextView) helper.getView(R.id.tv_spec), drawable, 0, 0, 30, 16);

            helper.setText(R.id.tv_sku_qty, data.qty + "");
            // Unsent is qty − ioQty when qty is positive, e.g. qty 5 and ioQty 2 give "3"; zero or
            // negative qty leaves it blank. The same column is set again below, and in book-order
            // mode it is replaced.
            helper.setText(R.id.tv_sku_qty_unsent, data.qty > 0 ? data.qty - data.ioQty + "" : "");
            helper.setVisible(R.id.tv_sku_qty_purchase, mIsShowItemPurchase);
            helper.setText(R.id.tv_sku_qty_purchase, data.purchaseInQty);

            helper.setText(R.id.tv_qty_pick_able, data.pickAble + "");

            // Book orders show diffQty in the unsent column instead of the computed difference.
            if (isBookOrder) {
                helper.setText(R.id.tv_sku_qty_unsent, data.diffQty);
            } else {
                helper.setText(R.id.tv_sku_qty_unsent, data.qty > 0 ? data.qty - data.ioQty + "" : "");
            }
            // In decimal mode only: per-unit shows "-" when null, and total units is perUnit ×
            // qty, e.g. perUnit "2.5" and qty 4 give 10.
            if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                helper.setText(R.id.tv_qty_per_unit, data.perUnit == null ? "-" : data.perUnit);
                helper.setText(R.id.tv_qty_total_unit, data.perUnit == null ? "-" : CurrencyUtil.multiplyBigDecimal(data.perUnit, data.qty + ""));
            }
        }
    }

    /**
     * Returns the neutral icon until setPickQtyIsDownSort has been called once; after that it
     * returns the ascending icon when the flag is false and the descending one when true.
     */
    public int getSortRes() {
        if (!hasClickSort) {
            return R.drawable.ic_sort_triangle_style_default;
        }
        return !pickQtyIsDownSort
                ? R.drawable.ic_sort_triangle_style_up
                : R.drawable.ic_sort_triangle_style_down;
    }
}
