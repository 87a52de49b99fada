/*
 * Binds SKU rows that each show a size or property label, an editable quantity and an editable
 * purchase price, both edited through a KeyBordView keypad instead of the soft keyboard. When a
 * field gains focus, its focus listener attaches the one shared text watcher, binds the keypad to
 * it and records it as curFocusEdit. When it loses focus, the watcher is detached. The watcher
 * writes each edit back into the SkuModel stored as the field's tag: to qty or cost_price
 * depending on the field id, and it notifies the quantity listener after quantity writes.
 * setKeyBordView must be called before any field can gain focus, because both focus listeners call
 * the keypad.
 */
package com.example.purchaselibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

public class SkusAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    private boolean mHasSize = true;
    private boolean mShowAllSkus = true;// 是否展示所有的SKU
    private KeyBordView mKeyBordView;
    private EditText curFocusEdit;
    OnQtyChangedListener onQtyChangedListener;//商品数量变更监听

    public SkusAdapter() {
        super(R.layout.item_purchase_skus);
    }

    public void setHasSize(boolean mHasSize) {
        this.mHasSize = mHasSize;
    }

    public void setShowAllSkus(boolean showAllSkus) {
        mShowAllSkus = showAllSkus;
    }

    public void setKeyBordView(KeyBordView mKeyBordView) {
        this.mKeyBordView = mKeyBordView;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {
        // The size is shown only when sizes exist and not every SKU is listed; e.g. mHasSize true
        // and mShowAllSkus false gives item.size, any other combination gives properties_value.
        helper.setText(R.id.tv_size, mHasSize && !mShowAllSkus ? item.size : item.properties_value);
        // The model is kept as the view's tag because the focus and watcher callbacks receive only
        // the view and must find the SKU to update from it.
        helper.setTag(R.id.tv_qty_color, item);
        helper.setText(R.id.tv_qty_color, item.qty + "");

        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.setTag(R.id.btn_minus, item);
        helper.setTag(R.id.btn_add, item);
        // A quantity that parses to zero dims the minus button to 30% opacity; the button still
        // stays clickable.
        helper.setAlpha(R.id.btn_minus, StringUtil.toInt(item.qty) == 0 ? 0.3f : 1);
        EditText tvQty = helper.getView(R.id.tv_qty_color);
        // Each recycled view gets its listeners only once; the listener objects are shared and
        // read the current model from the tag, so rebinding needs no new listener.
        if (tvQty.getOnFocusChangeListener() == null) {
            tvQty.setOnFocusChangeListener(mQtyFoucsChangeListener);
        }

        EditText tvSalePrice = helper.getView(R.id.tv_sale_price);
        if (tvSalePrice.getOnFocusChangeListener() == null) {
            tvSalePrice.setOnFocusChangeListener(mPriceFoucsChangeListener);
            // The soft keyboard is suppressed only on first bind, using the Activity found by
            // unwrapping the adapter's context.
            ViewUtil.forbidSoft(tvSalePrice, scanForActivity(mContext));
        }
        // The tag is reset on every bind because a recycled view may now show a different SKU.
        tvSalePrice.setTag(item);
        helper.setText(R.id.tv_sale_price, CurrencyUtil.getPurchasePriceFormat(item.cost_price));
        helper.setText(R.id.tv_sku_id, item.sku_id);
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is reached; returns null for a
     * null context or for one that is neither an Activity nor a wrapper.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) return null;
        else if (cont instanceof Activity) return (Activity) cont;
        else if (cont instanceof ContextWrapper) return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }


    /**
     * The price field enables "." on the keypad for decimals and selects its whole text, so the
     * first key typed replaces the old price.
     */
    View.OnFocusChangeListener mPriceFoucsChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText edit = (EditText) v;
            if (hasFocus) {
                edit.addTextChangedListener(mWatcher);
                curFocusEdit = edit;
                mKeyBordView.bindEdit(edit);
                mKeyBordView.setPointText(".");
                edit.setSelection(0, edit.getText().toString().length());
            } else {
                edit.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * The quantity field sets the keypad's point text to empty rather than ".", then moves the
     * cursor to the end, ignoring any failure.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText edit = (EditText) v;
            String strVal = edit.getText().toString();
            SkuModel skuModel = (SkuModel) edit.getTag();
            if (hasFocus) {
                edit.addTextChangedListener(mWatcher);
                curFocusEdit = edit;
                mKeyBordView.setPointText("");
                mKeyBordView.bindEdit(edit);
                try {
                    edit.setSelection(strVal.length());
                } catch (Exception e) {
                }
                // "0" or "-0" is cleared so the first digit replaces it; since the watcher is
                // already attached, that clearing stores "0" back into qty. Any other value is
                // selected in full instead.
                if (strVal.equals("0") || strVal.equals("-0")) {//选择并清空0
                    edit.setText("");
                } else {
                    try {
                        Selection.selectAll(edit.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On leaving the field, an empty or lone "-" text is put back to "0" only if the
                // model's qty is still zero; the watcher is removed after that.
                if ((strVal.equals("") || strVal.equals("-")) && StringUtil.toInt(skuModel.qty) == 0) {
                    edit.setText("0");
                }
                edit.removeTextChangedListener(mWatcher);
            }

        }
    };
    MWatcher mWatcher = new MWatcher();
    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    class MWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes only when the list's focused view is curFocusEdit, so text set on a field
            // that isn't focused, such as during a rebind, never reaches a model.
            View view = getRecyclerView().findFocus();
            if (view != null && curFocusEdit != null && curFocusEdit == view) {
                String val = s.toString();
                // An empty field is written as "0", so the model never holds an empty quantity or
                // price.
                if (StringUtil.isEmpty(val))
                    val = "0";
                SkuModel model = (SkuModel) curFocusEdit.getTag();
                if (model != null) {
                    if (curFocusEdit.getId() == R.id.tv_qty_color) {
                        // While text is fully selected (selection end past start), as right after
                        // focus, the quantity write and the listener call are skipped.
                        if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {//全选状态
                            return;
                        }
                        model.qty = val;
                        if (onQtyChangedListener != null) {
                            onQtyChangedListener.onQtyChanged();
                        }
                    } else {
                        // Any field other than the quantity, that is the price field, stores its
                        // raw text into cost_price.
                        model.cost_price = val;
                    }
                }
            }
        }
    }

    public void setOnQtyChangedListener(OnQtyChangedListener listener) {
        this.onQtyChangedListener = listener;
    }

    /**
     * Called after every quantity written from the field; it passes no values, so listeners must
     * re-read the models.
     */
    public interface OnQtyChangedListener {
        void onQtyChanged();
    }
}
