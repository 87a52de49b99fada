/*
 * Binds a two-level list for editing book-order picks: group rows (type 0) hold a PoGoodsModel,
 * with a StockShowModel in their second slot, and child rows (type 1) hold one SkuCheckModel whose
 * second slot points back to its group GroupItem. Group rows draw a color selector with per-color
 * badges of checked quantities, a slide switch that flips the goods' isChecked and rebinds the
 * row, and add/delete controls. Child rows show stock for the group's chosen stock type and an
 * editable checked quantity. Typing into the focused quantity field writes checkedQty straight
 * into the SKU model, restyles the field and reports the parent group to the commit listener.
 * Listeners are handed out during convert, so they should be set before rows are bound.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.popu.ColorCheckManager;

import java.util.List;

public class BookOrderPreEditAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * Shared by the add/delete views of both row types; each such view carries its adapter
     * position as tag so the listener can locate the row. It stays null until setLongTouchListener
     * is called.
     */
    LongTouchListener mLongTouchListener;
    OnCommitListener onCommitListener;
    /**
     * Overwritten by each child row bind with its group's stock type, and settable from outside,
     * so getShowQtyType returns whichever value was written last.
     */
    private String mShowQtyType;
    private ColorCheckManager.OnCheckChangedListener colorCheckListener;
    /**
     * Starts with no data; type 0 maps to the group layout and type 1 to the child layout, and
     * convert binds every type other than 0 as a child row.
     */
    public BookOrderPreEditAdapter() {
        super(null);
        addItemType(0, R.layout.appm_item_book_order_pre_edit_group);
        addItemType(1, R.layout.appm_item_book_order_pre_edit_child);
    }

    private boolean isTakeAll = false;
    @SuppressLint("NotifyDataSetChanged")
    public void setTakeAll(boolean takeAll) {
        this.isTakeAll = takeAll;
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        switch (item.getItemType()) {
            case 0: {
                // The spacer appears above every group except the one at the first list position.
                helper.setVisible(R.id.view_room, helper.getAbsoluteAdapterPosition() != 0);
                PoGoodsModel goodsModel = (PoGoodsModel) item.getData();
                helper.setText(R.id.tv_i_id, goodsModel.iId);
                helper.setText(R.id.tv_name, goodsModel.name);
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(goodsModel.pic, helper.getView(R.id.iv_goods), 2);

                // The color strip and the whole-goods switch area appear only when the goods have
                // more than one color group.
                helper.setVisible(R.id.layout_1, goodsModel.colorSkusModels.size() > 1);

                helper.setVisible(R.id.layout_check, goodsModel.colorSkusModels.size() > 1);
                FlowLayout colorsGroup = helper.getView(R.id.layout_colors);
                // The keyed tag carries the goods model, while the plain tag slot keeps the
                // ColorCheckManager, so a recycled FlowLayout reuses its manager and only receives
                // new color data.
                colorsGroup.setTag(R.id.layout_model, goodsModel);
                ColorCheckManager colorManager = (ColorCheckManager) colorsGroup.getTag();
                if (colorManager == null) {
                    colorManager = new ColorCheckManager(mContext, colorsGroup, colorCheckListener);
                    colorsGroup.setTag(colorManager);
                }
                colorManager.initData(goodsModel.colors);
                // With the whole goods checked, every color is marked and checkColorPosition is
                // passed along; otherwise only that single color is checked.
                if (goodsModel.isChecked) {
                    colorManager.setAllChecked(true, goodsModel.checkColorPosition);
                } else {
                    colorManager.check(goodsModel.checkColorPosition);
                }
                // 每个颜色的已选数量显示为徽标
                int position = 0;
                // Badge index n follows the nth entry of colorSkusModels; for example, a color
                // whose SKUs have checkedQty 2 and 3 gets a badge of 5.
                for (ColorSkusModel model : goodsModel.colorSkusModels) {
                    int qty = 0;
                    for (SkuCheckModel skuModel : model.skus) {
                        qty = qty + skuModel.checkedQty;
                    }
                    colorManager.notifyBage(position, qty);
                    position = position + 1;
                }

                helper.addOnClickListener(R.id.view_del_group);
                helper.addOnClickListener(R.id.view_add_group);
                SlideSwitch slideSwitch = helper.getView(R.id.slide_skus_all);
                // The switch listener reads this tag back to find which group row to update.
                slideSwitch.setTag(helper.getBindingAdapterPosition());
                slideSwitch.setSlideSwitchListener(slideSwitchListener);
                slideSwitch.setState(goodsModel.isChecked, false);

                // The add/delete views of the group carry the row position so the long-touch
                // listener can tell which group was pressed.
                helper.setTag(R.id.view_add_group, helper.getBindingAdapterPosition());
                helper.getView(R.id.view_add_group).setOnTouchListener(mLongTouchListener);

                helper.setTag(R.id.view_del_group, helper.getBindingAdapterPosition());
                helper.getView(R.id.view_del_group).setOnTouchListener(mLongTouchListener);

                // The stock model may be absent, in which case the tip text and switch icon are
                // left untouched; the switch icon is shown only with at least two stock types,
                // since selectNext cycles through them.
                StockShowModel stockShowModel = (StockShowModel) item.getO2();
                if(stockShowModel != null) {
                    if (!StringUtil.isEmpty(stockShowModel.stockTip)) {
                        helper.setText(R.id.tv_stock_tip, stockShowModel.stockTip);
                    }
                    if (stockShowModel.qtyTypeArray != null && stockShowModel.qtyTypeArray.size() >= 2) {
                        helper.setVisible(R.id.iv_switch, true);
                        helper.addOnClickListener(R.id.layout_switch_stock_type);
                    }
                }
                break;
            }
            default: {
                SkuCheckModel skuModel = (SkuCheckModel) item.getData();
                // The child's second slot is its group GroupItem, whose own second slot is the
                // StockShowModel; unlike the group branch there is no null check, so a child row
                // needs a group carrying a stock model.
                StockShowModel stockShowModel = (StockShowModel) ((GroupItem) item.getO2()).getO2();
                helper.setText(R.id.tv_purchase_qty, "在途:" + skuModel.purchaseQty);
                helper.setVisible(R.id.tv_purchase_qty, stockShowModel.showOnWayQty);
                String stock = skuModel.getStockQty();
                mShowQtyType = stockShowModel.showQtyType;
                // An empty stock type falls back to the default stock quantity from getStockQty.
                helper.setText(R.id.tv_stock, StringUtil.isNotEmpty(mShowQtyType) ? skuModel.getTypeStockQty(mShowQtyType):stock);
                // The isSelected flag switches the label between the full property value and the
                // size alone.
                helper.setText(R.id.tv_spec, item.isSelected ? skuModel.propertiesValue : skuModel.size);
                helper.setText(R.id.tv_qty, skuModel.qty);
                // Both values are parsed with StringUtil.toInt; for example, qty "10" and diffQty
                // "4" display 6.
                helper.setText(R.id.tv_order_qty, "" + (StringUtil.toInt(skuModel.qty) - StringUtil.toInt(skuModel.diffQty)));
                // Even item.position gives white and odd gives light gray, applied to the row and
                // both buttons alike.
                setViewBgColor(helper, item.position, R.id.layout_child, R.id.view_del, R.id.view_add);
                helper.addOnClickListener(R.id.view_del);
                helper.addOnClickListener(R.id.view_add);
                helper.setAlpha(R.id.view_del, isTakeAll ? 0.4f : 1.0f);
                helper.setAlpha(R.id.view_add, isTakeAll ? 0.4f : 1.0f);
                helper.getView(R.id.view_del).setClickable(!isTakeAll);
                helper.getView(R.id.view_add).setClickable(!isTakeAll);
                helper.getView(R.id.view_del).setOnTouchListener(isTakeAll ? null : mLongTouchListener);
                helper.getView(R.id.view_add).setOnTouchListener(isTakeAll ? null : mLongTouchListener);
                // These position tags serve the long-touch listener of the child add/delete
                // buttons.
                helper.setTag(R.id.view_del, helper.getAdapterPosition());
                helper.setTag(R.id.view_add, helper.getAdapterPosition());
                // The focus listener and the watcher both read the GroupItem back from this tag,
                // set before setText, which the watcher of a focused field sees.
                helper.setTag(R.id.ed_check_qty, item);
                helper.setText(R.id.ed_check_qty, skuModel.checkedQty + "");
                // Gray for zero, red-orange above diffQty, dark otherwise; the watcher applies the
                // same rule so bound and typed values look alike.
                helper.setTextColor(R.id.ed_check_qty,
                        Color.parseColor(skuModel.checkedQty == 0 ? "#A7B4CC"
                                : (skuModel.checkedQty > StringUtil.toInt(skuModel.diffQty) ? "#FF5E42" : "#262A2E")));
                EditText editText = helper.getView(R.id.ed_check_qty);
                // Bold is used only when the checked amount exceeds diffQty, matching the
                // red-orange case.
                editText.getPaint().setFakeBoldText(skuModel.checkedQty > StringUtil.toInt(skuModel.diffQty));
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                // The text watcher is not attached here; the focus listener adds it on focus and
                // removes it on blur, so setText during binding does not write back into the
                // model.
                editText.setOnFocusChangeListener(mQtyFoucsChangeListener);
                break;
            }
        }
    }

    /**
     * Returns true for a null model or SKU list, and false as soon as any SKU has checkedQty below
     * waitQty; for example, checked 3 against waitQty "5" gives false.
     */
    private boolean isGoodsAllSkuChecked(PoGoodsModel goodsModel){
        if(goodsModel == null || goodsModel.skuList == null){
            return  true;
        }
        for(SkuCheckModel model : goodsModel.skuList){
            if(model.checkedQty < StringUtil.toInt(model.waitQty)){
                return false;
            }
        }
        return true;
    }

    /**
     * Every listed view gets the same zebra color chosen from the parity of position.
     */
    private void setViewBgColor(BaseViewHolder helper, int position, int... viewIds) {
        for (int viewId : viewIds) {
            helper.setBackgroundColor(viewId, Color.parseColor(position % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        }
    }

    /**
     * Updates isChecked on the goods at the tagged position and rebinds that row, so the color
     * manager switches between all-checked and single-color state.
     */
    SlideSwitch.SlideSwitchListener slideSwitchListener = new SlideSwitch.SlideSwitchListener() {
        @Override
        public void open(SlideSwitch switchView) {
            int position = (int)switchView.getTag();
            GroupItem groupItem = getItem(position);
            PoGoodsModel goodsModel = (PoGoodsModel) groupItem.getData();
            goodsModel.isChecked = true;
            notifyItemChanged(position);
        }

        @Override
        public void close(SlideSwitch switchView) {
            int position = (int)switchView.getTag();
            GroupItem groupItem = getItem(position);
            PoGoodsModel goodsModel = (PoGoodsModel) groupItem.getData();
            goodsModel.isChecked = false;
            notifyItemChanged(position);
        }
    };

    public void setLongTouchListener(LongTouchListener listener) {
        mLongTouchListener = listener;
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.onCommitListener = listener;
    }

    public void setColorCheckListener(ColorCheckManager.OnCheckChangedListener listener){
        this.colorCheckListener = listener;
    }

    public String getShowQtyType() {
        return mShowQtyType;
    }

    public void setShowQtyType(String showQtyType) {
        this.mShowQtyType = showQtyType;
    }

    /**
     * Rejects a minus sign anywhere but the start, rejects input at the start once a minus exists,
     * and rejects non-minus input once six characters (ignoring the minus) are present; returning
     * null keeps the input. For example, with "123456" already entered, typing "7" yields "".
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (dstart != 0 && source.toString().equals("-")) {// 不是在开头，输入才负号
                return "";
            } else if (dstart == 0 && dest.toString().contains("-")) {// 已经有负号了，再输入
                return "";
            } else if (dest.toString().replace("-", "").length() >= 6 && !source.toString().equals("-")) {// 输入是不是超过六位
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * The quantity field that most recently gained focus; the watcher acts only while this is the
     * view holding focus.
     */
    private EditText curFocusEdit;

    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            String content = editText.getText().toString();
            GroupItem item = (GroupItem) editText.getTag();
            SkuCheckModel skuModel = (SkuCheckModel) item.getData();
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                curFocusEdit = editText;

                // The cursor moves to the end first; a "0" or "-0" is cleared so typing replaces
                // it, otherwise all text is selected. Clearing fires the already attached watcher,
                // which reads empty text as 0 and commits. Any exception here is swallowed.
                try {
                    editText.setSelection(content.length());
                    if (content.equals("0") || content.equals("-0")) {
                        editText.setText("");
                    } else {
                        Selection.selectAll(editText.getText());
                    }
                } catch (Exception ex) {
                }
            } else {
                // An empty field or lone minus is restored to "0" only when the model is already
                // 0; the watcher is still attached at this point, but focus has left the field, so
                // it returns early and the model is not changed.
                if (content.equals("") || content.equals("-")) {
                    if (skuModel.checkedQty == 0) {
                        editText.setText("0");
                    }
                }
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };

    FloatTextWatcher mWatcher = new FloatTextWatcher(10, 4) {

        @Override
        public void afterTextChanged(Editable editable) {

            // Changes are ignored unless the edited field is the one currently holding focus, so
            // text set while binding other rows never reaches a model.
            View v = getRecyclerView().findFocus();
            if (v == null || curFocusEdit == null)
                return;
            if (curFocusEdit != v) {
                return;
            }
            String qtyStr = editable.toString();
            if(StringUtil.isEmpty(qtyStr)){
                qtyStr = "0";
            }
            GroupItem groupItem = (GroupItem) curFocusEdit.getTag();
            SkuCheckModel skuModel = (SkuCheckModel) groupItem.getData();
            if (skuModel == null) {
                return;
            }
            // While a text range is selected the change is skipped, so only edits with a collapsed
            // cursor update the model.
            if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {
                return;
            }
            // Empty text was turned into "0" above, so clearing the field sets checkedQty to 0.
            skuModel.checkedQty = StringUtil.toInt(qtyStr);

            // 超过差异数量时显示红色
            String color = skuModel.checkedQty == 0 ? "#A7B4CC" :
                    (skuModel.checkedQty > StringUtil.toInt(skuModel.diffQty) ? "#FF5E42" : "#262A2E");
            curFocusEdit.setTextColor(Color.parseColor(color));
            curFocusEdit.getPaint().setFakeBoldText(skuModel.checkedQty > StringUtil.toInt(skuModel.diffQty));

            // The parent group item, taken from the child's second slot, is passed with the key
            // "qty".
            if (onCommitListener != null) {
                onCommitListener.onCommit(groupItem.getO2(), "qty");
            }
        }
    };

    /**
     * Per-group stock display state: the constructor picks up the selected warehouse and the
     * configured stock types, and selectNext later cycles the type shown.
     */
    public static class StockShowModel {
        public boolean showOnWayQty = false;
        public String stockTip = "";
        public String showQtyType = "";
        public int selectIndex = 0;
        public String wmsCoName = "主仓";
        /**
         * Defaults to the user's company id; initWms replaces it, along with the name, when a
         * warehouse is selected.
         */
        public String wmsCoId = UserInfoManager.getUCoId();
        public List<String> qtyTypeArray;
        public StockShowModel(){
            init();
        }
        public void initWms() {
            WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
            if (null != wareHouseEntity) {
                wmsCoName = wareHouseEntity.wmsCoName;
                wmsCoId = wareHouseEntity.wmsCoId;
            }
        }
        /**
         * showStockType is a comma-separated list. "采购在途" only turns on the in-transit label and
         * is taken out of the list of types. If that was the only entry, no stock type is set.
         */
        public void init(){
            initWms();
            String stockType = BillingDataManager.getInstance().showStockType;
            if(StringUtil.isNotEmpty(stockType)){
                showOnWayQty = stockType.contains("采购在途");
                qtyTypeArray = StringUtil.stringToList(stockType, ",");
                qtyTypeArray.remove("采购在途");
                showQtyType = qtyTypeArray.isEmpty() ? "" : qtyTypeArray.get(0);
                // Types longer than three characters are cut to their first two characters with
                // "库存" on a second line; shorter types are shown as they are.
                if (showQtyType.length() > 3) {
                    stockTip = showQtyType.substring(0, 2) + "\n库存";
                } else {
                    stockTip = showQtyType;
                }
            }
        }
        /**
         * Advances and wraps around; with three types, index 2 goes to 3 and resets to 0. It needs
         * a non-empty qtyTypeArray, and the adapter offers the switch only when there are at least
         * two entries. Returns the new type.
         */
        public String selectNext(){
            selectIndex++;
            if(selectIndex == qtyTypeArray.size()){
                selectIndex = 0;
            }
            showQtyType = qtyTypeArray.get(selectIndex);
            if (showQtyType.length() > 3) {
                stockTip = showQtyType.substring(0, 2) + "\n库存";
            } else {
                stockTip = showQtyType;
            }
            return showQtyType;
        }
    }

}
