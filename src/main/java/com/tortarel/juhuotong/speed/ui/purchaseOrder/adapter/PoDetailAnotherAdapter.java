/*
 * Binds a read-only two-level purchase-order list: type 0 rows show a goods header with image,
 * code, name, amount and cost price or price range, and type 1 rows show one SKU's spec, cost
 * price and ordered, received and waiting quantities. When the user config hides cost prices,
 * every price field shows "***".
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class PoDetailAnotherAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {


    public PoDetailAnotherAdapter() {
        super(null);
        addItemType(0, R.layout.item_po_detail_group_another);
        addItemType(1, R.layout.item_po_detail_child_another);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        boolean showCostPrice = UserConfigManager.getIsShowCostPrice();
        if (item.getItemType() == 0) {
            //一级列表布局
            helper.setVisible(R.id.view_room, helper.getAbsoluteAdapterPosition() - getHeaderLayoutCount() != 0);
            PoDetailModel.IIdModel poGoodsModel = (PoDetailModel.IIdModel) item.getData();
            BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.gotoShowRoundImgActUrl(poGoodsModel.getPic(), (ImageView) helper.getView(R.id.iv_goods), 2);

            helper.setText(R.id.tv_i_id, poGoodsModel.getIId());
            helper.setText(R.id.tv_name, poGoodsModel.getName());

            helper.setText(R.id.tv_amount, showCostPrice ? poGoodsModel.getAmount() : "***");

            String costPrice = "***";
            if (showCostPrice) {
                // The min cost is formatted through CurrencyUtil.div by "1" with 2. Only when the
                // parsed min is below the parsed max are a dash and the max, formatted the same
                // way, appended, so equal prices show a single value.
                costPrice = CurrencyUtil.div(poGoodsModel.getMinCostPrice(), "1", 2);

                if (StringUtil.toFloat(costPrice) < StringUtil.toFloat(poGoodsModel.getMaxCostPrice())) {
                    costPrice += "-" + CurrencyUtil.div(poGoodsModel.getMaxCostPrice(), "1", 2);
                }
            }
            helper.setText(R.id.tv_price, costPrice);
        } else {
            //二级列表布局
            SkuCheckModel skuCheckModel = (SkuCheckModel) item.getData();
            helper.setText(R.id.tv_spec, skuCheckModel.propertiesValue);
            helper.setText(R.id.tv_cost_price, showCostPrice ? CurrencyUtil.div(skuCheckModel.costPrice, "1", 2) : "***");
            helper.setText(R.id.tv_io_qty, StringUtil.filterEndZero(skuCheckModel.qty));
            helper.setText(R.id.tv_in_qty, StringUtil.filterEndZero(skuCheckModel.inQty));
            helper.setText(R.id.tv_wait_qty, StringUtil.filterEndZero(skuCheckModel.waitQty));
            // The waiting quantity is drawn red when its string contains a minus sign, and dark
            // otherwise.
            helper.setTextColor(R.id.tv_wait_qty, Color.parseColor(skuCheckModel.waitQty.contains("-")
                    ? "#FF5E42"
                    : "#262A2E"
            ));
        }
    }
}
