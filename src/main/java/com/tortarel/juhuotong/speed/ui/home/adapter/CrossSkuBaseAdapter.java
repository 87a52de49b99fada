/*
 * Binds one SkuCheckModel to each cell of a SKU quantity grid and picks what the cell shows from
 * the current CrossShowEnum mode. The cell can show the checked quantity coloured by sign and
 * stock, an order or unsent quantity, a stock figure picked by stock type, or a selection
 * checkbox. Callers set the mode, stock type, cell width, divider visibility and checkbox image
 * through setters. convert reads these fields on every bind, so a change reaches only cells bound
 * afterwards. Cells with an empty skuId are placeholders and are drawn faded.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.CrossSkusBaseView.CrossShowEnum;

import java.util.ArrayList;

public class CrossSkuBaseAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    private SkuCheckModel checkedSku;
    /**
     * The default mode means an adapter that never gets setCrossShowEnum shows checked quantities.
     */
    private CrossShowEnum mCrossShowEnum = CrossShowEnum.SHOW_CHECKED_QTY;
    private String showStockType = "";
    private boolean showLine;
    /**
     * -1 is a sentinel meaning the layout's own checkbox image is kept.
     */
    private int checkResId = -1;
    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so cells fill their parent until setItemWidth
     * gives a pixel width.
     */
    private int itemWidth = -1;

    public CrossSkuBaseAdapter() {
        super(R.layout.item_sku_cross_billing_page);
    }

    public CrossSkuBaseAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setCheckedSku(SkuCheckModel checkedSku) {
        this.checkedSku = checkedSku;
    }

    public void setCrossShowEnum(CrossShowEnum crossShowEnum) {
        this.mCrossShowEnum = crossShowEnum;
    }


    public void setCrossShowEnum(CrossShowEnum crossShowEnum, String showStockType) {
        // A null stock type is turned into "" because convert switches on it, and a switch on a
        // null String throws NullPointerException.
        if (showStockType == null) {
            showStockType = "";
        }
        this.showStockType = showStockType;
        this.mCrossShowEnum = crossShowEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // The layout may lack layout_size, so the width is applied only when the view exists.
        View layoutSize = helper.getView(R.id.layout_size);
        if (layoutSize != null) {
            layoutSize.getLayoutParams().width = itemWidth;
            layoutSize.invalidate();
        }
        TextView editText = helper.getView(R.id.ed_qty_cross);
        if (mCrossShowEnum == CrossShowEnum.SHOW_CHECKED_QTY) {
            helper.setText(R.id.ed_qty_cross, item.getCheckQtyStr());
            // A negative quantity is detected by any minus sign in the string, so "-2" takes the
            // negative colour and "2" goes on to the stock check.
            if (item.getCheckQtyStr().contains("-")) {
                helper.setTextColor(R.id.ed_qty_cross, Color.parseColor("#F95757"));//负数红色
            } else {
                boolean hasStock = hasEnoughStock(item);
                helper.setTextColor(R.id.ed_qty_cross, hasStock ? Color.parseColor("#262A2E") : Color.parseColor(BillingSkusDialog.unEnoughStockTextColor));//普通黑色,缺货红色
            }
        } else if (mCrossShowEnum == CrossShowEnum.SHOW_ORDER_QTY || mCrossShowEnum == CrossShowEnum.SHOW_ORDER_UNSENT_QTY) {
            String qtyStr = item.qty;
            if (mCrossShowEnum == CrossShowEnum.SHOW_ORDER_UNSENT_QTY) {
                qtyStr = item.waitQty;
            }
            // Placeholder cells without a skuId get empty text instead of a quantity.
            helper.setText(R.id.ed_qty_cross, StringUtil.isNotEmpty(item.skuId) ? qtyStr : "");
            // Rows are striped by the parity of item.sort: sort 4 gives "#ffffff" and sort 5 gives
            // "#f9f9f9".
            helper.setBackgroundColor(R.id.layout_size, Color.parseColor(item.sort % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        } else if (mCrossShowEnum == CrossShowEnum.SHOW_WMS_STOCK) { //按库存类型展示库存
            helper.setVisible(R.id.view_fill, StringUtil.isEmpty(item.skuId));
            String qtyStr;
            // Any label not matched here, including the default "", falls through to stockQty.
            switch (showStockType) {
                case "可售库存":
                    qtyStr = item.saleQty;
                    break;
                case "公有库存":
                    qtyStr = item.lockOrderable;
                    break;
                case "实际库存":
                    qtyStr = item.qty;
                    break;
                default:
                    qtyStr = item.stockQty;
                    break;
            }
            // Negative or zero stock is clamped to 0 and drawn in the muted colour, so "-3" and
            // "0" look the same.
            int count = Math.max(StringUtil.toInt(qtyStr), 0);
            helper.setTextColor(R.id.ed_qty_cross, count > 0 ? Color.parseColor("#262A2E") : Color.parseColor("#A7B4CC"));
            // In this mode a placeholder cell shows "0", while the two stock modes below show "-".
            helper.setText(R.id.ed_qty_cross, !StringUtil.isEmpty(item.skuId) ? qtyStr : "0");
            // Stock cells are display-only, so the quantity view cannot be focused or clicked for
            // editing.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            helper.setVisible(R.id.line1, showLine);
            helper.setVisible(R.id.line, showLine);
        } else if (mCrossShowEnum == CrossShowEnum.SHOW_WMS_DIAOBO_STOCK) {
            // The colour follows qty while the text shows usableQty, so qty "0" with usableQty "5"
            // shows "5" in the muted colour.
            int count = Math.max(StringUtil.toInt(item.qty), 0);
            helper.setTextColor(R.id.ed_qty_cross, count > 0 ? Color.parseColor("#262A2E") : Color.parseColor("#A7B4CC"));
            helper.setText(R.id.ed_qty_cross, !StringUtil.isEmpty(item.skuId) ? item.usableQty : "-");
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            helper.setVisible(R.id.line1, showLine);
            helper.setVisible(R.id.line, showLine);
        } else if (mCrossShowEnum == CrossShowEnum.SHOW_STOCK) {
            int count = Math.max(StringUtil.toInt(item.qty), 0);
            helper.setTextColor(R.id.ed_qty_cross, count > 0 ? Color.parseColor("#262A2E") : Color.parseColor("#A7B4CC"));
            helper.setText(R.id.ed_qty_cross, !StringUtil.isEmpty(item.skuId) ? item.qty : "-");
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setClickable(false);
            helper.setVisible(R.id.line1, showLine);
            helper.setVisible(R.id.line, showLine);
        } else {
            // This mode replaces the quantity text with a checkbox icon whose selected state
            // mirrors item.isSelected.
            helper.setVisible(R.id.line1, true);
            helper.setVisible(R.id.line, true);
            helper.setVisible(R.id.ed_qty_cross, false);
            helper.setVisible(R.id.iv_sku_check, true);
            helper.getView(R.id.iv_sku_check).setSelected(item.isSelected);
            helper.setVisible(R.id.view_fill, StringUtil.isEmpty(item.skuId));

            ImageView ivSkuCheck = helper.getView(R.id.iv_sku_check);
            // The image is replaced only after setCheckResId gave a real resource id.
            if (checkResId != -1) {
                ivSkuCheck.setImageResource(checkResId);
            }

        }

        // This runs after every mode branch, so placeholder cells are dimmed to 0.2 alpha in all
        // modes.
        editText.setAlpha(StringUtil.isEmpty(item.skuId) ? 0.2f : 1f);
    }

    public boolean hasEnoughStock(SkuCheckModel outerSkuModel) {
        // True when stock is at least the checked quantity, or the checked quantity equals "0":
        // stock "5" with check "3" passes, stock "2" with check "3" fails, and check "0" always
        // passes.
        return (NumberUtils.compareTo(outerSkuModel.getStockQty(), outerSkuModel.getCheckQtyStr()) >= 0) || NumberUtils.compareTo("0", outerSkuModel.getCheckQtyStr()) == 0;
    }

    /**
     * The field is protected, so subclasses can read the list passed to setCacheColorSkusModels.
     */
    protected ArrayList<ColorSkusModel> cacheColorSkusModels;

    public void setCacheColorSkusModels(ArrayList<ColorSkusModel> colorSkusModels) {
        this.cacheColorSkusModels = colorSkusModels;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setCheckResId(int checkResId) {
        this.checkResId = checkResId;
    }


    public void setItemWidth(int width) {
        this.itemWidth = width;
    }
}
