/*
 * Binds an editable return list. Group rows show a product with add and delete buttons, and child
 * rows show one SKU's sold, returned and returnable counts with a quantity field. Typing in a
 * child's field writes the number into that row's SkuCheckModel and colors the field red when it
 * exceeds the returnable count. The position of the field last focused is kept for getEtPosition.
 * Both row kinds arrive as GroupItem and are told apart by view type.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class FixReturnGoodsAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    public FixReturnGoodsAdapter() {
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.group_fix_return_goods,BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.child_fix_return_goods,BaseViewHolder.class);
    }

    /**
     * Adapter position of the last quantity field that gained focus; it stays 0 until any field
     * does.
     */
    private int mPosition = 0;

    public int getEtPosition() {
        return mPosition;
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, GroupItem item) {

        // The view type alone picks the binder, so a type-0 item must hold a ProductModel and a
        // type-1 item a SkuCheckModel.
        switch (viewHolder.getItemViewType()) {
            case TYPE_LEVEL_0: {
                bindGroupData(viewHolder, item);
            }
            break;
            case TYPE_LEVEL_1: {
                bindChildData(viewHolder, item);
            }

        }


    }

    private void bindGroupData(BaseViewHolder viewHolder, GroupItem item) {
        ImageView iv_pic = viewHolder.getView(R.id.iv_pic);
        ProductModel productModel = (ProductModel) item.getData();
        ImageLoaderManager.loadRounderCornerImage(mContext,productModel.pic,iv_pic,2);
        viewHolder.setText(R.id.tv_i_id, productModel.iId);
        viewHolder.setText(R.id.tv_name, productModel.name);
        // Clicks on these buttons go to the adapter's item-child click listener; this class does
        // not handle them itself.
        viewHolder.addOnClickListener(R.id.btn_del);
        viewHolder.addOnClickListener(R.id.btn_add);
    }

    private void bindChildData(BaseViewHolder viewHolder, GroupItem item) {
        SkuCheckModel skuCheckModel = (SkuCheckModel) item.getData();
        viewHolder.setText(R.id.tv_spec, skuCheckModel.propertiesValue);

        // Shown as sold/returned, e.g. "10/2".
        viewHolder.setText(R.id.tv_qty_sale_and_return, skuCheckModel.saledQty + "/" + skuCheckModel.returnedQty);
        viewHolder.setText(R.id.tv_qty_can_return, skuCheckModel.canReturnQty);

        MEditText ed_tmp = viewHolder.getView(R.id.ed_qty_child);
        // Red when checkedQty is above canReturnQty: with canReturnQty "3" and checkedQty 5, 5 - 3
        // = 2 > 0, so the text is red. Equal counts stay dark.
        ed_tmp.setTextColor(Color.parseColor(skuCheckModel.checkedQty - StringUtil.toInt(skuCheckModel.canReturnQty) > 0 ? "#F95757" : "#262A2E"));
        // The tag holds the bound model so the reused listener updates the current row, not the
        // row the view was first bound to; it is set before the text, which a focused field's
        // listener sees.
        ed_tmp.setTag(skuCheckModel);
        viewHolder.setText(R.id.ed_qty_child, skuCheckModel.checkedQty + "");


        // The last row gets a Done key on the keyboard and every other row gets Next.
        if (viewHolder.getBindingAdapterPosition() == (getData().size() - 1)) {
            ed_tmp.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            ed_tmp.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // The isBottom row gets a plain white background; other rows get the underline divider.
        if (item.isBottom) {
            viewHolder.setBackgroundColor(R.id.layout_child, Color.parseColor("#ffffff"));
        } else {
            viewHolder.setBackgroundRes(R.id.layout_child, R.drawable.layer_underline_gray_2);
        }
        viewHolder.addOnClickListener(R.id.btn_del_item);
        viewHolder.addOnClickListener(R.id.btn_add_item);

        // The position is read when focus arrives, so mPosition holds the row's position at that
        // moment rather than at binding time.
        ed_tmp.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mPosition = viewHolder.getBindingAdapterPosition();
            }
        });
        ed_tmp.setOnTextChangedListener((editText, oldText, newText) -> {
            // Only a focused field writes back. The text set while binding an unfocused field
            // therefore leaves its model unchanged.
            if (editText.isFocused()) {
                final SkuCheckModel skuCheckModel1 = (SkuCheckModel) editText.getTag();
                skuCheckModel1.checkedQty = StringUtil.toInt(newText);
                editText.setTextColor(Color.parseColor(skuCheckModel1.checkedQty - StringUtil.toInt(skuCheckModel1.canReturnQty) > 0 ? "#F95757" : "#262A2E"));
            }

        });

    }
}
