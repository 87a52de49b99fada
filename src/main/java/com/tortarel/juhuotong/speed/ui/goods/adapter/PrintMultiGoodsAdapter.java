/*
 * Renders a two-level expandable list. Each group row shows a SKU model's picture, codes, name and
 * group quantity, and each child row shows one variant with a checkbox and its own quantity field.
 * convert routes each row by view type to bindGroupData or bindChildData, and both read the item's
 * data as SkuCheckModel. The host screen sets the two public text-change listeners, which are
 * shared by all rows. Each quantity field gets its GroupItem or ChildItem as tag, so the listener
 * can tell which model the edited text belongs to. Button and checkbox taps are only registered
 * here; the base adapter's click listener handles them.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class PrintMultiGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View type 0 is a group row and 1 is a child row; an entity of type 0 must be a GroupItem and
     * one of type 1 a ChildItem, or the casts in convert fail.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    /**
     * Listener for group quantity edits; it is attached only while non-null, so set it before rows
     * are bound.
     */
    public MEditText.OnTextChangedListener printTextChangedListener;
    public MEditText.OnTextChangedListener textChangedListener;

    public PrintMultiGoodsAdapter(Context context) {
        // Starts with no data; rows are supplied later through the base adapter.
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.multi_product_item_goods, BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.multi_product_print_sub_item_goods, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupItem groupItem = (GroupItem) entity;
                bindGroupData(holder, groupItem);
                break;
            case TYPE_LEVEL_1:
                ChildItem childItem = (ChildItem) entity;
                bindChildData(holder, childItem);
                break;
            default:
                break;
        }

    }

    private void bindGroupData(final BaseViewHolder holder, GroupItem groupItem) {

        ImageView ivPic = (ImageView) holder.getView(R.id.iv_pic);

        final SkuCheckModel group = (SkuCheckModel) groupItem.getData();

        ImageLoaderManager.loadRounderCornerImage(mContext, group.pic, ivPic, 8);

        holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        // The arrow is turned 180 degrees for an expanded group and back to 0 when collapsed, and
        // this is reset on every bind because views are recycled.
        if (groupItem.isExpanded()) {
            holder.getView(R.id.iv_arrow).setRotation(180);
        } else {
            holder.getView(R.id.iv_arrow).setRotation(0);
        }

        holder.setText(R.id.tv_i_id, group.iId);
        holder.setText(R.id.tv_name, group.name);

        final MEditText qtyEdit = (MEditText) holder.getView(R.id.ed_qty_group);

        if (printTextChangedListener != null) {
            qtyEdit.setTag(groupItem);
            qtyEdit.setOnTextChangedListener(printTextChangedListener);
        }

        // Only the row at the last data position gets Done on the keyboard, and the others get
        // Next so the keyboard moves on to the following field; with 5 rows, position 4 gets Done.
        if (holder.getBindingAdapterPosition() == getData().size() - 1) {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        String selectedQty = group.select_qty + "";
        // A quantity of 0 leaves the field empty; otherwise the cursor goes to the end, so 12
        // shows as "12" with the cursor at 2.
        qtyEdit.setText(group.select_qty == 0 ? "" : selectedQty);
        if (group.select_qty > 0) {
            qtyEdit.setSelection(selectedQty.length());
        }

        holder.addOnClickListener(R.id.layout_content);
        holder.addOnClickListener(R.id.btn_del);
        holder.addOnClickListener(R.id.btn_add);
        // Puts the group item on the check view so a tap handler can find the group it belongs to.
        holder.setTag(R.id.check, groupItem);
    }

    private void bindChildData(BaseViewHolder holder, ChildItem childItem) {
        final SkuCheckModel orderTagsSku = (SkuCheckModel) childItem.getData();
        CheckBox checkBox = (CheckBox) holder.getView(R.id.sub_check);
        checkBox.setChecked(orderTagsSku.isSelected);
        holder.setText(R.id.tv_type, orderTagsSku.propertiesValue);
        final MEditText qtyEdit = (MEditText) holder.getView(R.id.ed_qty_child);
        if (textChangedListener != null) {
            qtyEdit.setTag(childItem);
            qtyEdit.setOnTextChangedListener(textChangedListener);
        }

        if (holder.getBindingAdapterPosition() == getData().size() - 1) {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        // The bottom child of a group gets a plain white background, and the others get the gray
        // underline layer that separates rows.
        if (childItem.isBottom) {
            holder.setBackgroundColor(R.id.layout_child, Color.parseColor("#ffffff"));
        } else {
            holder.setBackgroundRes(R.id.layout_child, R.drawable.layer_underline_gray_2);
        }
        String selectedQty = orderTagsSku.checkedQty + "";
        qtyEdit.setText(orderTagsSku.checkedQty == 0 ? "" : selectedQty);
        if (orderTagsSku.checkedQty > 0) {
            qtyEdit.setSelection(selectedQty.length());
        }
        holder.addOnClickListener(R.id.sub_check);
        holder.setTag(R.id.sub_check, childItem);
        holder.addOnClickListener(R.id.btn_del_item);
        holder.addOnClickListener(R.id.btn_add_item);
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void setParentTextChangeListener(MEditText.OnTextChangedListener textChangedListener) {
        this.printTextChangedListener = textChangedListener;
    }
}
