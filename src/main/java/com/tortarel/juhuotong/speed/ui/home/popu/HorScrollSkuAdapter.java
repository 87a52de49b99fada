/*
 * Renders one SKU cell in a horizontally scrolled size row. It picks a stock figure based on the
 * display mode and a stock-type label, colours that figure by whether it is above zero, and fades
 * cells that have no SKU id. Depending on the mode, the cell shows the quantity or a check mark.
 * convert reads the two fields set by setCrossShowEnum on every bind, so that setter should run
 * before the list is bound or refreshed.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.graphics.Color;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

class HorScrollSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    /**
     * Label that selects which stock field convert shows outside transfer mode. An empty or
     * unknown label falls through to stockQty.
     */
    private String showStockType = "";
    /**
     * Starts in plain warehouse-stock mode. In this mode the quantity is visible, the check mark
     * is hidden and no click is registered.
     */
    private CrossSkusBaseView.CrossShowEnum mCrossShowEnum = CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK;

    public HorScrollSkuAdapter() {
        super(R.layout.item_sku_cross_hor);
    }


    public void setCrossShowEnum(CrossSkusBaseView.CrossShowEnum crossShowEnum,String showStockType) {
        this.showStockType = showStockType;
        this.mCrossShowEnum = crossShowEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        String stockString = "";
        // Transfer-stock mode ignores showStockType completely and always shows usableQty.
        if (mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_WMS_DIAOBO_STOCK) {
            stockString = item.usableQty;
        } else {
            // Switching on a null String throws NullPointerException, so null is turned into empty
            // first. Empty then reaches the default branch.
            if (showStockType == null) showStockType = "";
            // Each of the three literal labels maps to its own field (qty, saleQty,
            // lockOrderable). Any other label uses stockQty.
            switch (showStockType) {
                case "\u5b9e\u9645\u5e93\u5b58":
                    stockString = item.qty;
                    break;
                case "\u53ef\u552e\u5e93\u5b58":
                    stockString = item.saleQty;
                    break;
                case "\u516c\u6709\u5e93\u5b58":
                    stockString = item.lockOrderable;
                    break;
                default:
                    stockString = item.stockQty;
                    break;
            }
        }
        // The colour depends on the numeric value from StringUtil.toInt. For example, a value read
        // as 12 is above zero and gets the darker colour, while 0 gets the lighter one.
        helper.setTextColor(R.id.tv_qty_size, Color.parseColor(StringUtil.toInt(stockString) > 0 ? "#262A2E" : "#A7B4CC"));
        // A cell with an empty skuId shows "-" in place of the number and is faded to 0.3 alpha on
        // the next line. Its colour is still computed from stockString.
        helper.setText(R.id.tv_qty_size, StringUtil.isEmpty(item.skuId) ? "-" : stockString);
        helper.setAlpha(R.id.layout_size, StringUtil.isEmpty(item.skuId) ? 0.3f : 1.0f);
        // The quantity and the check mark are visible in different modes. In the choose mode only
        // the check mark shows.
        helper.setVisible(R.id.tv_qty_size, mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_WMS_STOCK || mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_WMS_DIAOBO_STOCK);
        helper.setVisible(R.id.iv_sku_check, mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_CHOOSE_SKU);
        if (mCrossShowEnum == CrossSkusBaseView.CrossShowEnum.SHOW_CHOOSE_SKU) {
            // layout_size is registered as a child click only in choose mode, so the adapter's
            // child-click callback fires for it only then.
            helper.addOnClickListener(R.id.layout_size);
        }
        // The selected state is applied in every mode, so the check-mark drawable always follows
        // item.isSelected, even while the mark is hidden.
        helper.getView(R.id.iv_sku_check).setSelected(item.isSelected);
    }
}
