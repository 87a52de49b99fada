/*
 * Binds a mixed list of GroupItem rows used while entering an order. Type 0 is a goods summary
 * built from a GoodsModel, type 1 is one color's per-size quantity grid from a ColorSkusModel, and
 * type 2 is an order card from an LOrderModel. Which prices, totals and markers appear depends on
 * the shared BillingDataManager singleton's orderType and flags, together with UserConfigManager
 * and UserInfoManager settings. Size grids are nested RecyclerViews filled by the inner
 * SizeSkuAdapter, in tip mode for the header row of sizes and in quantity mode for each color row.
 * Click handling belongs to the host: convert registers child click ids, and
 * setChildOnTouchListener supplies the touch listener attached to each color grid.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.LOrderModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.GroupItem;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import java.util.ArrayList;

/**
 * 制单列表适配器
 */
public class BillingNewAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * Starts with null data, so rows arrive later; item type 0 maps to the goods summary layout, 1
     * to the color row and 2 to the order card.
     */
    public BillingNewAdapter() {
        super(null);
        addItemType(0, R.layout.item_billing_new_0);
        addItemType(1, R.layout.item_billing_new_1);
        addItemType(2, R.layout.item_check_goods);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                // Type 0 needs a GoodsModel with at least one color holding at least one SKU,
                // because the first SKU of the first color supplies the name, image, size grid and
                // supplier.
                GoodsModel goodsModel = (GoodsModel) item.getData();
                holder.setText(R.id.tv_i_id, goodsModel.iId);
                // The spacer shows only for positions past 1, so the first two rows have no top
                // gap.
                holder.setVisible(R.id.view_room, holder.getAdapterPosition() > 1);
                String mtotalAmount = "0";
                int checkedQty = 0;
                String baseMaxPrice = "0";
                // A single pass over every SKU sums the amount, the quantity and the highest base
                // price. Amount uses cost price for purchase orders and sale price otherwise,
                // times the signed checked quantity, so return lines lower it, while the count
                // uses absolute values. Example: price 50 with qty 2 and price 50 with qty -1 give
                // amount 50 and count 3.
                for (ColorSkusModel colorSkusModel : goodsModel.colorSkus) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        mtotalAmount = CurrencyUtil.addBigDecimal(
                                CurrencyUtil.multiplyBigDecimal(BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER ? skuCheckModel.costPrice : skuCheckModel.price, "" + skuCheckModel.checkedQty)
                                , mtotalAmount);
                        checkedQty = checkedQty + Math.abs(skuCheckModel.checkedQty);

                        // Base prices are compared as floats, but the winning string is kept as is
                        // for formatting.
                        if (StringUtil.toFloat(skuCheckModel.basePrice) > StringUtil.toFloat(baseMaxPrice)) {
                            baseMaxPrice = skuCheckModel.basePrice;
                        }
                    }
                }
                // Requisitions get no subtotal label because their amount and price views are
                // hidden just below.
                String qtyStr = BillingDataManager.getInstance().orderType == OrderType.REQUISITION ? "件  " : "件  " + "小计：";
                holder.setText(R.id.tv_qty, getSpannableStringBuilder("共", "" + checkedQty, qtyStr));
                holder.setVisible(R.id.tv_base_price, BillingDataManager.getInstance().showBasePrice && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER);
                holder.setVisible(R.id.tv_sale_price, BillingDataManager.getInstance().orderType != OrderType.REQUISITION);
                holder.setVisible(R.id.tv_amount, BillingDataManager.getInstance().orderType != OrderType.REQUISITION);
                // Purchase amounts are masked when the user may not see cost prices; the
                // struck-through base price is only filled on the unmasked path.
                if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !UserConfigManager.getIsShowCostPrice()) {
                    holder.setText(R.id.tv_amount, "***");
                } else {
                    holder.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(mtotalAmount));
                    if (BillingDataManager.getInstance().showBasePrice) {
                        holder.setText(R.id.tv_base_price, CurrencyUtil.getCurrencyFormat(baseMaxPrice));
                        ((TextView) holder.getView(R.id.tv_base_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间线
                    }
                }
                holder.addOnClickListener(R.id.tv_amount);

                // The first SKU supplies the name and item id. If its picture is empty, the first
                // non-empty picture in the first color is used, and if none exists the empty URL
                // is passed on.
                SkuCheckModel currentModel = goodsModel.colorSkus.get(0).skus.get(0);
                String imgUrl = currentModel.pic;
                if (StringUtil.isEmpty(imgUrl)) {
                    for (SkuCheckModel skuCheckModel1 : goodsModel.colorSkus.get(0).skus) {
                        if (!StringUtil.isEmpty(skuCheckModel1.pic)) {
                            //如果第一个图片是空 那么 默认取规格的第一个
                            imgUrl = skuCheckModel1.pic;
                            break;
                        }
                    }
                }
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(imgUrl, (ImageView) holder.getView(R.id.iv_goods), 3);
                holder.setText(R.id.tv_goods_name, currentModel.name);
                holder.setText(R.id.tv_i_id2, currentModel.iId);

                // getMaxPrice returns the mask text itself when prices are hidden, so that text is
                // shown as is instead of being currency formatted.
                String maxPrice = getMaxPrice(goodsModel.colorSkus);
                holder.setText(R.id.tv_sale_price, !maxPrice.equals("***") ? CurrencyUtil.getCurrencyFormat(maxPrice) : maxPrice);
                holder.addOnClickListener(R.id.tv_sale_price);

                // The size header appears when any SKU has a size, but its columns and cells come
                // from the first color only.
                boolean showSize = hasSize(goodsModel.colorSkus);
                holder.setVisible(R.id.layout_spec_tip, showSize);
                if (showSize) {
                    RecyclerView mRcvSkuQtyTip = (RecyclerView) holder.getView(R.id.recyclerView_top);
                    mRcvSkuQtyTip.setLayoutManager(new GridLayoutManager(mContext, goodsModel.colorSkus.get(0).skus.size()));
                    SizeSkuAdapter skuAdapter = new SizeSkuAdapter(true);
                    skuAdapter.bindToRecyclerView(mRcvSkuQtyTip);
                    skuAdapter.setNewData(goodsModel.colorSkus.get(0).skus);
                }

                // Supplier text is filled only when supplier display is on or the user is a
                // manager, and it is read from the first SKU.
                if (BillingDataManager.getInstance().showSupplier || UserInfoManager.getIsManager()) {
                    holder.setText(R.id.tv_supplier, goodsModel.colorSkus.get(0).skus.get(0).supplierName);
                }
                break;
            case 1:
                ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                holder.setText(R.id.tv_color, colorSkusModel.color);
                // The label color follows the first SKU's bill type: one color for sale lines and
                // another for all other bill types.
                holder.setTextColor(R.id.tv_color, Color.parseColor(colorSkusModel.skus.get(0).billType == BillType.SALE ? "#D9353C" : "#04C56A"));
                // The color's checkedQty is reset to 0 on every bind; the numbers shown come from
                // each SKU's own checkedQty.
                colorSkusModel.checkedQty = 0;
                RecyclerView mRcvSkuQty = (RecyclerView) holder.getView(R.id.recyclerView_item);
                // One grid column per SKU, so a color row lays all its sizes out on a single line.
                mRcvSkuQty.setLayoutManager(new GridLayoutManager(mContext, colorSkusModel.skus.size()));
                SizeSkuAdapter skuAdapter = new SizeSkuAdapter();
                skuAdapter.bindToRecyclerView(mRcvSkuQty);
                skuAdapter.setNewData(colorSkusModel.skus);
                // The adapter position is stored as the grid's tag, next to the shared touch
                // listener attached below, so a listener can map the touched view back to its row.
                holder.setTag(R.id.recyclerView_item, holder.getAdapterPosition());
                holder.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);
                holder.addOnClickListener(R.id.btn_del);
                holder.addOnClickListener(R.id.btn_price);
                // Delete is shown only while UpdateOrderUtil returns an empty quantity tip string.
                holder.setVisible(R.id.btn_del, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()));
                break;
            case 2:
                LOrderModel lOrderModel = (LOrderModel) item.getData();
                holder.setText(R.id.tv_order, lOrderModel.io_id + "(" + lOrderModel.drp_co_name + ")");
                holder.setText(R.id.tv_l_id, lOrderModel.l_id);
                holder.setText(R.id.tv_io_date, lOrderModel.io_date);
                holder.setText(R.id.tv_qty, lOrderModel.io_qty + "件");

                // Without receiver data the placeholder text stays; with it, the contact is
                // followed by the mobile in parentheses or by a prompt to add one.
                String nameStr = "暂无手机号";
                if (lOrderModel.receiver_data != null) {
                    nameStr = lOrderModel.receiver_data.contact;
                    if (!StringUtil.isEmpty(lOrderModel.receiver_data.mobile)) {
                        nameStr = nameStr + "(" + lOrderModel.receiver_data.mobile + ")";
                    } else {
                        nameStr = nameStr + "(请点击添加手机号)";
                    }
                }
                holder.setText(R.id.tv_receiver, nameStr);

                holder.addOnClickListener(R.id.tv_receiver);
                holder.addOnClickListener(R.id.btn_del);
                break;
        }
    }

    /**
     * Builds normal + red + end with three spans: the first and last parts in #999999, and the
     * middle part bold in #D9353C. Example: ("共", "3", "件  ") gives spans over characters 0-1, 1-2
     * and 2 to the end.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String normal, String red, String end) {
        SpannableStringBuilder style = new SpannableStringBuilder(normal + red + end);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, normal.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#D9353C")), normal.length(), normal.length() + red.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), normal.length(), normal.length() + red.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), (normal.length() + red.length()), style.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Returns the highest price string across all SKUs: sale price for sale orders, cost price for
     * every other order type, or the mask text for purchase orders when cost prices are hidden.
     * The result starts at 0 and only a larger price replaces it, so an empty list or prices that
     * are all zero return 0.
     */
    private String getMaxPrice(ArrayList<ColorSkusModel> colorSkus) {
        if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER && !UserConfigManager.getIsShowCostPrice()) {
            return "***";
        }
        String maxPrice = "0";
        for (ColorSkusModel colorSkusModel : colorSkus) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (StringUtil.toFloat(skuCheckModel.price) > StringUtil.toFloat(maxPrice)) {
                        maxPrice = skuCheckModel.price;
                    }
                } else {
                    if (StringUtil.toFloat(skuCheckModel.costPrice) > StringUtil.toFloat(maxPrice)) {
                        maxPrice = skuCheckModel.costPrice;
                    }

                }
            }
        }
        return maxPrice;
    }

    /**
     * Stops at the first SKU with a non-empty size; with no colors or no SKUs the result is false.
     */
    private boolean hasSize(ArrayList<ColorSkusModel> colorSkus) {
        boolean hasSize = false;
        for (ColorSkusModel colorSkusModel : colorSkus) {
            for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                if (!StringUtil.isEmpty(skuCheckModel.size)) {
                    return true;
                }
            }
        }
        return hasSize;
    }

    /**
     * Shared by every color row's grid; it stays null until setChildOnTouchListener is called.
     */
    private View.OnTouchListener onTouchListener;

    public void setChildOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Renders one cell per SKU. The no-argument form shows checked quantities with stock and price
     * markers, and the showTip form only prints each size, as used for the header row.
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
        boolean showTip;

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size_new2);
        }

        public SizeSkuAdapter(boolean showTip) {
            super(R.layout.item_search_sku_size_tipnew);
            this.showTip = showTip;
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            if (!showTip) {
                // Cells without a skuId are drawn at 0.2 alpha, which sets apart slots that have
                // no SKU id.
                helper.setAlpha(R.id.tv_qty_size, StringUtil.isEmpty(item.skuId) ? 0.2f : 1.0f);
                helper.setText(R.id.tv_qty_size, "" + item.checkedQty);
                TextView textView = helper.getView(R.id.tv_qty_size);
                // The quantity text is grey for 0, one color for positive quantities and another
                // for negative ones.
                if (item.checkedQty == 0) {
                    textView.setTextColor(Color.parseColor("#999999"));
                } else if (item.checkedQty > 0) {
                    textView.setTextColor(Color.parseColor("#D9353C"));
                } else {
                    textView.setTextColor(Color.parseColor("#04C56A"));
                }
                // On sale orders a positive quantity is tinted when stock is negative, and tinted
                // differently when stock is below the quantity. Example: stock -1 with qty 1 gets
                // the first tint, stock 3 with qty 5 gets the second, and every other case is
                // white.
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                    if (item.checkedQty > 0 && StringUtil.toInt(item.getStockQty()) < 0) {
                        helper.setBackgroundColor(R.id.layout_size, Color.parseColor("#66ff0000"));
                    } else if (item.checkedQty > 0 && StringUtil.toInt(item.getStockQty()) < item.checkedQty) {
                        helper.setBackgroundColor(R.id.layout_size, Color.parseColor("#99ffbd21"));
                    } else {
                        helper.setBackgroundColor(R.id.layout_size, Color.parseColor("#ffffffff"));
                    }
                } else {
                    helper.setBackgroundColor(R.id.layout_size, Color.parseColor("#ffffffff"));
                }

                //成本价大于售价显示标记
                if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && UserConfigManager.getIsShowCostPrice() && !StringUtil.isEmpty(item.skuId)) {
                    // The flag shows when the sale price is below the cost price, and only on sale
                    // orders with visible cost prices and a SKU id.
                    helper.setVisible(R.id.iv_flag, StringUtil.toFloat(item.price) < StringUtil.toFloat(item.costPrice));
                } else {
                    helper.setVisible(R.id.iv_flag, false);
                }
                //是否是超退商品
                helper.setVisible(R.id.iv_super_return, item.billType == BillType.RETURN && !StringUtil.isEmpty(item.canReturnQty) && (Math.abs(StringUtil.toInt(item.canReturnQty)) - Math.abs(item.checkedQty)) < 0);

            } else {
                // Tip mode prints only the size name.
                helper.setText(R.id.tv_qty_size, "" + item.size);
            }
        }
    }
}
