/*
 * Renders distributors with either a bound marker or a bind button, plus a selection icon shown in
 * edit mode. A batch mode held in mBindPurchaserEnum decides which rows may be selected. Rows the
 * current batch action cannot apply to are faded and their icon made unclickable. Taps on the
 * icon, the bound marker and the bind button go to the adapter's child-click listener.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.model.bean.BindPurchaserEnum;

public class BindPurchaseAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {

    private boolean isEditStatu; // 是否进入编辑模式
    private BindPurchaserEnum mBindPurchaserEnum = BindPurchaserEnum.NONE;

    public BindPurchaseAdapter() {
        super(R.layout.item_bind_purchase);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {
        helper.setText(R.id.tv_name, item.showNameStr());
        // The bound marker and the bind button are opposite, so exactly one of them shows per row.
        helper.setVisible(R.id.layout_binded, item.isBind);
        helper.setVisible(R.id.btn_bind, !item.isBind);
        helper.setVisible(R.id.view_margin, !isEditStatu);
        helper.setVisible(R.id.iv_statu, isEditStatu);

        helper.addOnClickListener(R.id.iv_statu);
        helper.addOnClickListener(R.id.layout_binded);
        helper.addOnClickListener(R.id.btn_bind);

        // The selection look comes from the model's isSelected, which callers must keep up to
        // date.
        helper.getView(R.id.iv_statu).setSelected(item.isSelected);
        // A row is always enabled under NONE, under LOTS_BIND only when it is not bound, and under
        // LOTS_CANCEL_BIND only when it is bound. Example: in LOTS_CANCEL_BIND an unbound row
        // gives false, so it drops to 0.2 alpha and its icon ignores taps.
        boolean isEnable = (mBindPurchaserEnum == BindPurchaserEnum.LOTS_BIND && !item.isBind)
                || (mBindPurchaserEnum == BindPurchaserEnum.LOTS_CANCEL_BIND && item.isBind)
                || mBindPurchaserEnum == BindPurchaserEnum.NONE;
        helper.setAlpha(R.id.layout_content, isEnable ? 1.0f : 0.2f);
        helper.getView(R.id.iv_statu).setClickable(isEnable);
    }

    /**
     * Unlike the batch-mode setter, this does not refresh rows; the caller must notify the
     * adapter.
     */
    public void setEditStatu(boolean isEditStatu) {
        this.isEditStatu = isEditStatu;
    }

    public boolean getIsEditStatu() {
        return isEditStatu;
    }

    /**
     * Refreshes every row because the enabled state of all rows depends on the mode.
     */
    public void setmBindPurchaserEnum(BindPurchaserEnum mBindPurchaserEnum) {
        this.mBindPurchaserEnum = mBindPurchaserEnum;
        notifyDataSetChanged();
    }

    public BindPurchaserEnum getmBindPurchaserEnum() {
        return mBindPurchaserEnum;
    }
}
