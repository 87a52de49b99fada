/*
 * Renders an order's goods as a two-level list: a group row per product with picture, quantities,
 * price range and total amount, then a child row per spec with quantities and discount. The item
 * type picks both the layout and the cast applied to getData(). Group entries must carry a
 * BookOrderItemModel and child entries a BookOrderSkuModel. The sale-price setting is read once
 * per bind, and when it is off, prices and amounts show "***" and the discount shows "*". A price
 * range and a look-price arrow appear only when a minimum and maximum differ.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.BookOrderSkuModel;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;

/**
 * - adapter 分组套娃商品
 **/
public class BookOrderSkuDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Item type keys registered with their layouts in the constructor; convert branches on these
     * values.
     */
    public static int GROUP = 0;
    public static int CHILD = 1;

    private boolean isBookOrder = true;

    public BookOrderSkuDetailAdapter() {
        // Starts with no data, so entries are supplied later through the base adapter.
        super(null);
        addItemType(GROUP, R.layout.item_book_order_sku_detail_group);
        addItemType(CHILD, R.layout.item_book_order_sku_detail_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity _item) {
        // This holds the item type (GROUP or CHILD), not a position.
        int groupPosition = _item.getItemType();
        boolean showSalePrice = UserConfigManager.getIsShowSalePrice();
        if (groupPosition == GROUP) {
                BookOrderItemModel bookOrderItemModel = (BookOrderItemModel) _item.getData();
                helper.setText(R.id.tv_total_qty_unsent, bookOrderItemModel.getDiffQty() + "");
                // The adapter's context must unwrap to a BaseActivity, because the picture is
                // loaded through that activity and the cast depends on it.
                BaseActivity activity = (BaseActivity) scanForActivity(mContext);
                activity.gotoShowRoundImgActUrl(bookOrderItemModel.getPic(), (ImageView) helper.getView(R.id.iv_goods), 2);
            // The spacer is hidden only on the first data row, where adapter position minus header
            // count is 0. With one header, the row at position 1 has no spacer.
            helper.setVisible(R.id.view_room, helper.getAdapterPosition() - getHeaderLayoutCount() != 0);

            helper.setText(R.id.tv_i_id, bookOrderItemModel.getIId());
            helper.setText(R.id.tv_name, bookOrderItemModel.getName());
            helper.setText(R.id.tv_total_qty, bookOrderItemModel.getQty() + "");
            boolean hasSpec = false;

            // Equal minimum and maximum give a single price. Otherwise the text is "min-max" and
            // hasSpec marks the row as having differing spec prices.
            if (0 == NumberUtils.compareTo(bookOrderItemModel.getMaxPrice(), bookOrderItemModel.getMinPrice())) {
                helper.setText(R.id.tv_price, showSalePrice ? StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMaxPrice()) : "***");
            } else {
                hasSpec = true;
                helper.setText(R.id.tv_price,
                        showSalePrice ? StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMinPrice()) +
                                "-" + StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMaxPrice()) : "***");
            }
            TextView basePrice = helper.getView(R.id.tv_base_price);
            String basePriceStr = "";
            // The base price follows the same single-or-range rule as the price, and either
            // difference sets hasSpec.
            if (0 == NumberUtils.compareTo(bookOrderItemModel.getMaxBasePrice(), bookOrderItemModel.getMinBasePrice())) {
                if (showSalePrice) {
                    // The strike-through is added to the paint's flags, so flags set earlier stay.
                    basePrice.setPaintFlags(basePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    basePriceStr = StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMinBasePrice());
                } else {
                    // The masked branch clears the strike-through a recycled view may carry.
                    basePrice.setPaintFlags(basePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    basePriceStr = "***";
                }
            } else {
                hasSpec = true;
                if (showSalePrice) {
                    basePrice.setPaintFlags(basePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    basePriceStr = StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMinBasePrice()) +
                            "-" + StringEEKt.formatNumberPrice4Set(bookOrderItemModel.getMaxBasePrice());
                } else {
                    basePrice.setPaintFlags(basePrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    basePriceStr = "***";
                }
            }
            basePrice.setText(basePriceStr);

            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the arrow keeps its space when hidden
            // and the row layout does not shift.
            if (hasSpec) {
                ViewEKt.setNewVisibility(helper.getView(R.id.iv_arrow_look_price), 0);
            } else {
                ViewEKt.setNewVisibility(helper.getView(R.id.iv_arrow_look_price), 4);
            }
            // The label and the amount are set in one TextView with two colours, and the amount is
            // masked like the prices.
            String allPrice = showSalePrice ? StringEKt.formatNumberPrice(bookOrderItemModel.getAmount(), true, 2) : "***";
            TextViewEKt.setMoreStyle((TextView) helper.getView(R.id.tv_all_price), TextMoreStyle.builder("总价：")
                            .setTextColor(Color.parseColor("#7C8598")).build(),
                    TextMoreStyle.builder(allPrice).setTextColor(Color.parseColor("#262A2E")).build());
        } else {
                BookOrderSkuModel bookOrderSkuModel = (BookOrderSkuModel) _item.getData();
                // Child backgrounds alternate by index parity: even rows are white and odd rows
                // light grey, which stripes the spec list.
                helper.setBackgroundColor(R.id.layout_child,
                        Color.parseColor(bookOrderSkuModel.getIndex() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
                // The discount text is built as "(" + value + closing suffix. When sale prices are
                // hidden the value becomes "*".
                StringBuilder discountStr = new StringBuilder("(");
                if (showSalePrice) {
                    discountStr.append(StringEKt.formatNumber(bookOrderSkuModel.getDiscount()));
                } else {
                    discountStr.append("*");
                }
                discountStr.append("折)");
                // An empty properties value is shown as "--" so the spec column is never blank.
                TextViewEKt.setMoreStyle((TextView) helper.getView(R.id.tv_spec), TextMoreStyle.builder(TextUtils.isEmpty(bookOrderSkuModel.getPropertiesValue()) ? "--" : bookOrderSkuModel.getPropertiesValue())
                                .setTextColor(Color.parseColor("#262A2E")).build(),
                        TextMoreStyle.builder(discountStr.toString()).setTextColor(Color.parseColor("#7C8598")).build());
                helper.setText(R.id.tv_sku_qty, bookOrderSkuModel.getQty() + "");
                helper.setText(R.id.tv_sku_qty_unsent, bookOrderSkuModel.getDiffQty());
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. It returns null for a null
     * context or when no Activity is wrapped.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        return null;
    }

}
