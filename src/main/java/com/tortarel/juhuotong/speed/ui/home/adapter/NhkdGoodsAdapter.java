/*
 * Binds a two-level product picker list. Level-0 rows show a product with its selected sale and
 * return counts and an expand arrow. Level-1 rows show one SKU with a checkbox, price, bin and
 * quantity editor. billType decides whether a SKU row shows its sale or its return selection, and
 * an optional text listener is attached to each quantity editor.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class NhkdGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public MEditText.OnTextChangedListener textChangedListener;
    /**
     * Defaults to SALE, so SKU rows show sale checks and quantities until setBillType is called.
     */
    private BillType billType = BillType.SALE;

    public NhkdGoodsAdapter(Context mContext) {
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_ht2, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods_ht, BaseViewHolder.class);


    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old sale or return
     * values until rebound.
     */
    public void setBillType(BillType type) {
        this.billType = type;
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:

                bindGroupData(helper, (GroupItem) item);

                break;
            case TYPE_LEVEL_1:

                bindChildData(helper, (ChildItem) item);
                break;
            default:
                break;
        }
    }

    private void bindGroupData(BaseViewHolder helper, GroupItem item) {

        ImageView imageview = helper.getView(R.id.iv_pic);
        ProductModel productModel = ((ProductModel) item.getData());
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(productModel.pic, imageview, 8);
        helper.setText(R.id.tv_name, productModel.name);

        helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);

        // The arrow's rotation mirrors the group's expanded state: 180 degrees when expanded and 0
        // when collapsed, reset on every bind because views are recycled.
        if (item.isExpanded()) {
            helper.getView(R.id.iv_arrow).setRotation(180f);
        } else {
            helper.getView(R.id.iv_arrow).setRotation(0f);
        }

        helper.setText(R.id.tv_count_selected, "售：" + item.checkQty + "   退：" + item.checkReturnQty);
        helper.setVisible(R.id.tv_count_selected, true);

        helper.setText(R.id.tv_des, productModel.iId);

        helper.addOnClickListener(R.id.layout_content);
    }

    private void bindChildData(BaseViewHolder helper, ChildItem item) {
        SkuCheckModel skuCheckModel = (SkuCheckModel) item.getData();
        CheckBox mybox = helper.getView(R.id.mybox);
        // Clears all compound drawables from the checkbox, leaving only its text.
        mybox.setCompoundDrawables(null, null, null, null);

        String price = "   ¥" + CurrencyUtil.div(skuCheckModel.price, "1", 2);
        //是否是成本价
        boolean isCostPrice = OrderType.isUserCostPrice();
        // In cost-price mode the row shows costPrice, or "***" when the user may not see cost
        // prices. Otherwise it shows the selling price.
        if (isCostPrice) {
            boolean showCostPrice = UserConfigManager.getIsShowCostPrice();
            if (showCostPrice) {
                price = "   ¥" + CurrencyUtil.div(skuCheckModel.costPrice, "1", 2);
            } else {
                price = "  ***";
            }
        }

        String text = skuCheckModel.propertiesValue + price;
        mybox.setText(text);

        StringUtil.setSignedTxtSpan(mybox, 0, Color.parseColor("#FC8629"), 0, price);
        // Both buttons carry the SKU model as their plain tag and the row's quantity editor under
        // key ed_qty. The child-click handler can then change the quantity and update the editor
        // without looking the row up by position.
        helper.setTag(R.id.btn_add, skuCheckModel);
        helper.setTag(R.id.btn_del, skuCheckModel);
        helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.edit_qty));
        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.edit_qty));

        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);

        // Only SALE and RETURN update the checkbox and quantity. For any other bill type, both
        // keep whatever this recycled view showed before.
        switch (billType) {
            case SALE:
                mybox.setChecked(item.isChecked);
                helper.setText(R.id.edit_qty, skuCheckModel.checkedQty + "");
                break;
            case RETURN:
                mybox.setChecked(item.isReturnChecked);
                helper.setText(R.id.edit_qty, skuCheckModel.checkedReturnQty + "");
                break;
            default:
                break;
        }


        // The editor's listener and its item tag are set only when a listener exists, so the
        // listener can find the ChildItem from the edited view.
        if (null != textChangedListener) {
            ((MEditText) helper.getView(R.id.edit_qty)).setOnTextChangedListener(textChangedListener);
            helper.setTag(R.id.edit_qty, item);
        }

        helper.setText(R.id.tv_bin, skuCheckModel.bin);
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
