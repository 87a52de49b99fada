/*
 * Binds suggested SKU rows in a read-only mode or an edit mode chosen by setEditStatu. Edit mode
 * shows the selection icon and the quantity input, registers the editing click listeners and
 * allows left swipe; read-only mode shows the plain quantity display instead. Each row also shows
 * either a normal-supply label or an arrival date.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SkuModel;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

public class SuggestSkuAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    private boolean isEditStatu; // 是否处于编辑模式


    public SuggestSkuAdapter() {
        super(R.layout.item_suggset_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_sku_id, item.sku_id);
        helper.setText(R.id.tv_i_id, item.i_id + " | ¥" + CurrencyUtil.getPurchasePriceFormat(item.cost_price));
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_supplier_name, item.supplier_name);
        helper.setText(R.id.tv_take_qty, item.take_qty);
        // take_qty fills both the display and the input, so switching modes shows the same value.
        helper.setText(R.id.tv_qty_input, item.take_qty);
        ImageView ivGoods  = helper.getView(R.id.iv_goods);
        ((BaseActivity)mContext).gotoShowRoundImgActUrl(item.pic, ivGoods, 2);

        helper.getView(R.id.iv_statu).setSelected(item.isSelected);
        helper.setVisible(R.id.iv_statu, isEditStatu);
        helper.setVisible(R.id.view_0, isEditStatu);
        helper.setVisible(R.id.view_1, isEditStatu);
        // Editing taps are registered only in edit mode, while the delivery-date label stays
        // clickable in both modes.
        if(isEditStatu){
            helper.addOnClickListener(R.id.layout_content);
            helper.addOnClickListener(R.id.btn_add);
            helper.addOnClickListener(R.id.btn_minus);
            helper.addOnClickListener(R.id.tv_qty_input);
            helper.addOnClickListener(R.id.btn_change_price);
            ((EasySwipeMenuLayout) helper.getView(R.id.swipe_group)).setCanLeftSwipe(true);
        }else{
            EasySwipeMenuLayout view = (EasySwipeMenuLayout) helper.getView(R.id.swipe_group);
            view.setCanLeftSwipe(false);
        }
        helper.addOnClickListener(R.id.tv_mark_date);

        helper.setVisible(R.id.layout_input, isEditStatu);
        // INVISIBLE keeps the quantity display's space in the layout, unlike GONE.
        helper.getView(R.id.layout_qty).setVisibility(isEditStatu ? View.INVISIBLE : View.VISIBLE);

        String delivery_date = item.delivery_date;
        if(delivery_date != null){
            try {
                // The date is reformatted to "yyyy-MM-dd HH:mm" and its first five characters
                // dropped, leaving "MM-dd HH:mm"; on failure the text stays as it was.
                delivery_date = DateUtil.transForm(delivery_date, "yyyy-MM-dd HH:mm");
                delivery_date = delivery_date.substring(5, delivery_date.length());
            } catch (Exception e) {
            }
        }
        // An empty delivery_date gives the normal-supply text in dark gray; otherwise the arrival
        // text with the date is shown in the accent color.
        helper.setText(R.id.tv_mark_date, StringUtil.isEmpty(item.delivery_date) ? "正常供货" : "到货 " + delivery_date);
        helper.setTextColor(R.id.tv_mark_date, Color.parseColor(StringUtil.isEmpty(item.delivery_date) ? "#333333" : "#F95757"));
    }

    /**
     * Only stores the flag; rows change on the next rebind, so the caller must notify the adapter.
     */
    public void setEditStatu(boolean isEdit){
        this.isEditStatu = isEdit;
    }
}
