/*
 * Binds product rows whose selection control depends on a mode. Multi-select, the default, shows a
 * checkbox; single-select shows a radio button; NONE shows neither and enables swipe-to-delete.
 * Each row's selected state comes from its ProductModel's isSelected, and taps on the controls are
 * registered for the base adapter's click listener.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.juhuotong.speed.R;

public class ProductAdapter extends BaseQuickAdapter<ProductModel, BaseViewHolder> {
    public static final int SINGLESELECT = 0;
    public static final int MULTISELECT = 1;
    public static final int NONE = 2;
    public int mSelectType = MULTISELECT;
    /**
     * Index stored for the host through setLastSelect and getLastSelectIndex; -1 means none, and
     * this adapter never reads it while binding.
     */
    private int lastSelectIndex = -1;

    public ProductAdapter() {
        super(R.layout.item_goods2);
    }

    public void setSelectType(int type) {
        this.mSelectType = type;
    }

    public void setLastSelect(int i) {
        lastSelectIndex = i;
    }

    public int getLastSelectIndex() {
        return lastSelectIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel product) {
        helper.setText(R.id.tv_i_id, product.iId);
        if (product.supplierName == null)
            product.supplierName = "";
        helper.setText(R.id.tv_supplier, product.name);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.check);
        checkBox.setTag(product);
        RadioButton rCheck = (RadioButton) helper.getView(R.id.radio_check);
        if (mSelectType == MULTISELECT) {
            checkBox.setVisibility(View.VISIBLE);
            rCheck.setVisibility(View.GONE);
            checkBox.setChecked(product.isSelected);
        } else if (mSelectType == SINGLESELECT) {
            // INVISIBLE rather than GONE keeps the checkbox's space in single-select rows.
            checkBox.setVisibility(View.INVISIBLE);
            rCheck.setVisibility(View.VISIBLE);
            rCheck.setChecked(product.isSelected);
        } else if (mSelectType == NONE) {
            rCheck.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            helper.setVisible(R.id.view, true);
            // Only NONE mode enables swiping and the delete button click.
            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipe);
            swipeMenuLayout.setSwipeEnable(true);
            helper.addOnClickListener(R.id.btn_del);
        }

        ViewUtil.setLeftBtnImg(checkBox, 20);
        ImageView iv_goods = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(product.pic, iv_goods, 5, product.iId);
        // Both controls are registered in every mode, whether hidden or not.
        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.radio_check);
    }
}
