/*
 * Edits sale price, cost price and stock per SKU in place. The inner ViewHolder caches its fields,
 * enables them by main-account status when created, and registers itself as their text listener.
 * bindView tags each field with the row's SkuModel, fills the texts, rounds the last row's corners
 * and locks or unlocks the stock field from the permission and fine-stock flags. onTextChanged
 * writes focused edits back into the tagged model. The flags are read at bind time, so they must
 * be set before rows bind.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.juhuotong.speed.R;

public class GoodsSkuAdaper extends BaseQuickAdapter<SkuModel, GoodsSkuAdaper.ViewHolder> {

    /**
     * Read on every bind and again at click time, so setting it before binding decides whether
     * stock is editable.
     */
    private boolean hasUpdateStockPersmision;

    /**
     * Being an inner class, the holder reads the adapter's isMainAccount, flags and context
     * directly.
     */
    public class ViewHolder extends BaseViewHolder implements MEditText.OnTextChangedListener {
        public TextView tvSpecItem;//属性值
        public MEditText edSalePriceItem;//销售价
        public MEditText edCostPriceItem;//成本价
        public MEditText edStockItem;//库存
        public View contentLayout;//内容区域

        public ViewHolder(View itemView) {
            super(itemView);
            tvSpecItem = itemView.findViewById(R.id.tv_spec_item);
            edSalePriceItem = itemView.findViewById(R.id.ed_sale_price_item);
            edCostPriceItem = itemView.findViewById(R.id.ed_cost_price_item);
            edStockItem = itemView.findViewById(R.id.ed_stock_item);
            // Enabled state is fixed once per holder from isMainAccount, which the adapter
            // constructor sets before any holder is created.
            edSalePriceItem.setEnabled(isMainAccount);
            edCostPriceItem.setEnabled(isMainAccount);
            edStockItem.setEnabled(isMainAccount);

            contentLayout = itemView.findViewById(R.id.layout_content_item);
            edSalePriceItem.setOnTextChangedListener(this);
            edCostPriceItem.setOnTextChangedListener(this);
            edStockItem.setOnTextChangedListener(this);
            // Cost visibility is read once per holder, so a config change reaches only holders
            // created afterwards.
            edCostPriceItem.setVisibility(UserConfigManager.getIsShowCostPrice() ? View.VISIBLE : View.GONE);
        }

        public void bindView(SkuModel bean) {
            tvSpecItem.setText(bean.propertiesValue);//属性值
            // The tags must be reset on every bind, because onTextChanged uses them to find which
            // model a recycled row now belongs to; they are set before the texts, which the
            // listener of a focused field sees.
            edSalePriceItem.setTag(bean);
            edCostPriceItem.setTag(bean);
            edStockItem.setTag(bean);
            edSalePriceItem.setText(bean.price);
            edCostPriceItem.setText(bean.costPrice);
            edStockItem.setText(bean.qty);
            // Headers are subtracted so the check matches the last data item; for example with 2
            // headers and 5 SKUs, adapter position 6 gives 4, which is the last index, so that row
            // gets rounded corners.
            if ((getAdapterPosition() - getHeaderLayoutCount()) == getData().size() - 1)
                //最后一项 背景R角处理
                ViewUtil.setRadius(mContext, contentLayout, Color.parseColor("#ffffff"), 0, 8, 0, 8);
            else
                contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            // 精细库存进入页面判断 编辑权限和精细库存是否启用
            if (hasUpdateStockPersmision && packActivated != 0) {
                // packActivated -1, its default, also counts as not 0; for example permission plus
                // -1 or 1 unlocks the field, while 0 locks it.
                edStockItem.setFocusable(true);
                edStockItem.setFocusableInTouchMode(true);
                edStockItem.setAlpha(1.0f);
                edStockItem.setCursorVisible(true);
                // Clears a toast listener that a recycled holder may still carry from an earlier
                // locked bind.
                edStockItem.setOnClickListener(null);

            } else {
                // The field is made non-focusable rather than disabled, so taps still reach the
                // click listener below; the toast only shows if the field is enabled for a main
                // account.
                edStockItem.setFocusable(false);
                edStockItem.setFocusableInTouchMode(false);
                edStockItem.setAlpha(0.4f);
                edStockItem.setCursorVisible(false);
                edStockItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at tap time; without permission the toast names the
                        // permission, otherwise it names fine stock.
                        if (!hasUpdateStockPersmision) {
                            ((BaseActivity) context).showToast("您没有权限修改库存");
                        } else {
                            ((BaseActivity) context).showToast("精细库存不能保存");
                        }

                    }
                });
            }
        }

        @Override
        public void onTextChanged(EditText editText, String str, String beforeStr) {
            // Only a focused field writes, so texts set by bindView on unfocused fields do not
            // reach any model.
            if (editText.isFocused()) {
                int viewId = editText.getId();
                SkuModel bean = (SkuModel) editText.getTag();
                // The field id picks the model property, so all three fields can share this one
                // listener.
                if (viewId == R.id.ed_sale_price_item) {
                    bean.price = editText.getText().toString();//销售价
                } else if (viewId == R.id.ed_cost_price_item) {
                    bean.costPrice = editText.getText().toString();//成本价
                } else if (viewId == R.id.ed_stock_item) {
                    bean.qty = editText.getText().toString();//库存
                }
            }
        }
    }

    // 精细库存开关
    private int packActivated = -1;
    /**
     * Read once in the constructor, so it does not follow later changes to the account.
     */
    private boolean isMainAccount;

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    Context context;

    public GoodsSkuAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
        isMainAccount = UserInfoManager.getIsMainWarehouseAccount();
    }

    @Override
    protected void convert(ViewHolder helper, SkuModel item) {
        // All binding is delegated to the holder, which uses adapter state at the time of the
        // bind.
        helper.bindView(item);
    }

    /**
     * Rows already bound keep their stock lock until the adapter rebinds them.
     */
    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision) {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

}
