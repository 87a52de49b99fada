/*
 * Binds each GoodsModel line of the current bill into an item_billingpage_group row with a check
 * mark, first reducing its colour/size SKUs to one summary. convert calls getMsgModel, which walks
 * every SkuCheckModel to build quantity totals, a price or price range, and an amount. It reads
 * the order type, tax rate and price-visibility settings from BillingDataManager and
 * UserConfigManager. The row shows sale/return counts, the tax-applied price and the amount, hides
 * the price block for lines whose iId carries "#赠品#", and registers clicks on btn_del and content
 * for the owner to handle. selectList is shared with the owner, and the check icon reflects
 * whether it holds the model.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;

public class BillingDelAdapter extends BaseQuickAdapter<GoodsModel, BaseViewHolder> {

    /**
     * Models the owner has marked. convert only reads this list to set the check icon's selected
     * state, so callers must refresh rows after changing it. Membership follows GoodsModel.equals.
     */
    public ArrayList<GoodsModel> selectList = new ArrayList<>();

    public BillingDelAdapter() {
        super(R.layout.item_billingpage_group);
    }

    @Override
    protected void convert(BaseViewHolder holder, GoodsModel model) {
        holder.setText(R.id.tv_name, model.name);
        // mContext must be a BaseActivity for the image call that follows; the cast throws
        // otherwise.
        MsgModel msgModel = getMsgModel(model.colorSkus);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(msgModel.pic, holder.getView(R.id.iv_goods), 2);
        holder.setVisible(R.id.iv_gift, model.iId.contains("#赠品#"));
        String goodCount = "";
//售出/退货
        if (NumberUtils.compareTo(msgModel.totalSaleQty, "0") != 0 && NumberUtils.compareTo(msgModel.totalReturnQty, "0") != 0) {
            goodCount = msgModel.totalSaleQty + "/" + msgModel.totalReturnQty;
        } else if (NumberUtils.compareTo(msgModel.totalSaleQty, "0") != 0) {
            goodCount = msgModel.totalSaleQty;
        } else if (NumberUtils.compareTo(msgModel.totalReturnQty, "0") != 0) {
            goodCount = msgModel.totalReturnQty;
        }
        // The tax price view is shown only when a tax rate is set, but the price times
        // getTaxRateForMul is computed and set either way.
        holder.setVisible(R.id.tv_price_tax, StringUtil.isNotEmpty(BillingDataManager.getInstance().getTaxRate()));
        String taxPrice = NumberUtils.mul(msgModel.price, BillingDataManager.getInstance().getTaxRateForMul());
        holder.setText(R.id.tv_price_tax, taxPrice);

        holder.setText(R.id.tv_qty_kuan, goodCount);
        // A masked amount passes through as "***". Otherwise dividing by 1 at scale 2 renders it
        // with two decimals.
        holder.setText(R.id.tv_amount_kuan, "***".equals(msgModel.totalAmount) ? (msgModel.totalAmount) : CurrencyUtil.div(msgModel.totalAmount, "1", (2)));
        // The marker is stripped from the displayed code, and for a single-SKU line its spec is
        // appended after two spaces.
        holder.setText(R.id.tv_i_id, model.iId.replace("#赠品#", "") + "  " + msgModel.theOnlySpec);
        holder.setText(R.id.tv_price, msgModel.price);
        holder.setTextColor(R.id.tv_i_id, Color.parseColor("#262A2E"));
        holder.setVisible(R.id.cross_view, false);
        //点击事件
        holder.addOnClickListener(R.id.btn_del);


        // Lines carrying "#赠品#" make the price block and amount INVISIBLE rather than GONE, so the
        // row keeps its layout space.
        boolean isGit = model.iId.contains("#赠品#");
        ViewEKt.setNewVisibility(holder.getView(R.id.layout_price_kuan), isGit ? View.INVISIBLE : View.VISIBLE);
        ViewEKt.setNewVisibility(holder.getView(R.id.tv_amount_kuan), !isGit ? View.VISIBLE : View.INVISIBLE);
        ViewEKt.setNewVisibility(holder.getView(R.id.layout_float_billing), View.GONE);
        holder.setVisible(R.id.btn_remark, false);
        holder.setVisible(R.id.iv_price_arrow, false);
        holder.setVisible(R.id.iv_check, true);

        holder.getView(R.id.iv_check).setSelected(selectList.contains(model));


        holder.addOnClickListener(R.id.content);
    }


    /**
     * Summarises a line's SKUs into a MsgModel. With null or empty colorSkus it returns a fresh
     * model with defaults (totalAmount "0", price null). The single-SKU check and the search for
     * the first counted SKU must run before the full loop. That SKU seeds minPrice and maxPrice,
     * and hasOnlyOneSku decides how totalQty is summed.
     */
    private MsgModel getMsgModel(ArrayList<ColorSkusModel> colorSkus) {
        OrderType orderType = BillingDataManager.getInstance().orderType;

        MsgModel msgModel = new MsgModel();

        if (colorSkus != null && colorSkus.size() > 0) {
            // The first SKU of the first colour supplies the single spec and the preferred
            // picture.
            SkuCheckModel firstSkuInit = colorSkus.get(0).skus.get(0);
            if (colorSkus.size() == 1 && colorSkus.get(0).skus != null
                    && colorSkus.get(0).skus.size() == 1) {
                msgModel.hasOnlyOneSku = true;
                // A spec of just ";" is cleared on the SKU object itself, so the change persists
                // in the shared model, not only in this summary.
                if (firstSkuInit.propertiesValue.equals(";"))
                    firstSkuInit.propertiesValue = "";
                msgModel.theOnlySpec = TextUtils.isEmpty(firstSkuInit.propertiesValue) ? "" : firstSkuInit.propertiesValue;
                msgModel.stock = colorSkus.get(0).skus.get(0).getStockQty();
            }
            if (colorSkus.get(0).skus != null && colorSkus.get(0).skus.size() > 0) {
                for (SkuCheckModel skuCheckModel : colorSkus.get(0).skus) {
                    // The first SKU of the first colour that counts seeds the price range. A SKU
                    // counts if it has a nonzero check quantity, any non-empty check quantity
                    // during stocktaking, or a nonzero qty.
                    if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") != 0
                            || (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING && !TextUtils.isEmpty(skuCheckModel.getCheckQtyStr())) || StringUtil.toInt(skuCheckModel.qty) != 0) {
                        msgModel.firstSku = skuCheckModel;
                        break;
                    }


                }

                // Picture preference is the first SKU's pic, then the first colour's pic, then (in
                // the loop below) the first SKU anywhere with a non-empty pic.
                msgModel.pic = StringUtil.isNotEmpty(firstSkuInit.pic) ? firstSkuInit.pic : colorSkus.get(0).pic;
                if (msgModel.firstSku != null) {
                    // Uses the cost price or the sale price depending on
                    // OrderType.isUserCostPrice(), parsed to float. If no SKU qualified, both
                    // bounds stay 0.
                    msgModel.maxPrice = StringUtil.toFloat(OrderType.isUserCostPrice() ? msgModel.firstSku.costPrice : msgModel.firstSku.price);
                    msgModel.minPrice = StringUtil.toFloat(OrderType.isUserCostPrice() ? msgModel.firstSku.costPrice : msgModel.firstSku.price);
                }
            }
            boolean isUseOrderQtyDecimal = UserConfigManager.getIsUseOrderQtyDecimal();


            for (ColorSkusModel colorSkusModel : colorSkus) {
                if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0) {
                    for (SkuCheckModel skuCheckModel : colorSkusModel.skus) {
                        if (StringUtil.isEmpty(msgModel.pic))
                            msgModel.pic = skuCheckModel.pic;

                        // Only SKUs with a nonzero check quantity widen the range. Example: seeded
                        // at 10, a later SKU at 12 with quantity 2 raises maxPrice to 12, so the
                        // price shows as formatted "10-12". A SKU at 8 with quantity 0 is ignored.
                        float tempPrice = StringUtil.toFloat(OrderType.isUserCostPrice() ? skuCheckModel.costPrice : skuCheckModel.price);
                        if (msgModel.maxPrice < tempPrice && NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") != 0) {
                            msgModel.maxPrice = tempPrice;
                        }
                        if (msgModel.minPrice > tempPrice && NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") != 0) {
                            msgModel.minPrice = tempPrice;
                        }
                        // Multi-SKU lines total absolute quantities, so check quantities 3 and -2
                        // give totalQty 5. A single-SKU line keeps the signed value. With decimal
                        // quantities enabled, trailing zeros are trimmed after each add.
                        if (!msgModel.hasOnlyOneSku) {
                            msgModel.totalQty = NumberUtils.add(msgModel.totalQty, NumberUtils.abs(skuCheckModel.getCheckQtyStr()));
                            if (isUseOrderQtyDecimal) {
                                msgModel.totalQty = StringUtil.filterEndZero(msgModel.totalQty);
                            }

                        } else {
                            msgModel.totalQty = NumberUtils.add(msgModel.totalQty, skuCheckModel.getCheckQtyStr());
                        }
                        // Zero counts toward the sale side. Only negative check quantities go to
                        // totalReturnQty, which therefore stays negative.
                        if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), "0") >= 0) {
                            msgModel.totalSaleQty = NumberUtils.add(msgModel.totalSaleQty, skuCheckModel.getCheckQtyStr());
                            if (isUseOrderQtyDecimal) {
                                msgModel.totalSaleQty = StringUtil.filterEndZero(msgModel.totalSaleQty);
                            }

                        } else {
                            msgModel.totalReturnQty = NumberUtils.add(msgModel.totalReturnQty, skuCheckModel.getCheckQtyStr());
                            if (isUseOrderQtyDecimal) {
                                msgModel.totalReturnQty = StringUtil.filterEndZero(msgModel.totalReturnQty);
                            }

                        }
                        // The amount uses the sale price only for SALE_ORDER and BOOK_ORDER and
                        // the cost price otherwise, independent of the isUserCostPrice choice used
                        // for the range. Example: quantities 1 and 2 at 10 and 12 on a sale order
                        // give 34.
                        String singleTotal = NumberUtils.mul(skuCheckModel.getCheckQtyStr(), (orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER) ? skuCheckModel.price : skuCheckModel.costPrice);
                        msgModel.totalAmount = CurrencyUtil.addBigDecimal(msgModel.totalAmount, singleTotal);
                    }
                }
            }

            // If user config hides the price column this order uses, both price and amount become
            // "***", which convert shows unchanged.
            if ((OrderType.isUserCostPrice() && !UserConfigManager.getIsShowCostPrice())
                    || (!OrderType.isUserCostPrice() && !UserConfigManager.getIsShowSalePrice())) {
                msgModel.price = "***";
                msgModel.totalAmount = "***";
            } else {
                msgModel.totalAmount = CurrencyUtil.getPurchasePriceFormat(msgModel.totalAmount);
                // Equal bounds show one formatted price; otherwise the text is "min-max".
                if (msgModel.minPrice == msgModel.maxPrice)
                    msgModel.price = (CurrencyUtil.getPurchasePriceFormat("" + msgModel.maxPrice));
                else
                    msgModel.price = (CurrencyUtil.getPurchasePriceFormat("" + msgModel.minPrice)
                            + "-" + CurrencyUtil.getPurchasePriceFormat("" + msgModel.maxPrice));
            }
        }

        return msgModel;
    }

    /**
     * Summary of one GoodsModel, built fresh by getMsgModel on every bind. Quantities and amounts
     * are kept as strings for NumberUtils and CurrencyUtil arithmetic.
     */
    private class MsgModel {
        public String totalQty;
        public String totalAmount = "0";
        public String pic; //图片
        public SkuCheckModel firstSku;
        public boolean hasOnlyOneSku = false;
        public String totalSaleQty;
        public String totalReturnQty;
        public String stock;
        private float minPrice; //最小价格
        private float maxPrice; //最大价格
        public String price; //显示的价格
        public String theOnlySpec = ""; //如果只有一个规格，记录它
    }
}
