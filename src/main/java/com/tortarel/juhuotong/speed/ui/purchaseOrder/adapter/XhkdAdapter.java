/*
 * Binds each SkuCheckModel to an item_order_child row: name, spec, style and SKU labels, quantity
 * and price are filled in, while the demand-count block, edit button and status icon are hidden.
 * btn_add, btn_del and btn_delete are registered as child clicks, and the item and the quantity
 * field are stored as view tags so that a click handler outside the adapter can tell which row was
 * tapped and read or update its quantity.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter;

import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class XhkdAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    public XhkdAdapter() {
        super(R.layout.item_order_child);
    }

    @Override
    protected void convert(final BaseViewHolder helper, SkuCheckModel item) {
        helper.setVisible(R.id.layout_xuqiushu, false);
        helper.setText(R.id.tv_xuqiushu, item.checkedQty + "");
        helper.setText(R.id.tv_goods_name, item.name);
        helper.setText(R.id.tv_spec, item.propertiesValue);
        helper.setText(R.id.tv_i_id, "款号：" + item.iId);
        helper.setText(R.id.tv_sku, "编号：" + item.skuId);
        helper.setText(R.id.ed_qty, item.checkedQty + "");
        helper.setVisible(R.id.btn_edit, false);
        // An empty price is replaced inside the model itself, so the division below never gets an
        // empty string, and later readers of item.price see "0.00" as well.
        if (StringUtil.isEmpty(item.price)) {
            item.price = "0.00";
        }
        // The price goes through CurrencyUtil.div with divisor "1" and scale 2 before the yen
        // prefix is added.
        helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(item.price, "1", 2));
        helper.setTag(R.id.ed_qty, item);

        helper.setText(R.id.ed_qty, item.checkedQty + "");
        helper.setTag(R.id.btn_del, item);
        helper.setTag(R.id.btn_add, item);
        // The second tag, keyed by R.id.ed_qty, gives the add and delete handlers this row's
        // quantity view without searching the row.
        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
        helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.ed_qty));
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);
        helper.setTag(R.id.btn_edit, item);
        ((BaseActivity) mContext).gotoShowImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods));
        ((SwipeMenuLayout) helper.getView(R.id.swipe)).setSwipeEnable(true);
        // btn_delete is inside the swipe menu enabled just above, so it is only reachable after
        // swiping the row.
        helper.addOnClickListener(R.id.btn_delete);
        helper.setTag(R.id.tv_price, item);
        helper.getView(R.id.iv_statu).setVisibility(View.INVISIBLE);
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public MEditText.OnTextChangedListener textChangedListener;
}
