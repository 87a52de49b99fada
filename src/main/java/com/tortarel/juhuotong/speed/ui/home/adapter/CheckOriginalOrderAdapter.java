/*
 * Lists the lines of an original order as group rows and spec child rows, both reading an
 * OrderSkuItem from getData(). Group rows show the gift flag, picture, id, name, single price or
 * price range, and an expand tip. Child rows show the active and current quantities and colour the
 * difference between them.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.juhuotong.speed.R;

public class CheckOriginalOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public CheckOriginalOrderAdapter() {
        super(null);
        addItemType(0, R.layout.item_order_detail_group_original);
        addItemType(1, R.layout.item_original_order_detail_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        OrderDetailModel.OrderSkuItem mItem = (OrderDetailModel.OrderSkuItem) item.getData();

        if (item.getItemType() == 0) {
            helper.setVisible(R.id.iv_gift, mItem.isGift);
            // mContext is cast directly, with no unwrapping, so the adapter must be created with a
            // BaseActivity context.
            BaseActivity activity = (BaseActivity) mContext;
            activity.gotoShowRoundImgActUrl(mItem.pic, (ImageView) helper.getView(R.id.iv_goods), 2);
            helper.setVisible(R.id.view_room, helper.getAdapterPosition() - getHeaderLayoutCount() != 0);

            helper.setText(R.id.tv_i_id, mItem.iId);
            helper.setText(R.id.tv_name, mItem.name);
            // Compares parsed floats. When equal, the separate price field is shown rather than
            // minPrice or maxPrice.
            if (StringUtil.toFloat(mItem.maxPrice) == StringUtil.toFloat(mItem.minPrice)) {
                helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(mItem.price));
            } else {
                helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(mItem.minPrice) +
                        "-" + CurrencyUtil.getCurrencyFormat(mItem.maxPrice));
            }
            // A tap on the group layout is reported to the host, which presumably expands or
            // collapses the group.
            helper.addOnClickListener(R.id.layout_group);
            // The tip shows while the group is expanded, so group entries must also be GroupItem
            // instances.
            helper.setVisible(R.id.layout_tip, ((GroupItem) item).isExpanded());
        } else {
            helper.setBackgroundColor(R.id.layout_child,
                    Color.parseColor(mItem.index % 2 == 0 ? "#ffffff" : "#f9f9f9"));
            helper.setText(R.id.tv_spec, mItem.propertiesValue);
            helper.setText(R.id.tv_sku_qty, mItem.activeQty);
            helper.setText(R.id.tv_sku_qty_now, mItem.qty + "");
            // The difference is qty minus activeQty. For example, qty 5 with activeQty "3" shows
            // "2" in red, and equal counts show the dark colour.
            helper.setText(R.id.tv_sku_qty_del, (mItem.qty - StringUtil.toInt(mItem.activeQty)) + "");
            helper.setTextColor(R.id.tv_sku_qty_del,
                    Color.parseColor(StringUtil.toInt(mItem.activeQty) == mItem.qty ? "#262A2E" : "#F95757"));
        }
    }
}
