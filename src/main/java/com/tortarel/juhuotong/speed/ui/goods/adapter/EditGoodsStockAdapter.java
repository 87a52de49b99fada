/*
 * Lists sku stock quantities for one chosen warehouse and writes edits back into each SkuModel.
 * convert shows the quantity stored under the warehouse's wmsCoId, or 0, and locks the field when
 * stock-edit permission is missing or packActivated is 0. Shared listeners record the field in
 * focus in mCurFocusEdit, and the text watcher writes only from that focused field to its tagged
 * sku's qty and qtyMap. Set the warehouse, permission and pack flag before binding, since convert
 * reads them.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;

/**
 * 描述: 商品规格编辑库存adapter(按仓库记录规格库存)
 */

public class EditGoodsStockAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    /**
     * Its wmsCoId keys both the shown quantity and the entry written on edits; while null, every
     * row shows 0 and edits update only qty.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    private boolean hasUpdateStockPersmision;
    /**
     * Starts at -1, and only 0 locks the field, so any other value leaves editing to the
     * permission flag.
     */
    private int packActivated = -1;

    public EditGoodsStockAdapter() {
        super(R.layout.item_edit_goods_stock);
    }

    public void setmSelectWareHouseEntity(WareHouseEntity mSelectWareHouseEntity) {
        this.mSelectWareHouseEntity = mSelectWareHouseEntity;
    }

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision) {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    @Override
    protected void convert(BaseViewHolder holder, SkuModel data) {
        holder.setText(R.id.tv_spec, data.propertiesValue);
        EditText ed_stock = holder.getView(R.id.ed_stock);
        // A null tag means a new view; listeners are added once so a recycled EditText never gets
        // a second watcher. The tag is then set to the bound sku, which the watcher writes back
        // to, before the stock is shown.
        if (ed_stock.getTag() == null) {
            ed_stock.addTextChangedListener(watcher);
            ed_stock.setOnFocusChangeListener(onFocusChangeListener);
            ed_stock.setOnTouchListener(onTouchListener);
        }
        ed_stock.setTag(data);
        // Falls back to 0 when no warehouse is set, the sku has no qtyMap, or the map lacks this
        // warehouse's key; e.g. qtyMap {W1:5} with warehouse W2 shows 0.
        holder.setText(R.id.ed_stock,
                (mSelectWareHouseEntity != null && data.qtyMap != null) ?
                data.qtyMap.containsKey(mSelectWareHouseEntity.wmsCoId) ?
                        data.qtyMap.get(mSelectWareHouseEntity.wmsCoId) : "0" : "0");
        // Locked fields cannot take focus, so the watcher never writes from them; a tap shows a
        // toast saying whether missing permission or the fine stock setting blocks the edit.
        if (!hasUpdateStockPersmision || packActivated == 0) {//规格库存修改权限
            ed_stock.setFocusable(false);
            ed_stock.setFocusableInTouchMode(false);
            ed_stock.setAlpha(0.4f);
            ed_stock.setCursorVisible(false);
            ed_stock.setOnClickListener(view -> {
                if (!hasUpdateStockPersmision)
                    ((BaseActivity) mContext).showToast("您没有权限修改库存，请联系管理员开通");
                else
                    ((BaseActivity) mContext).showToast("开启精细化库存，不能修改库存");
            });
        } else {
            // Each setting is reset explicitly because a recycled view may come from a locked row.
            ed_stock.setFocusable(true);
            ed_stock.setFocusableInTouchMode(true);
            ed_stock.setAlpha(1f);
            ed_stock.setCursorVisible(true);
            ed_stock.setOnClickListener(null);

        }
    }

    /**
     * Shared by all rows; set on touch-down or focus gain and read by the delayed selection and
     * the watcher.
     */
    private EditText mCurFocusEdit;//正在编辑的edittext

    //ed_stock 按下时延迟全选内容
    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a touch on an unfocused field schedules the select-all, which runs 100 ms
            // later.
            if (!v.isFocused() && event.getAction() == MotionEvent.ACTION_DOWN) {
                mCurFocusEdit = (EditText) v;
                mCurFocusEdit.postDelayed(runnable, 100);
            }
            // Returning false leaves the touch to the EditText so it still takes focus as usual.
            return false;
        }
    };
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Selects from 0 to the text length; e.g. text 12.5 selects 4 characters.
            if (mCurFocusEdit != null)
                mCurFocusEdit.setSelection(0, mCurFocusEdit.getText().toString().length());
        }
    };

    //获取焦点时全选内容
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mCurFocusEdit = (EditText) v;
                mCurFocusEdit.setSelection(0, mCurFocusEdit.getText().toString().length());
            }
        }
    };

    //qty 输入框
    private final FloatTextWatcher watcher = new FloatTextWatcher(6, 2) {

        // The focus check matters because setText during convert also fires this watcher; without
        // it, binding would copy shown text into whatever sku mCurFocusEdit is tagged with.
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (mCurFocusEdit != null && mCurFocusEdit.isFocused()) {
                String qty = mCurFocusEdit.getText().toString();
                SkuModel skuModel = (SkuModel) mCurFocusEdit.getTag();
                // qty always takes the latest text, while qtyMap is created on the first edit and
                // keyed by the current warehouse.
                skuModel.qty = qty;
                if (mSelectWareHouseEntity != null) {
                    if (skuModel.qtyMap == null)
                        skuModel.qtyMap = new HashMap<>();
                    skuModel.qtyMap.put(mSelectWareHouseEntity.wmsCoId, qty);
                }
            }
        }
    };
}
