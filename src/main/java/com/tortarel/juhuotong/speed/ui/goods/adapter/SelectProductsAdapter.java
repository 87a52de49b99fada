/*
 * Binds each product as one checkbox labelled with its iId and checked from isSelected.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.CheckBox;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;

public class SelectProductsAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {

    public SelectProductsAdapter() {
        super(R.layout.item_select_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel productModel) {

        helper.setText(R.id.check_product, productModel.iId);

        CheckBox checkBox = (CheckBox) helper.getView(R.id.check_product);
        checkBox.setChecked(productModel.isSelected);
        // The model is kept as the checkbox tag so a change handler can find the product behind
        // the checkbox.
        checkBox.setTag(productModel);

    }

}
