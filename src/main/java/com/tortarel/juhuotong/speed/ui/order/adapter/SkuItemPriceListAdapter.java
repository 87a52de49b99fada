/*
 * Lists SKUs with two prices: a struck-through reference price and the price shown as checked.
 * When showCostPrice is set, the pair is the original cost and costPrice. Otherwise it is the
 * customer price and a selling price picked by fallback. setShowCostPrice does not refresh rows,
 * so it affects only rows bound afterwards.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class SkuItemPriceListAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    private boolean showCostPrice = false;

    public SkuItemPriceListAdapter() {
        super(R.layout.price_rule_item_layout);
    }

    public void setShowCostPrice(boolean showCostPrice) {
        this.showCostPrice = showCostPrice;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SkuCheckModel model) {
        baseViewHolder.setText(R.id.name_tv, model.iId + " " + model.propertiesValue);
        TextView dpTv = (TextView) baseViewHolder.getView(R.id.drp_price_tv);
        // The strike-through is added to the existing paint flags, so flags such as anti-aliasing
        // on this view are kept.
        dpTv.getPaint().setFlags(dpTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线

        if (showCostPrice) {
            dpTv.setText("¥" + CurrencyUtil.getPurchasePriceFormat(model.costPriceOrigin));
            // Dividing by "1" leaves costPrice's value unchanged, so this call only changes how it
            // is formatted.
            baseViewHolder.setText(R.id.check_price_tv, "¥" + CurrencyUtil.div(model.costPrice, "1", 2));
        } else {
            dpTv.setText("¥" + CurrencyUtil.getPurchasePriceFormat(model.cusPrice));
            // The selling price falls back in order: fixedPrice, then checkedPrice, then price.
            // For example, an empty fixedPrice with checkedPrice "12.5" shows ¥ with 12.5, even
            // when price is set.
            String dpPrice = model.fixedPrice;
            if (StringUtil.isEmpty(model.fixedPrice)) {
                dpPrice = StringUtil.isNotEmpty(model.checkedPrice) ? model.checkedPrice : model.price;
            }
            baseViewHolder.setText(R.id.check_price_tv, "¥" + CurrencyUtil.getPurchasePriceFormat(dpPrice));
        }
    }
}
