/*
 * Binds SkuCheckModel rows with code, supplier, stock and a rounded image. Each row shows a
 * checkbox in multi-select mode or a radio button otherwise, and both reflect item.isSelected.
 * Selection state lives in the models, and taps on either control reach callers as child clicks.
 * lastSelectIndex is only stored and returned here, for callers that track single selection.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class GoodsAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    //单选
    public static final int SINGLESELECT = 0;
    //多选
    public static final int MULTISELECT = 1;
    /**
     * Starts as MULTISELECT; any value other than MULTISELECT is bound as single-select.
     */
    public int mSelectType = 1;
    /**
     * -1 means no row is recorded; binding never reads this value.
     */
    private int lastSelectIndex = -1;

    public GoodsAdapter() {
        super(R.layout.item_goods);
    }

    /**
     * Rows already on screen keep the old control until the adapter rebinds them.
     */
    public void setSelectType(int typeSelect) {
        mSelectType = typeSelect;
    }

    public void setLastSelect(int pos) {
        lastSelectIndex = pos;
    }

    public int getLastSelectIndex() {
        return lastSelectIndex;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.tv_i_id, item.iId);
        // Null is replaced in the model itself, so the label reads "供应商：" rather than "供应商：null".
        if (item.supplierName == null)
            item.supplierName = "";
        helper.setText(R.id.tv_supplier, "供应商：" + item.supplierName);
        helper.setText(R.id.tv_stock, "库存：" + item.qty);
        CheckBox checkBox = helper.getView(R.id.check);
        RadioButton radioButton = helper.getView(R.id.radio_check);
        // In single mode the checkbox is INVISIBLE rather than GONE, so it still keeps its space
        // in the layout.
        if (mSelectType == MULTISELECT) {
            checkBox.setVisibility(View.VISIBLE);
            radioButton.setVisibility(View.GONE);
            checkBox.setChecked(item.isSelected);
        } else {
            checkBox.setVisibility(View.INVISIBLE);
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setChecked(item.isSelected);
        }
        ViewUtil.setLeftBtnImg(checkBox, 18);
        //加载图片

        ImageView imageView = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, imageView, 5);
        // Both controls are registered in every mode; only the visible one can receive taps.
        helper.addOnClickListener(R.id.check);
        helper.addOnClickListener(R.id.radio_check);
    }
}
