/*
 * Renders each goods row of the billing page, folding every colour and SKU line of one goods entry
 * into a single summary row. For each bind, getMsgModel walks the item's colorSkus and builds a
 * MsgModel holding quantity totals, a price range, an amount, a picture and the single-SKU case.
 * convert then formats these against shared BillingDataManager state (order type, tax rate, sort
 * mode, remarks) and user config flags. Multi-SKU goods get a CrossSkusBaseView grid wired to the
 * listener given to setOnSkuItemClickListener, and button clicks go out as child clicks.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView;

import java.util.ArrayList;
import java.util.List;

public class BillingAdapter extends BaseQuickAdapter<GoodsModel, BaseViewHolder> {
    /**
     * Handed to each row's SKU grid during bind, so rows bound before it is set keep the old value
     * until they are rebound.
     */
    OnCommitListener onSkuItemClickListener;

    public BillingAdapter() {
        super(R.layout.item_billingpage_group);
    }
    @Override
    public void setNewData(List<GoodsModel> data) {
        // Stops any fling before the list is replaced, so scrolling does not carry on over rows
        // that are about to change; the null check covers an adapter not yet attached.
        RecyclerView recyclerView = getRecyclerView();
        if(recyclerView != null)
            recyclerView.stopScroll();
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsModel item) {
        helper.setText(R.id.tv_name, item.name);
        // Rebuilt on every bind; no summary is cached between binds.
        MsgModel msgModel = getMsgModel(item.colorSkus);

        ((BaseActivity) mContext).gotoShowRoundImgActUrl(msgModel.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
        // A gift entry is recognised by the marker inside its item id; the same marker is stripped
        // from the displayed id and hides the price in sale orders.
        helper.setVisible(R.id.iv_gift, item.iId.contains("#赠品#"));

        String saleQty = "";
        // If only sales or only returns exist, the nonzero total is shown alone; if both exist,
        // both are shown, e.g. sales 3 and returns -2 give "3/-2"; if both are zero, the text
        // stays empty.
        if (NumberUtils.compareTo(msgModel.totalSaleQty,"0") ==0
            || NumberUtils.compareTo(msgModel.totalReturnQty,"0") ==0) {
            if (NumberUtils.compareTo(msgModel.totalSaleQty,"0")!=0) {
                saleQty = msgModel.totalSaleQty;
            } else if (NumberUtils.compareTo(msgModel.totalReturnQty,"0")!=0) {
                saleQty = msgModel.totalReturnQty;
            }
        } else {
            saleQty = msgModel.totalSaleQty +"/" +msgModel.totalReturnQty;
        }

        helper.setText(R.id.tv_qty_kuan, saleQty);
        String totalAmount = msgModel.totalAmount;
        // With a tax rate set, the total is multiplied by it, e.g. 100 at 1.13 gives 113, and a
        // second tax-inclusive label line is added. The next call styles that line at size 13 in
        // grey.
        if (StringUtil.isNotEmpty(BillingDataManager.getInstance().getTaxRateForMul())) {
            totalAmount = NumberUtils.mul(totalAmount,
                    BillingDataManager.getInstance().getTaxRateForMul());
        }
        // A masked "***" total is shown unchanged; any other total goes through div by "1" at
        // scale 2 to fix two decimals.
        helper.setText(R.id.tv_amount_kuan,  ("***".equals(msgModel.totalAmount)?msgModel.totalAmount:CurrencyUtil.div(totalAmount,"1",2)) + (StringUtil.isNotEmpty(BillingDataManager.getInstance().getTaxRateForMul())?"\n" + "小计(含税)":""));
        StringUtil.setSignedTxtSpan((TextView)helper.getView(R.id.tv_amount_kuan),13,Color.parseColor("#626D7C"),0,"小计(含税)");

        // The displayed id drops the gift marker and appends the only spec, which stays empty for
        // multi-SKU goods.
        helper.setText(R.id.tv_i_id, item.iId.replace("#赠品#","") + "  " + msgModel.theOnlySpec);

            helper.setText(R.id.tv_price, msgModel.price);
            String taxRate = BillingDataManager.getInstance().getTaxRateForMul();
            helper.setVisible(R.id.layout_price_rate, StringUtil.isNotEmpty(taxRate));
            if (StringUtil.isNotEmpty(taxRate)) {
                if ("***".equals(msgModel.price)) {
                    helper.setText(R.id.tv_price_tax, msgModel.price);
                } else {
                    // The taxed unit price is one value when the min and max prices match,
                    // otherwise a range, e.g. 10 to 12 at rate 1.13 gives 11.3-13.56 before
                    // formatting.
                    if (msgModel.maxPrice == msgModel.minPrice) {
                        helper.setText(R.id.tv_price_tax, StringEEKt.formatNumberPrice4Set(NumberUtils.mul(taxRate,msgModel.price)));
                    } else {
                        helper.setText(R.id.tv_price_tax, StringEEKt.formatNumberPrice4Set(NumberUtils.mul(taxRate,msgModel.minPrice + "")) + "-" + StringEEKt.formatNumberPrice4Set(NumberUtils.mul(taxRate,msgModel.maxPrice + "")));
                    }
                }
            }

        // The grid always receives the full colour list and the listener, but it is hidden for
        // single-SKU goods.
        CrossSkusBaseView crossSkusBaseView = helper.getView(R.id.cross_view);
        crossSkusBaseView.setColorSkusModels(item.colorSkus);
        crossSkusBaseView.setOnSkuClickListener(onSkuItemClickListener);

        helper.setVisible(R.id.cross_view, !msgModel.hasOnlyOneSku);
        helper.addOnClickListener(R.id.view_goto_detail);
        helper.addOnClickListener(R.id.tv_i_id);
        helper.addOnClickListener(R.id.content);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_remark);
        helper.addOnClickListener(R.id.tv_qty_kuan);
        helper.addOnClickListener(R.id.layout_price_kuan);
        helper.addOnClickListener(R.id.btn_set_unit);
        helper.addOnClickListener(R.id.btn_unit_price);

        OrderType orderType = BillingDataManager.getInstance().orderType;
        // Requisitions, stocktakes and gift rows of sale orders hide price and amount with
        // INVISIBLE, so the row keeps its layout.
        boolean isHidePrice = orderType == OrderType.REQUISITION || orderType == OrderType.STOCKTAKING
                || (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && item.iId.contains("#赠品#"));
        // Sale orders with decimal quantities swap the goods-level price and amount cells for the
        // per-SKU unit, quantity and amount cells.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && UserConfigManager.getIsUseOrderQtyDecimal()) {
            ViewEKt.setNewVisibility(helper.getView(R.id.layout_price_kuan), View.GONE);
            ViewEKt.setNewVisibility(helper.getView(R.id.tv_amount_kuan), View.GONE);
            ViewEKt.setNewVisibility(helper.getView(R.id.layout_float_billing), View.VISIBLE);
            helper.setTag(R.id.tv_unit,msgModel.hasOnlyOneSku?msgModel.firstSku:null);
            helper.setText(R.id.tv_unit_price, msgModel.price);
            if(msgModel.hasOnlyOneSku && msgModel.firstSku != null){
                helper.setText(R.id.tv_unit, msgModel.firstSku.perUnit);
                // The amount is price times checked quantity, then times perUnit when one is set,
                // kept to two places. E.g. price 10, quantity 2 and perUnit 3 give 60, and the
                // quantity cell shows 6. Without a perUnit the quantity cell shows "-".
                String amount = CurrencyUtil.multiplyBigDecimal(msgModel.firstSku.price,msgModel.firstSku.checkedQty + "");
                if (StringUtil.isNotEmpty(msgModel.firstSku.perUnit)) {
                    amount = CurrencyUtil.multiplyBigDecimal(msgModel.firstSku.perUnit,amount);
                    helper.setText(R.id.tv_qty_item, CurrencyUtil.multiplyBigDecimal(msgModel.firstSku.perUnit,msgModel.firstSku.checkedQty + ""));
                } else {
                    helper.setText(R.id.tv_qty_item, "-");
                }
                amount = CurrencyUtil.div(amount,"1",2);
                // Gift SKUs show 0 for both amount and unit price and hide the arrow; a masked
                // price masks the amount as well.
                helper.setText(R.id.tv_amount_item, msgModel.firstSku.isGift?"0":("***".equals(msgModel.price)?msgModel.price:amount));
                if (msgModel.firstSku.isGift){
                    helper.setText(R.id.tv_unit_price,"0");
                }
                helper.setVisible(R.id.iv_arrow_decimal, !msgModel.firstSku.isGift);
                // Combined SKUs fall back to the normal price and amount cells, even in decimal
                // mode.
                if ("combine".equals(msgModel.firstSku.skuType)) {
                    ViewEKt.setNewVisibility(helper.getView(R.id.layout_price_kuan), View.VISIBLE);
                    ViewEKt.setNewVisibility(helper.getView(R.id.tv_amount_kuan), View.VISIBLE);
                    ViewEKt.setNewVisibility(helper.getView(R.id.layout_float_billing), View.GONE);
                }
            }
        } else {
            ViewEKt.setNewVisibility(helper.getView(R.id.layout_price_kuan), isHidePrice ? View.INVISIBLE : View.VISIBLE);
            ViewEKt.setNewVisibility(helper.getView(R.id.tv_amount_kuan), isHidePrice ? View.INVISIBLE : View.VISIBLE);
            ViewEKt.setNewVisibility(helper.getView(R.id.layout_float_billing), View.GONE);
        }

        // The quantity cell carries the single SKU as its tag, or null for multi-SKU goods.
        helper.setTag(R.id.tv_qty_kuan,msgModel.hasOnlyOneSku?msgModel.firstSku:null);
        if(msgModel.hasOnlyOneSku){
            // A minus sign means the single SKU is a return, shown red. Otherwise sales are
            // checked against stock, e.g. stock 5 and sales 7 leave -2, which uses the shortage
            // colour.
            if (saleQty.contains("-")) {
                helper.setTextColor(R.id.tv_qty_kuan, Color.parseColor("#F95757"));
            } else {
                    boolean isEnough = StringUtil.toFloat(msgModel.stock) - StringUtil.toFloat(saleQty)>=0;
                    helper.setTextColor(R.id.tv_qty_kuan, isEnough ? Color.parseColor("#262A2E") : Color.parseColor(BillingSkusDialog.unEnoughStockTextColor));
            }
        }else {
            helper.setTextColor(R.id.tv_qty_kuan, Color.parseColor("#262A2E"));
        }

        helper.setVisible(R.id.btn_remark, orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().isSkusSortMode());
        // A goods-level remark in goodsRemarkMap, keyed by item id, counts only outside sort mode;
        // failing that, a single SKU's own remark counts. A remarked row gets a green button and a
        // changed label.
        boolean hasRemark = !BillingDataManager.getInstance().isSkusSortMode() && StringUtil.isNotEmpty(BillingDataManager.getInstance().goodsRemarkMap.get(item.iId));
        if (!hasRemark) {
            hasRemark = msgModel.hasOnlyOneSku && msgModel.firstSku != null && StringUtil.isNotEmpty(msgModel.firstSku.remark);
        }
        helper.setBackgroundColor(R.id.btn_remark,
                Color.parseColor(hasRemark
                        ? "#20CD69"
                        : "#8F78FF"));
        helper.setText(R.id.btn_remark, hasRemark ? "已备注" : "备注");

        // The switch-to-gift button shows only for non-gift goods of a sale order in sort mode.
        helper.setVisible(R.id.btn_switch_to_gift, orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().isSkusSortMode() && !item.iId.contains("#赠品#"));
        helper.addOnClickListener(R.id.btn_switch_to_gift);
    }

    /**
     * Only the first colour's SKUs supply the default SKU, firstSku and the starting price; every
     * colour's SKUs feed the totals. With a null or empty list the model keeps its defaults, such
     * as totalAmount "0" and a null price.
     */
    private MsgModel getMsgModel(ArrayList<ColorSkusModel> colorSkusModels) {
        OrderType orderType = BillingDataManager.getInstance().orderType;
        MsgModel msgModel = new MsgModel();
        if (colorSkusModels != null && colorSkusModels.size() > 0) {
            // Read only when the first colour has SKUs; otherwise it stays null and is not used.
            SkuCheckModel defaultDefunit = colorSkusModels.get(0).skus != null && colorSkusModels.get(0).skus.size() > 0
                    ? colorSkusModels.get(0).skus.get(0) : null;//没有可用的sku，默认展示第一条
            // Exactly one colour with exactly one SKU marks the single-SKU case. A lone ";" spec
            // is cleared to empty on the SKU object itself.
            if(colorSkusModels.size() == 1
                    && colorSkusModels.get(0).skus!=null
                    && colorSkusModels.get(0).skus.size() == 1){
                msgModel.hasOnlyOneSku = true;
                if(defaultDefunit.propertiesValue.equals(";")){
                    defaultDefunit.propertiesValue = "";
                }
                msgModel.theOnlySpec = TextUtils.isEmpty(defaultDefunit.propertiesValue)?"":defaultDefunit.propertiesValue;
                msgModel.stock = colorSkusModels.get(0).skus.get(0).getStockQty();
            }

            if (colorSkusModels.get(0).skus != null && colorSkusModels.get(0).skus.size() > 0) {
                // firstSku is the first SKU of the first colour that has a nonzero checked
                // quantity, a nonzero qty, or, in a stocktake, any non-empty checked quantity. It
                // stays null if no SKU qualifies.
                for (SkuCheckModel sku : colorSkusModels.get(0).skus) {
                    //优先取有数量的sku
                    if (NumberUtils.compareTo(sku.getCheckQtyStr(),"0") !=0
                            || (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING && !TextUtils.isEmpty(sku.getCheckQtyStr()))
                            || StringUtil.toInt(sku.qty) != 0) {
                        msgModel.firstSku = sku;
                        break;
                    }
                }

                msgModel.pic = StringUtil.isNotEmpty(defaultDefunit.pic)?defaultDefunit.pic:colorSkusModels.get(0).pic;
                if(msgModel.firstSku!=null){
                    // The price range starts at firstSku's cost price when cost pricing is in use,
                    // and at its sale price otherwise.
                    msgModel.maxPrice = StringUtil.toFloat(OrderType.isUserCostPrice()?msgModel.firstSku.costPrice:msgModel.firstSku.price);
                    msgModel.minPrice = StringUtil.toFloat(OrderType.isUserCostPrice()?msgModel.firstSku.costPrice:msgModel.firstSku.price);
                }
            }

            boolean isOpenDecimal = UserConfigManager.getIsUseOrderQtyDecimal();
            for (ColorSkusModel colorSkusModel : colorSkusModels) {
                if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0) {
                    for (SkuCheckModel sku : colorSkusModel.skus) {
                        if(StringUtil.isEmpty(msgModel.pic)){
                            msgModel.pic = sku.pic;
                        }
                        float skuPrice = StringUtil.toFloat(OrderType.isUserCostPrice()?sku.costPrice:sku.price);
                        // Only SKUs with a nonzero checked quantity can widen the range; e.g. a
                        // start of 10 plus counted SKUs at 8 and 12 gives 8-12.
                        if(msgModel.maxPrice < skuPrice && NumberUtils.compareTo(sku.getCheckQtyStr(),"0") !=0){
                            msgModel.maxPrice = skuPrice;
                        }
                        if(msgModel.minPrice > skuPrice && NumberUtils.compareTo(sku.getCheckQtyStr(),"0") !=0){
                            msgModel.minPrice = skuPrice;
                        }

                        // Multi-SKU goods add absolute quantities, so 3 and -2 make 5, while a
                        // single SKU keeps its sign; decimal mode trims trailing zeros.
                        if(!msgModel.hasOnlyOneSku){
                            msgModel.totalQty = NumberUtils.add(msgModel.totalQty, NumberUtils.abs(sku.getCheckQtyStr()));
                            if (isOpenDecimal) {
                                msgModel.totalQty = StringUtil.filterEndZero(msgModel.totalQty);
                            }
                        }else{
                            msgModel.totalQty = NumberUtils.add(msgModel.totalQty, sku.getCheckQtyStr());
                        }

                        // Zero or positive quantities count as sales and negative ones as returns,
                        // so totalReturnQty is negative, e.g. -2.
                        if (NumberUtils.compareTo(sku.getCheckQtyStr(),"0")>=0) {
                            msgModel.totalSaleQty = NumberUtils.add(msgModel.totalSaleQty, sku.getCheckQtyStr());
                            if (isOpenDecimal) {
                                msgModel.totalSaleQty = StringUtil.filterEndZero(msgModel.totalSaleQty);
                            }
                        } else {
                            msgModel.totalReturnQty = NumberUtils.add(msgModel.totalReturnQty, sku.getCheckQtyStr());
                            if (isOpenDecimal) {
                                msgModel.totalReturnQty = StringUtil.filterEndZero(msgModel.totalReturnQty);
                            }
                        }

                        // The line amount uses sale price for sale and book orders and cost price
                        // for all other order types; e.g. 2×5 plus -1×5 totals 5.
                        String amount = NumberUtils.mul(sku.getCheckQtyStr(),
                                orderType == OrderType.SALE_ORDER || orderType == OrderType.BOOK_ORDER ?
                                        sku.price
                                        : sku.costPrice);
                        msgModel.totalAmount = CurrencyUtil.addBigDecimal(msgModel.totalAmount,amount);
                    }
                }
            }

            // Masking applies when user config disallows the price kind in use, cost or sale. Both
            // price and totalAmount then become "***", and convert shows them as they are.
            if ((OrderType.isUserCostPrice() && !UserConfigManager.getIsShowCostPrice())
                    || (!OrderType.isUserCostPrice() && !UserConfigManager.getIsShowSalePrice())) {
                msgModel.price = "***";
                msgModel.totalAmount = "***";
            } else {
                msgModel.totalAmount = CurrencyUtil.getPurchasePriceFormat(msgModel.totalAmount);
                // Equal min and max give a single price; otherwise the price becomes a "min-max"
                // string.
                if(msgModel.minPrice == msgModel.maxPrice){
                    msgModel.price = CurrencyUtil.getPurchasePriceFormat(msgModel.maxPrice + "");
                }else{
                    msgModel.price = CurrencyUtil.getPurchasePriceFormat(msgModel.minPrice + "") + "-" +
                            CurrencyUtil.getPurchasePriceFormat(msgModel.maxPrice + "");
                }
            }
        }

        return msgModel;
    }

    public void setOnSkuItemClickListener(OnCommitListener onSkuItemClickListener) {
        this.onSkuItemClickListener = onSkuItemClickListener;
    }

    /**
     * Per-bind summary of one goods row, filled only by getMsgModel.
     */
    private class MsgModel {
        public String totalQty;
        public String totalSaleQty;
        public String totalReturnQty;
        public String totalAmount = "0";
        public String price;
        private float maxPrice;//用成本还是销售
        private float minPrice;
        public String pic;
        public SkuCheckModel firstSku;
        public String stock;

        /**
         * True only for one colour holding one SKU. It hides the grid and decides the quantity tag
         * and the quantity colour.
         */
        public boolean hasOnlyOneSku = false;
        public String theOnlySpec = "";

    }
}
