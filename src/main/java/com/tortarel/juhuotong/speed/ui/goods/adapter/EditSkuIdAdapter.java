/*
 * Shows one row per SKU with an editable SKU id and writes each edit back into that row's
 * SkuModel. A single focus listener is shared by all rows: it records the field that last gained
 * or lost focus in skuIdEdit and attaches one shared text watcher while that field is focused. The
 * watcher copies the trimmed text into the model held in the field's tag, but only when the
 * recycler's focused view is that recorded field.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.juhuotong.speed.R;

public class EditSkuIdAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    /**
     * Set by the focus listener on both focus gain and loss; the watcher compares against it so
     * that only the recorded field's text reaches a model.
     */
    EditText skuIdEdit;

    public EditSkuIdAdapter() {
        super(R.layout.item_edit_sku);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkuModel skuModel) {
        // The spec label appears only when the list holds more than one SKU; with a single SKU it
        // is hidden.
        holder.setVisible(R.id.tv_spec, getData().size() > 1);
        holder.setText(R.id.tv_spec, skuModel.propertiesValue);

        EditText ed_sku_id = holder.getView(R.id.ed_sku_id);
        // The tag is the only link from the shared focus listener and text watcher back to this
        // row's model, and it must be reset on every bind because views are recycled, before the
        // text, which the watcher of a focused field sees.
        ed_sku_id.setTag(skuModel);
        holder.setText(R.id.ed_sku_id, skuModel.skuId);
        // One listener instance is shared by all rows, and it finds the row only through the view
        // it receives.
        ed_sku_id.setOnFocusChangeListener(onFocusChangeListener);
        // Rows with an autoid, or copied from a purchase, are locked; the same condition drives
        // the 1 versus 0.6 alpha below.
        ed_sku_id.setEnabled(StringUtil.isEmpty(skuModel.autoid) && !skuModel.isCopyPurchaseSku);

        // Taps on the scan icon reach callers through the adapter's child click listener, not
        // through this class.
        holder.addOnClickListener(R.id.iv_scan);
        holder.setAlpha(R.id.layout_content, StringUtil.isEmpty(skuModel.autoid) && !skuModel.isCopyPurchaseSku ? 1f : 0.6f);
    }

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            skuIdEdit = (EditText) v;
            // The watcher is attached only while the field is focused, so text set during binding
            // of unfocused rows does not write to any model.
            if (hasFocus) {
                skuIdEdit.addTextChangedListener(textWatcher);
            } else {
                skuIdEdit.removeTextChangedListener(textWatcher);
            }
        }
    };

    FloatTextWatcher textWatcher = new FloatTextWatcher(64, 64) {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Text can change while the adapter is detached; in that case nothing is written.
            RecyclerView recyclerView = getRecyclerView();
            if (null == recyclerView)
                return;
            View view = recyclerView.findFocus();
            if (view == null)
                return;
            // Skips text changes from any view other than the recorded field, so a stray
            // attachment cannot write into the wrong model.
            if (view != skuIdEdit)
                return;
            SkuModel skuModel = (SkuModel) view.getTag();
            // Only the model is trimmed; for example " A01 " is stored as "A01", while the field
            // still shows the spaces.
            skuModel.skuId = s.toString().trim();
        }
    };


}
