/*
 * Binds a two-level purchase-order list: type 0 rows show one goods header with image, color chips
 * with quantity badges and an all-SKUs switch, and type 1 rows show one SKU with ordered and
 * received quantities and an editable check quantity. Edits flow from the quantity field through
 * mQtyFoucsChangeListener, which attaches the shared mWatcher only while that field is focused.
 * The watcher writes the text back into the row's SkuCheckModel and reports it through
 * onCommitListener. setTakeAll redraws every row and, while on, disables the child rows' buttons
 * and field.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.ColorCheckManager;

public class PoDetailAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    OnCommitListener onCommitListener;
    LongTouchListener mLongTouchListener;
    private boolean isTakeAll = false;
    /**
     * The quantity field that last gained focus; mWatcher ignores text changes unless this is also
     * the field that currently holds focus.
     */
    private EditText curFocusEdit;
    private ColorCheckManager.OnCheckChangedListener colorCheckListener;

    /**
     * Type 0 maps to the goods header layout and type 1 to the SKU row layout; no data list is
     * passed in here.
     */
    public PoDetailAdapter() {
        super(null);
        addItemType(0, R.layout.item_po_detail_group);
        addItemType(1, R.layout.item_po_detail_child);
    }

    public void setTakeAll(boolean takeAll) {
        isTakeAll = takeAll;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        if (item.getItemType() == 0) {
            //一级列表布局
            helper.setVisible(R.id.view_room, helper.getAbsoluteAdapterPosition() != 0);
            PoGoodsModel poGoodsModel = (PoGoodsModel) item.getData();
            helper.setText(R.id.tv_i_id, poGoodsModel.iId);
            helper.setText(R.id.tv_name, poGoodsModel.name);

            BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.gotoShowRoundImgActUrl(poGoodsModel.pic, (ImageView) helper.getView(R.id.iv_goods), 2);


            // The color selector rows are shown only when the goods has more than one color group,
            // so a single-color goods hides both.
            helper.setVisible(R.id.layout_1, poGoodsModel.colorSkusModels.size() > 1);
            helper.setVisible(R.id.layout_check, poGoodsModel.colorSkusModels.size() > 1);

            FlowLayout flowLayout = (FlowLayout) helper.getView(R.id.layout_colors);
            flowLayout.setTag(R.id.layout_model, poGoodsModel);

            // The ColorCheckManager is cached in the FlowLayout's plain tag, and the goods model
            // uses the layout_model key, so a recycled view reuses its manager and only reloads
            // colors. The listener is captured when the manager is created, so a later
            // setColorCheckListener does not reach existing managers.
            ColorCheckManager manager = (ColorCheckManager) flowLayout.getTag();

            if (manager == null) {
                manager = new ColorCheckManager(mContext, flowLayout, colorCheckListener);
                flowLayout.setTag(manager);
            }
            manager.initData(poGoodsModel.colors);

            //颜色选中逻辑
            if (poGoodsModel.isChecked) {
                manager.setAllChecked(true, poGoodsModel.checkColorPosition);
            } else {
                manager.check(poGoodsModel.checkColorPosition);
            }

            // For each color group, the check quantities of its SKUs are summed as decimal strings
            // starting from "0", and the total is shown as a badge on the chip at index i. For
            // example, SKUs with "2" and "1.5" sum to "3.5" before StringUtil.toInt. The chip
            // index follows the order of colorSkusModels.
            int i = 0;
            for (ColorSkusModel colorSkuModel : poGoodsModel.colorSkusModels) {
                String total_qty = "0";
                for (SkuCheckModel skuCheckModel : colorSkuModel.skus) {
                    total_qty = NumberUtils.add(total_qty, skuCheckModel.getCheckQtyStr());
                }
                manager.notifyBage(i, StringUtil.toInt(total_qty));
                i++;
            }

            helper.addOnClickListener(R.id.view_del_group);
            helper.addOnClickListener(R.id.view_add_group);

            // The switch stores its binding position in its tag, which slideSwitchListener reads
            // to find the goods.
            SlideSwitch slideSwitch = helper.getView(R.id.slide_skus_all);
            slideSwitch.setTag(helper.getBindingAdapterPosition());
            slideSwitch.setSlideSwitchListener(slideSwitchListener);
            slideSwitch.setState(poGoodsModel.isChecked, false);

            // The add and delete buttons store their binding position in their tags for the
            // long-touch listener, and they also report plain clicks through addOnClickListener.
            helper.setTag(R.id.view_add_group, helper.getBindingAdapterPosition());
            helper.getView(R.id.view_add_group).setOnTouchListener(mLongTouchListener);

            helper.setTag(R.id.view_del_group, helper.getBindingAdapterPosition());
            helper.getView(R.id.view_del_group).setOnTouchListener(mLongTouchListener);
        } else {
            //二级列表布局
            SkuCheckModel combinePurchaseDetailModel = (SkuCheckModel) item.getData();
            // item.isSelected chooses whether the row label is the full propertiesValue or only
            // the size.
            helper.setText(R.id.tv_spec, item.isSelected ? combinePurchaseDetailModel.propertiesValue : combinePurchaseDetailModel.size);
            helper.setText(R.id.tv_purchase_qty, StringUtil.filterEndZero(combinePurchaseDetailModel.qty));
            helper.setText(R.id.tv_in_qty, StringUtil.filterEndZero(combinePurchaseDetailModel.inQty));
            // The zebra background uses item.position, not the adapter position.
            setViewBgColor(helper, item.position, R.id.layout_child, R.id.view_del, R.id.view_add);

            helper.addOnClickListener(R.id.view_del);
            helper.addOnClickListener(R.id.view_add);

            // In take-all mode the +/- buttons are dimmed to 0.4, made unclickable and lose the
            // long-touch listener. Each bind sets both states explicitly because a recycled view
            // may carry the other one.
            helper.setAlpha(R.id.view_del, isTakeAll ? 0.4f : 1f);
            helper.setAlpha(R.id.view_add, isTakeAll ? 0.4f : 1f);
            helper.getView(R.id.view_del).setClickable(!isTakeAll);
            helper.getView(R.id.view_add).setClickable(!isTakeAll);
            helper.getView(R.id.view_del).setOnTouchListener(isTakeAll ? null : mLongTouchListener);
            helper.getView(R.id.view_add).setOnTouchListener(isTakeAll ? null : mLongTouchListener);

            helper.setTag(R.id.view_del, helper.getAdapterPosition());
            helper.setTag(R.id.view_add, helper.getAdapterPosition());

            // The focus listener and text watcher get the row's GroupItem back from this tag, set
            // before setText, which the watcher of a focused field sees.
            helper.setTag(R.id.ed_check_qty, item);
            helper.setText(R.id.ed_check_qty, combinePurchaseDetailModel.getCheckQtyStr());
            // A zero quantity is drawn grey and any other value dark; mWatcher applies the same
            // rule after each edit.
            helper.setTextColor(R.id.ed_check_qty, Color.parseColor(NumberUtils.compareTo(combinePurchaseDetailModel.getCheckQtyStr(), "0") == 0
                    ? "#A7B4CC"
                    : "#222222"));
            //赋值数量
            EditText editText = helper.getView(R.id.ed_check_qty);
            //数量小数
            if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                // When decimal quantities are enabled, the key listener accepts digits, '.' and
                // '-'. Otherwise the field keeps its layout input type.
                editText.setKeyListener(DigitsKeyListener.getInstance("-.0123456789"));
            }
            editText.setEnabled(!isTakeAll);

            editText.setOnFocusChangeListener(mQtyFoucsChangeListener);
            // A field with no filters or one filter gets its filter array replaced by this single
            // filter, so rebinding does not stack copies. A field with two or more filters keeps
            // them.
            if (editText.getFilters() == null || editText.getFilters().length <= 1) {
                editText.setFilters(new InputFilter[]{filter});
            }
        }
    }

    /**
     * Returns true when every SKU in skuList has a check quantity of at least its waitQty,
     * compared as decimal strings. A null model or list counts as all checked. The first short
     * SKU, e.g. check "1" against wait "3", returns false immediately.
     */
    private boolean isGoodsAllSkuChecked(PoGoodsModel poGoodsModel) {
        if (poGoodsModel == null || poGoodsModel.skuList == null) {
            return true;
        }
        for (SkuCheckModel skuCheckModel : poGoodsModel.skuList) {
            if (NumberUtils.compareTo(skuCheckModel.getCheckQtyStr(), skuCheckModel.waitQty) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * On finger down, makes the touched view focusable in touch mode and requests focus; returning
     * false lets the view still handle the event itself.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setFocusableInTouchMode(true);
                v.setFocusable(true);
                v.requestFocus();
            }
            return false;
        }
    };

    /**
     * Both callbacks read the goods row's position from the switch tag, set isChecked on that
     * goods and rebind only that row. The rebind reruns the color check logic in convert.
     */
    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch slideSwitch) {
            int position = ((int) slideSwitch.getTag());
            PoGoodsModel poGoodsModel = ((PoGoodsModel) getItem(position).getData());
            poGoodsModel.isChecked = true;
            notifyItemChanged(position);
        }

        @Override
        public void close(SlideSwitch slideSwitch) {
            int position = (int) slideSwitch.getTag();
            PoGoodsModel poGoodsModel = ((PoGoodsModel) getItem(position).getData());
            poGoodsModel.isChecked = false;
            notifyItemChanged(position);
        }
    };


    //设置vh布局背景为斑马样式
    private void setViewBgColor(BaseViewHolder helper, int position, int... res) {
        // Even positions get white and odd positions light grey, applied to every view id passed
        // in.
        for (int re : res) {
            helper.setBackgroundColor(re, Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        }
    }

    /**
     * In these rules, dest is the current text and dstart is the insert point. A '-' is dropped
     * anywhere but the start, and nothing may be inserted at the start once the text holds a '-'.
     * Otherwise input is accepted only while the text without '-' is under six characters, or when
     * the input is '-'. For example, with "123456" another digit is refused, but '-' at the start
     * is accepted, giving "-123456".
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (dstart != 0) {
                if (source.toString().equals("-")) {
                    return "";
                }
            }


            if (dstart == 0 && dest.toString().contains("-")) {
                return "";
            }

            String destStr = dest.toString().replace("-", "");

            if (destStr.length() < 6 || source.toString().equals("-")) {
                return null;
            } else {

                return "";
            }
        }
    };


    /**
     * On focus gain, the listener attaches mWatcher and records the field in curFocusEdit. A zero
     * value is then cleared, which the watcher writes back as "0", and any other value is fully
     * selected so typing replaces it. On focus loss, an empty or lone '-' field whose model
     * quantity is zero is reset to "0" before the watcher is detached.
     */
    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            String qty = editText.getText().toString();
            GroupItem groupItem = (GroupItem) editText.getTag();

            SkuCheckModel combinePurchaseDetailModel = (SkuCheckModel) groupItem.getData();
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                PoDetailAdapter.this.curFocusEdit = editText;

                try {
                    editText.setSelection(qty.length());

                    if (qty.equals("0") || qty.equals("-0")) {// 若为数量为零,则清空
                        editText.setText("");
                    } else {
                        Selection.selectAll(editText.getText());
                    }
                } catch (Exception e) {
                }
            } else {
                if ((qty.equals("") || qty.equals("-")) && (NumberUtils.compareTo(combinePurchaseDetailModel.getCheckQtyStr(), "0") == 0)) {
                    editText.setText("0");
                }

                editText.removeTextChangedListener(mWatcher);
            }
        }
    };


    /**
     * The watcher acts only when the RecyclerView's focused view is curFocusEdit. Empty text
     * counts as "0". While a selection range is active nothing is saved. Otherwise the string is
     * stored with setCheckQtyStr, the text color is recomputed, and onCommit receives the
     * GroupItem's getO2() with "qty".
     */
    FloatTextWatcher mWatcher = new FloatTextWatcher(10, 4) {

        @Override
        public void afterTextChanged(Editable s) {

            View view = getRecyclerView().findFocus();

            if (view == null) {
                return;
            }

            if (PoDetailAdapter.this.curFocusEdit == null || PoDetailAdapter.this.curFocusEdit != view) {
                return;
            }

            String qty = s.toString();

            if (StringUtil.isEmpty(qty)) {
                qty = "0";
            }

            GroupItem groupItem = (GroupItem) PoDetailAdapter.this.curFocusEdit.getTag();
            SkuCheckModel combinePurchaseDetailModel = (SkuCheckModel) groupItem.getData();

            if (combinePurchaseDetailModel != null) {

                if (PoDetailAdapter.this.curFocusEdit.getSelectionEnd() > PoDetailAdapter.this.curFocusEdit.getSelectionStart()) {
                    return;
                }
                combinePurchaseDetailModel.setCheckQtyStr(qty);
                PoDetailAdapter.this.curFocusEdit.setTextColor(Color.parseColor(NumberUtils.compareTo(combinePurchaseDetailModel.getCheckQtyStr(), "0") == 0
                        ? "#A7B4CC"
                        : "#222222"));
                if (onCommitListener != null) {
                    onCommitListener.onCommit(groupItem.getO2(), "qty");
                }
            }
        }
    };


    public void setLongTouchListener(LongTouchListener longTouchListener) {
        this.mLongTouchListener = longTouchListener;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    /**
     * This listener is used only when a goods row first creates its ColorCheckManager, so it
     * should be set before rows bind.
     */
    public void setColorCheckListener(ColorCheckManager.OnCheckChangedListener colorCheckListener) {
        this.colorCheckListener = colorCheckListener;
    }
}
