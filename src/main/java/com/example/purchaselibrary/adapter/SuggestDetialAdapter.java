/*
 * Binds a two-level list in which group rows wrap a GroupItem holding a PurchaseProductModel and
 * child rows wrap a ChildItem holding a SkuModel. convert picks the binder by view type, then
 * gives every row two delete buttons and a swipe layout. Before a swipe starts, the layout's
 * stored position is used to find that row's delete buttons and move the second one by the first
 * one's right edge. Taps reach the adapter's child-click callback, and a child's SkuModel is
 * tagged on its change-price button.
 */
package com.example.purchaselibrary.adapter;

import android.view.View;
import android.widget.ImageView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.style.view.MEasySwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

public class SuggestDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public SuggestDetialAdapter() {
        // Starts with no data; each registered type maps to its own layout, so the view type
        // decides which row layout is inflated.
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.item_suggest_detial_group, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_suggest_detial_child, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        // The casts rely on the type matching the entity class; an item of any other type skips
        // data binding but still gets the delete and swipe setup.
        int itemViewType = helper.getItemViewType();
        switch (itemViewType){
            case TYPE_LEVEL_0:
                bindGroupData(helper, (GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(helper, (ChildItem) item);
                break;
        }

        helper.addOnClickListener(R.id.btn_del_twice);
        helper.addOnClickListener(R.id.btn_del);
        MEasySwipeMenuLayout swipLay = helper.getView(R.id.swipe_group);
        // The adapter position is saved at bind time because the swipe callback receives only this
        // stored object.
        swipLay.setObject(helper.getAdapterPosition());
        swipLay.setOnBeforeSwipeTouchListener(new MEasySwipeMenuLayout.OnBeforeSwipeTouchListener() {
            public void onBeforeSwipeTouch(Object object) {
                int s = (Integer) object;
                View ivDel = getViewByPosition(s, R.id.btn_del);
                View ivDelTwice = getViewByPosition(s, R.id.btn_del_twice);
                // The null checks skip rows whose buttons can't be found at that position.
                if(ivDel != null && ivDelTwice != null) {
                    Animator.translate(ivDelTwice, ivDel.getRight(), ivDel.getRight(), 0, 0, 0);
                }
            }
        });
    }

    private void bindGroupData(BaseViewHolder helper, GroupItem item) {

        helper.addOnClickListener(R.id.layout_group);
        PurchaseProductModel price_product = (PurchaseProductModel) item.getData();
        ImageView ivGoods = helper.getView(R.id.iv_goods);
        ((BaseActivity)mContext).gotoShowRoundImgActUrl(price_product.pic, ivGoods, 8);
        helper.setText(R.id.tv_i_id, price_product.i_id);
        helper.setText(R.id.tv_name, price_product.name);
        helper.setText(R.id.tv_price, price_product.cost_price);
        ImageView ivCheck = (ImageView) helper.getView(R.id.iv_check);
        // The check icon's selected state mirrors the group's isSelected flag.
        ivCheck.setSelected(item.isSelected);
        helper.addOnClickListener(R.id.iv_check);
    }

    private void bindChildData(BaseViewHolder helper, ChildItem item) {
        SkuModel skuModel = (SkuModel) item.getData();
        helper.setText(R.id.tv_spec, skuModel.properties_value);
        helper.setText(R.id.tv_sku_id, "商品编码   " + skuModel.sku_id);
        ImageView ivCheck = (ImageView) helper.getView(R.id.iv_check);
        ivCheck.setSelected(item.isSelected);
        helper.addOnClickListener(R.id.layout_accept_date);
        helper.addOnClickListener(R.id.iv_check);
        helper.addOnClickListener(R.id.btn_change_price);
        // The SkuModel is tagged on the change-price button so the click handler knows which SKU's
        // price to change.
        helper.setTag(R.id.btn_change_price, skuModel);
    }

}
