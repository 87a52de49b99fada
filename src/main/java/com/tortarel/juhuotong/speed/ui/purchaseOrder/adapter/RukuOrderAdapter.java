/*
 * Reuses XhkdAdapter's binding for each SkuCheckModel row, then adds a cost price line, click
 * hooks for the price, quantity and delete buttons, and a visible delete button.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class RukuOrderAdapter extends XhkdAdapter {
    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        super.convert(helper, item);
        // An empty cost price is written back into the item as "0.00", so the model itself changes
        // on first bind.
        if (StringUtil.isEmpty(item.costPrice)) {
            item.costPrice = "0.00";
        }

        // The price is shown with a yen sign after CurrencyUtil.div by "1" with 2, or as "***"
        // when cost prices are hidden.
        helper.setText(R.id.tv_price, UserConfigManager.getIsShowCostPrice() ? "¥ " + CurrencyUtil.div(item.costPrice, "1", 2) : "***");
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_qty);
        helper.addOnClickListener(R.id.btn_delete);
        helper.setVisible(R.id.btn_delete, true);
    }
}
