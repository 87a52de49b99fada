/*
 * Renders an order's SKU lines as expandable groups for choosing print quantities. Group rows show
 * a product's picture, codes, name, group quantity and a unit and total price line; child rows
 * show one variant with its order quantity and a print quantity field. convert dispatches by view
 * type, and both binders read the item data as OrderDetailModel.OrderSkuItem, whose checked
 * quantities are strings parsed with StringUtil.toInt. Each child field is capped at the absolute
 * order quantity by a MaxQtyFilter that shows a toast on overflow. The host sets the shared
 * listener fields, which are attached to each quantity field with the row item as tag.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.MaxQtyFilter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;

public class PrintMultiOrderTagAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public MEditText.OnTextChangedListener printTextChangedListener;
    public MEditText.OnTextChangedListener textChangedListener;

    public PrintMultiOrderTagAdapter(Context context) {
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.multi_print_item_order, BaseViewHolder.class);
        // Child rows use the same layout resource as the child rows of PrintMultiGoodsAdapter, so
        // they share its view ids.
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

        final OrderDetailModel.OrderSkuItem multiProduct = (OrderDetailModel.OrderSkuItem) groupItem.getData();

        ImageLoaderManager.loadRounderCornerImage(mContext, multiProduct.pic, ivPic, 8);

        holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        if (groupItem.isExpanded()) {
            holder.getView(R.id.iv_arrow).setRotation(180);
        } else {
            holder.getView(R.id.iv_arrow).setRotation(0);
        }

        holder.setText(R.id.tv_i_id, multiProduct.iId);
        holder.setText(R.id.tv_name, multiProduct.name);
        final MEditText qtyEdit = (MEditText) holder.getView(R.id.ed_qty_group);

        if (printTextChangedListener != null) {
            qtyEdit.setTag(groupItem);
            qtyEdit.setOnTextChangedListener(printTextChangedListener);
        }

        if (holder.getBindingAdapterPosition() == getData().size() - 1) {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            qtyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        String selectedQty = multiProduct.checkedQty;
        // checkedQty is a string: when it parses to 0 the field is empty; otherwise the raw string
        // is shown with the cursor at its end.
        qtyEdit.setText(StringUtil.toInt(multiProduct.checkedQty) == 0 ? "" : selectedQty);
        if (StringUtil.toInt(multiProduct.checkedQty) > 0) {
            qtyEdit.setSelection(selectedQty.length());
        }

        holder.addOnClickListener(R.id.layout_content);
        holder.addOnClickListener(R.id.btn_del);
        holder.addOnClickListener(R.id.btn_add);

        boolean isShowSalePrice = UserConfigManager.getIsShowSalePrice();
        // Prices count as uniform when min and max parse to the same float, so "10" and "10.0"
        // give one unit price rather than a min-max range.
        boolean isUniformPrice = StringUtil.toFloat(multiProduct.maxPrice) == StringUtil.toFloat(multiProduct.minPrice);
        // Stays masked as *** whenever the user config hides sale prices, in both the uniform and
        // the ranged case.
        String priceText = "***";
        if (isUniformPrice) {
            if (isShowSalePrice) {
                priceText = StringEEKt.formatNumberPrice4Set(multiProduct.price);
            }
        } else {
            if (isShowSalePrice) {
                priceText = StringEEKt.formatNumberPrice4Set(multiProduct.minPrice) + "-" + StringEEKt.formatNumberPrice4Set(multiProduct.maxPrice);

            }
        }
        // The total is the sum of price times qty over the group's skus, computed on strings with
        // NumberUtils; for example 12.5 x 2 plus 10 x 3 gives 55. Starting from "0" makes an empty
        // sku list total 0.
        StringBuilder totalPrice = new StringBuilder("0");
        for (OrderDetailModel.OrderSkuItem item : multiProduct.skus) {
            totalPrice = new StringBuilder(NumberUtils.add(totalPrice.toString(), NumberUtils.mul(StringEEKt.formatNumberPrice4Set(item.price, false), item.qty + "")));
        }
        // The total is masked the same way as the unit price when sale prices are hidden.
        holder.setText(R.id.tv_price, "单价：" + priceText + "    总价：" + (isShowSalePrice ? StringEKt.formatNumberPrice(totalPrice.toString(), true, 2) : "***"));


    }

    private void bindChildData(BaseViewHolder holder, ChildItem childItem) {
        final OrderDetailModel.OrderSkuItem orderTagsSku = (OrderDetailModel.OrderSkuItem) childItem.getData();
        // The variant label carries the order quantity in brackets, and only that bracketed part
        // is colored: one color for a negative quantity, another otherwise.
        holder.setText(R.id.tv_type, orderTagsSku.propertiesValue + "(" + orderTagsSku.qty + ")");
        if (orderTagsSku.qty < 0) {
            StringUtil.setSignedTxtSpan((TextView) holder.getView(R.id.tv_type), 0, Color.parseColor("#F95757"), 0, "(" + orderTagsSku.qty + ")");
        } else {
            StringUtil.setSignedTxtSpan((TextView) holder.getView(R.id.tv_type), 0, Color.parseColor("#7C8598"), 0, "(" + orderTagsSku.qty + ")");
        }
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
        // Only the bottom child skips the underline separator.
        if (childItem.isBottom) {
            holder.setBackgroundColor(R.id.layout_child, Color.parseColor("#ffffff"));
        } else {
            holder.setBackgroundRes(R.id.layout_child, R.drawable.layer_underline_gray_2);
        }
        // Negative quantities are shown without the minus sign, so "-3" displays as "3"; the != 0
        // test below also places the cursor for such negative values.
        String selectedQty = orderTagsSku.checkedQty.replace("-", "");
        // Clears the filter left by a previously bound row before setText, so the old row's limit
        // cannot cut or reject this row's value.
        qtyEdit.setFilters(new InputFilter[0]);
        qtyEdit.setText(StringUtil.toInt(orderTagsSku.checkedQty) == 0 ? "" : selectedQty);
        if (StringUtil.toInt(orderTagsSku.checkedQty) != 0) {
            qtyEdit.setSelection(selectedQty.length());
        }

        holder.addOnClickListener(R.id.sub_check);
        holder.setTag(R.id.sub_check, childItem);
        holder.addOnClickListener(R.id.btn_del_item);
        holder.addOnClickListener(R.id.btn_add_item);

        // The filter is installed after the text is set and limits later edits to the absolute
        // order quantity, so an order line of -5 allows up to 5; input that goes over shows a
        // toast.
        qtyEdit.setFilters(new InputFilter[]{
                new MaxQtyFilter(qtyEdit, Math.abs(orderTagsSku.qty), "", new MaxQtyFilter.OnOverQtyLister() {
                    @Override
                    public void onSuccess(Object lineSelf, boolean isSuccess) {

                    }

                    @Override
                    public void onOver(Object lineSelf, EditText self) {
                        ToastUtil.getInstance().showToast("打印数量，不能超过订单商品数量");
                    }
                }
                )
        });
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void setParentTextChangeListener(MEditText.OnTextChangedListener textChangedListener) {
        this.printTextChangedListener = textChangedListener;
    }
}
