/*
 * Binds a two-level list of order goods lines: group rows show one product with its image, code,
 * name, total quantity and a summed amount across its skus, and child rows show one sku's spec,
 * quantity, unit price and amount. Both row types read an OrderSkuItem from the entity. Prices and
 * amounts are masked with asterisks when the user setting for showing sale prices is off.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;

public class NoSentGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View type keys registered in the constructor; each entity's getItemType must return one of
     * these for convert to pick a layout.
     */
    public static int GROUP = 0;
    public static int CHILD = 1;

    public NoSentGoodsAdapter() {
        // Starts with no list; rows are supplied to the adapter later.
        super(null);

        addItemType(GROUP, R.layout.item_not_sent_goods_group);
        addItemType(CHILD, R.layout.item_not_sent_goods_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Both row types cast getData to OrderSkuItem; group rows also need a non-null skus list
        // for the loop below.
        OrderDetailModel.OrderSkuItem data = (OrderDetailModel.OrderSkuItem) item.getData();
        int type = item.getItemType();
        boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();

        if (type == GROUP) {
            helper.setVisible(R.id.iv_gift, data.isGift);
            ((BaseActivity) mContext).gotoShowRoundImgActUrl(data.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
            // Position is adjusted for header views so the spacer is hidden only above the first
            // data row.
            helper.setVisible(R.id.view_room, helper.getAdapterPosition() - getHeaderLayoutCount() != 0);

            helper.setText(R.id.tv_i_id, data.iId);
            helper.setText(R.id.tv_name, data.name);
            helper.setText(R.id.tv_total_qty, data.qty + "");
            //计算合计金额
            StringBuilder skuTotalAmount = new StringBuilder("0");
            for (OrderDetailModel.OrderSkuItem sku : data.skus) {
                String skuTotal = StringEEKt.formatNumberPrice4Set(sku.price, false);
                skuTotal = NumberUtils.mul(skuTotal, sku.qty + "");
                if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                    // With decimal order quantities on, each line is also multiplied by perUnit,
                    // treating an empty perUnit as 1: price 2.5, qty 3, perUnit empty gives 7.5.
                    skuTotal = NumberUtils.mul(skuTotal, StringUtil.isEmpty(sku.perUnit) ? "1" : sku.perUnit);
                }
                // Dividing by 1 at scale 2 rounds each sku subtotal to two places before it is
                // added to the total.
                skuTotal = CurrencyUtil.div(skuTotal, "1", 2);
                String result = NumberUtils.add(skuTotalAmount.toString(), skuTotal);
                skuTotalAmount.setLength(0);
                skuTotalAmount.append(result);
            }

            // When prices are hidden, the total shows three asterisks rather than a formatted
            // amount.
            String allPrice = isShowSalePrice ? (StringEKt.formatNumberPrice(skuTotalAmount.toString(), true, 2)) : "***";

            TextViewEKt.setMoreStyle((TextView) helper.getView(R.id.tv_all_price),
                    TextMoreStyle.builder("合计：").setTextColor(Color.parseColor("#7C8598")).build(),
                    TextMoreStyle.builder(allPrice).setTextColor(Color.parseColor("#262A2E")).build()
            );

        } else {
            // Rows alternate white and light grey by the parity of the item's index.
            helper.setBackgroundColor(R.id.layout_child, Color.parseColor(data.index % 2 == 0 ? "#ffffff" : "#f9f9f9"));
            String strSpecs = TextUtils.isEmpty(data.propertiesValue) ? "--" : data.propertiesValue;
            TextViewEKt.setMoreStyle((TextView) helper.getView(R.id.tv_spec), TextMoreStyle.builder(strSpecs).setTextColor(Color.parseColor("#262A2E")).build());
            // The icon appears only when labels equals the text exactly; otherwise a null drawable
            // is passed.
            Drawable drawable = "改码".equals(data.labels) ? mContext.getResources().getDrawable(R.drawable.icon_gaima_small) : null;
            ViewUtil.setRightBtnImg((TextView) helper.getView(R.id.tv_spec), drawable, 0, 0, 30, 16);
            helper.setText(R.id.tv_sku_qty, data.qty + "");
            helper.setText(R.id.tv_sku_price, isShowSalePrice ? data.price : "**");

            // The child amount uses price times qty only, then is rounded to two places for
            // display.
            String amount = CurrencyUtil.multiplyBigDecimal(data.price, data.qty + "");
            helper.setText(R.id.tv_amount, isShowSalePrice ? (CurrencyUtil.div(amount, "1", 2)) : "**");

        }

    }
}
