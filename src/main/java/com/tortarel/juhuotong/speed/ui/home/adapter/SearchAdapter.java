/*
 * Shows product search results with name, iId, a price and a rounded low-quality thumbnail. When
 * OrderType.isUserCostPrice is true, the cost price is shown, or "***" if user config hides cost
 * prices. Otherwise the normal price is shown, and no visibility setting is checked for it.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;

public class SearchAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    public SearchAdapter() {
        super(R.layout.item_search);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        helper.setText(R.id.tv_name, item.name);
        if (OrderType.isUserCostPrice()) { // 优先查成本价
            if (!UserConfigManager.getIsShowCostPrice()) {
                helper.setText(R.id.tv_price, "***");
            } else {
                helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.costPrice));
            }
        } else {
            helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.price));
        }
        helper.setText(R.id.tv_i_id, item.iId);
        ImageView imgView = helper.getView(R.id.iv_goods_i);
        ((BaseActivity) mContext).gotoShowRoundImgActUrlLowQuality(item.pic, imgView,5);

    }

}
