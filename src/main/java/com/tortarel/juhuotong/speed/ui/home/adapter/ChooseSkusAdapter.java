/*
 * Binds a two-level list: type 0 rows show a product header with code, name, image and price or
 * price range, and every other row shows one SKU with stock, price, add and remove buttons and an
 * editable checked quantity. The quantity field gets a shared input filter that applies sign rules
 * by bill type and a digit cap. It also gets a focus listener that attaches the one shared text
 * watcher only while that field has focus. The watcher parses the text back into the row's
 * SkuCheckModel and reports it through the commit listener, and the bill type from setBillType
 * drives the filter and the button dimming.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

/**
 * 选择单品
 */
public class ChooseSkusAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * The quantity field that last gained focus; the watcher acts only when this is the view
     * currently focused in the recycler, so text set on other rows during binding is not written
     * to a model.
     */
    private EditText curFocusEdit;
    /**
     * Defaults to SALE. The filter reads it on every keystroke, so a change applies at once there,
     * while button alpha changes only when rows are bound again.
     */
    private BillType mBillType = BillType.SALE;

    public ChooseSkusAdapter() {
        super(null);
        // Type 0 is the product header and type 1 the SKU row; convert treats any type other than
        // 0 as a SKU row.
        addItemType(0, R.layout.item_choose_skus_group);
        addItemType(1, R.layout.item_choose_skus_child);
    }

    public void setBillType(BillType billType) {
        this.mBillType = billType;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                // The spacer above a header is hidden only at position 0, so products are
                // separated but the list starts without a gap.
                helper.setVisible(R.id.view_room, helper.getAbsoluteAdapterPosition() != 0);
                ProductModel model = (ProductModel) item.getData();
                helper.setText(R.id.tv_i_id, model.iId);
                helper.setText(R.id.tv_name, model.name);
                ImageLoaderManager.loadRounderCornerImage(
                        mContext, model.pic,
                        helper.getView(R.id.iv_goods), 2);

                // Both prices go through StringUtil.toFloat, so strings that convert to the same
                // number show one value; otherwise the text is min, a dash, then max, e.g. "8-12".
                if (StringUtil.toFloat(model.maxPrice) == StringUtil.toFloat(model.minPrice)) {
                    helper.setText(R.id.tv_price, model.maxPrice);
                } else {
                    helper.setText(R.id.tv_price, model.minPrice + "-" + model.maxPrice);
                }

                break;
            default:
                SkuCheckModel skuCheckModel = (SkuCheckModel) item.getData();
                helper.setText(R.id.tv_spec, skuCheckModel.propertiesValue);
                helper.setText(R.id.tv_stock, skuCheckModel.getStockQty());
                helper.setText(R.id.tv_price, skuCheckModel.price);

                // Parity comes from the GroupItem's own position field, not the adapter position,
                // and colours the row and both buttons alike.
                setViewBgColor(helper, item.position, R.id.layout_child, R.id.view_del, R.id.view_add);
                helper.addOnClickListener(R.id.view_del);
                helper.addOnClickListener(R.id.view_add);
                // The adapter position is stored on both buttons so a click handler reading the
                // tag can find the row.
                helper.setTag(R.id.view_del, helper.getAdapterPosition());
                helper.setTag(R.id.view_add, helper.getAdapterPosition());
                helper.setAlpha(R.id.view_add, getBtnAlpha(skuCheckModel.checkedQty, true));
                helper.setAlpha(R.id.view_del, getBtnAlpha(skuCheckModel.checkedQty, false));

                // Tagged before setText, which the watcher of a focused field sees.
                helper.setTag(R.id.ed_check_qty, item);
                helper.setText(R.id.ed_check_qty, skuCheckModel.checkedQty + "");
                // Zero is shown grey and any other value dark; the watcher repeats this rule on
                // each edit.
                helper.setTextColor(R.id.ed_check_qty, Color.parseColor(skuCheckModel.checkedQty == 0 ? "#A7B4CC" : "#222222"));

                EditText edittext = helper.getView(R.id.ed_check_qty);
                // setRawInputType changes only the content type for the numeric keyboard and
                // leaves the filters set below in place.
                edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                edittext.setOnFocusChangeListener(mQtyFoucsChangeListener);
                // The shared one-element filter array is installed unless the field already
                // carries more than one filter.
                if (edittext.getFilters() == null || edittext.getFilters().length <= 1) {
                    edittext.setFilters(filters);
                }
                break;
        }
    }

    /**
     * In RETURN mode the add button is dimmed while the quantity is zero or more (0 gives 0.4, -2
     * gives 1); in SALE mode the remove button is dimmed at zero or below. Every other case,
     * including any other bill type, returns full opacity.
     */
    public float getBtnAlpha(int checkedQty, boolean isAdd) {
        if (isAdd && mBillType == BillType.RETURN && checkedQty >= 0) {
            return 0.4f;
        }
        if (!isAdd && mBillType == BillType.SALE && checkedQty <= 0) {
            return 0.4f;
        }
        return 1f;
    }

    /**
     * Returns false at the first SKU whose checked quantity is below its waitQty taken through
     * StringUtil.toInt, e.g. 3 against "5"; a null model or null skuList counts as all checked.
     */
    private boolean isGoodsAllSkuChecked(PoGoodsModel poGoodsModel) {
        if (poGoodsModel != null && poGoodsModel.skuList != null) {
            for (SkuCheckModel sku : poGoodsModel.skuList) {
                if (sku.checkedQty < StringUtil.toInt(sku.waitQty)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * In RETURN mode a minus sign is put in front of any first character but a minus, and text
     * that already starts with "-" is passed through as typed. In SALE mode "-" is rejected. Once
     * more than six digits would result, input stops, so "-123456" accepts nothing more.
     */
    InputFilter filters[] = new InputFilter[]{new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sStr = source.toString(); // sStr——新输入的文本
            String dStr = dest.toString(); // dStr——文本框中原有的文本

            if (mBillType == BillType.RETURN) {
                boolean isDstartFirst = dStr.startsWith("-");
                if (isDstartFirst) {  //如果已经输入了负号，则不再输入
                    // The range dstart to dend is cut out before inserting, so overwriting a
                    // selection is counted by the text as it would read after the edit.
                    String rStr = dStr.substring(0, dstart) + sStr + dStr.substring(dend);
                    if (rStr.replace("-", "").length() > 6) {
                        return "";
                    }
                    return sStr;
                } else if (dstart == 0 && !sStr.startsWith("-")) {//在第一位输入输入任意值自动在第一位添加负号
                    // Returning here skips the later checks, so typing "5" into an empty field
                    // yields "-5".
                    return "-" + sStr;
                }
            }

            // RETURN mode reaches this point only when the typed text starts with "-" at position
            // 0, or is typed after position 0 in a field without a leading minus.
            if (mBillType == BillType.SALE && source.toString().equals("-")) {
                return "";
            }
            // 负号只能在首位输入
            if (0 != dstart && source.toString().equals("-")) {
                return "";
            } else if (0 == dstart && dest.toString().contains("-")) {    //如果已经输入了负号，则不再输入
                return "";
            }
            // 不计负号，已有6位时不再输入（负号除外）
            if (dest.toString().replace("-", "").length() >= 6 && !source.toString().equals("-")) {
                return "";
            }
            return null; // 这里必须为null，否则不能进行实际的文本改变（正常执行EditText自带的功能）
        }
    }};

    /**
     * Gaining focus attaches the watcher, records the field and either selects all text so typing
     * replaces it or clears a "0" or "-0". Losing focus resets an empty or lone "-" field to "0"
     * when the model holds 0, then detaches the watcher so only one field feeds it.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText edt_checkQty = (EditText) v;
            String qty = edt_checkQty.getText().toString();
            GroupItem groupItem = (GroupItem) edt_checkQty.getTag();
            SkuCheckModel model = (SkuCheckModel) groupItem.getData();
            if (hasFocus) {
                edt_checkQty.addTextChangedListener(mWatcher);
                curFocusEdit = edt_checkQty;
                try {
                    // The caret moves to the end first; any exception from these selection calls
                    // is swallowed.
                    edt_checkQty.setSelection(qty.length());
                    if (!qty.equals("0") && !qty.equals("-0")) {
                        Selection.selectAll(edt_checkQty.getText());
                    } else {
                        // The watcher is already attached and the field focused, so this clearing
                        // reaches afterTextChanged, which stores 0 and fires the commit.
                        edt_checkQty.setText("");
                    }
                } catch (Exception e) {

                }
            } else {
                if (qty.equals("") || qty.equals("-")) {
                    if (model.checkedQty == 0) {
                        edt_checkQty.setText("0");
                    }
                }
                // The watcher is still attached during the reset above, but it returns early
                // because this field no longer holds focus.
                edt_checkQty.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * Called after each stored quantity edit with the row's O2 value and the key "qty".
     */
    OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    LongTouchListener mLongTouchListener;

    public void setLongTouchListener(LongTouchListener longTouchListener) {
        this.mLongTouchListener = longTouchListener;
    }

    FloatTextWatcher mWatcher = new FloatTextWatcher(10, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            // The focused view is looked up fresh on each change, so a field that lost focus is
            // ignored even if curFocusEdit still points at it.
            View next = getRecyclerView().findFocus();
            if (next == null) return;
            if (curFocusEdit == null) return;
            if (curFocusEdit != next) return;
            String result = s.toString();
            if (StringUtil.isEmpty(result)) result = "0";
            GroupItem tag = (GroupItem) curFocusEdit.getTag();
            SkuCheckModel data = (SkuCheckModel) tag.getData();

            if (data == null) return;
            // An edit that leaves a non-empty selection is not stored; the next edit with a plain
            // caret stores the value.
            if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {
                return;
            }
            data.checkedQty = StringUtil.toInt(result);
            curFocusEdit.setTextColor(Color.parseColor(data.checkedQty == 0 ? "#A7B4CC" : "#222222"));
            if (onCommitListener != null) {
                onCommitListener.onCommit(tag.getO2(), "qty");
            }
        }
    };

    /**
     * Even positions get white, odd ones light grey, on every id passed.
     */
    private void setViewBgColor(BaseViewHolder helper, int position, int... ids) {
        for (int id : ids) {
            helper.setBackgroundColor(id, Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        }
    }
}
