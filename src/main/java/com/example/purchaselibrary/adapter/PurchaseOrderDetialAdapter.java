/*
 * Binds one flat list of take records, products and their SKUs for the order detail, add-goods and
 * pay pages. The screen sets the show type and the order status. isGoodsEditable and isTaking read
 * them to decide which buttons appear and which quantity a SKU row edits. Button taps are reported
 * as child clicks for the screen to handle. Typed quantities are written into the SKU by
 * QtyWatcher and announced through OnQtyChangedListener. The setters never refresh rows, so a
 * changed setting shows only after the rows are bound again.
 */
package com.example.purchaselibrary.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.example.purchaselibrary.model.TakeRecordModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;

/**
 * 采购单/拿货单商品明细
 * Group rows hold a PurchaseProductModel, child rows a SkuModel, and rows of type -1 the header of
 * a TakeRecordModel. The show type and the order status decide which controls a row offers.
 */
public class PurchaseOrderDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * These are the values the list entries return as their item type; the constructor maps each
     * one to its layout.
     */
    public static final int TYPE_RECORD = -1;
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    public enum SHOW_TYPE {
        DETAIL,     // 采购单/拿货单详情
        ADD_GOODS,  // 添加商品明细
        PAY_PAGE    // 拿货确认
    }

    /**
     * By default the page is a detail page with an empty status, so neither editing nor taking is
     * on until setStatus and setShowType say otherwise.
     */
    private SHOW_TYPE mShowType = SHOW_TYPE.DETAIL;
    private String mStatus = "";
    private boolean mHideTopRoom;
    private boolean mShowTakedQty;
    private boolean mShowMenuImgBtn;
    private OnQtyChangedListener onQtyChangedListener;

    public PurchaseOrderDetialAdapter() {
        // The adapter starts with no data; rows are supplied later through the base adapter.
        super(null);
        addItemType(TYPE_RECORD, R.layout.item_purchase_take_record);
        addItemType(TYPE_GROUP, R.layout.item_purchase_order_group);
        addItemType(TYPE_CHILD, R.layout.item_purchase_order_child);
    }

    /**
     * Like every setter here, this only stores the value, and rows already on screen keep their
     * old look until rebound.
     */
    public void setShowType(SHOW_TYPE showType) {
        mShowType = showType;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setHideTopRoom(boolean hideTopRoom) {
        mHideTopRoom = hideTopRoom;
    }

    public void setShowTakedQty(boolean showTakedQty) {
        mShowTakedQty = showTakedQty;
    }

    public void setShowMenuImgBtn(boolean showMenuImgBtn) {
        mShowMenuImgBtn = showMenuImgBtn;
    }

    public void setOnQtyChangedListener(OnQtyChangedListener onQtyChangedListener) {
        this.onQtyChangedListener = onQtyChangedListener;
    }

    public interface OnQtyChangedListener {
        void onQtyChanged(ChildItem childItem);
    }

    /**
     * Goods are edited (price, delete) only on an order waiting for review.
     */
    private boolean isGoodsEditable() {
        // For example, ADD_GOODS with status 待审核 shows change-price and delete. The same page with
        // any other status, or any other page, hides them.
        return mShowType == SHOW_TYPE.ADD_GOODS && "待审核".equals(mStatus);
    }

    /**
     * The quantity field edits qty while adding goods, and the quantity being taken (taking_qty)
     * on the detail of a confirmed order; elsewhere it only shows qty.
     */
    private boolean isTaking() {
        return mShowType == SHOW_TYPE.DETAIL && "已确认".equals(mStatus);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The view type decides the cast: record and group rows wrap their model in a GroupItem,
        // while child rows are the ChildItem itself. Any other type binds nothing.
        switch (helper.getItemViewType()) {
            case TYPE_RECORD:
                bindRecord(helper, (TakeRecordModel) ((GroupItem) item).getData());
                break;
            case TYPE_GROUP:
                bindGroup(helper, (PurchaseProductModel) ((GroupItem) item).getData());
                break;
            case TYPE_CHILD:
                bindChild(helper, (ChildItem) item);
                break;
        }
    }

    private void bindRecord(BaseViewHolder helper, TakeRecordModel model) {
        helper.setText(R.id.tv_date, model.created);
        helper.setText(R.id.tv_status, model.status);
        // Shows the style count, then the piece count, for example 3款 12件.
        helper.setText(R.id.tv_qty, model.i_id_qty + "款 " + model.qty + "件");
    }

    private void bindGroup(BaseViewHolder helper, PurchaseProductModel model) {
        helper.getView(R.id.view_room).setVisibility(mHideTopRoom ? View.GONE : View.VISIBLE);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(model.pic, (ImageView) helper.getView(R.id.iv_goods), 4);
        helper.setText(R.id.tv_i_id, model.i_id);
        helper.setText(R.id.tv_name, model.name);
        // A product with an empty qty shows 0 rather than a blank.
        helper.setText(R.id.tv_qty, StringUtil.isEmpty(model.qty) ? "0" : model.qty);
        // A product whose SKUs differ in cost shows the range, e.g. ¥10.00~¥12.50.
        String price = CurrencyUtil.getCurrencyFormat(model.cost_price);
        if (!StringUtil.isEmpty(model.min_cost_price) && !StringUtil.isEmpty(model.max_cost_price)) {
            price = CurrencyUtil.getCurrencyFormat(model.min_cost_price);
            // The bounds are compared as floats, so 10 and 10.00 count as equal and only one price
            // is shown.
            if (StringUtil.toFloat(model.min_cost_price) != StringUtil.toFloat(model.max_cost_price)) {
                price += "~" + CurrencyUtil.getCurrencyFormat(model.max_cost_price);
            }
        }
        helper.setText(R.id.tv_price, price);
        // Group rows and child rows use the same rule, so a product's edit buttons and those of
        // its SKUs appear and disappear together.
        int editVisibility = isGoodsEditable() ? View.VISIBLE : View.GONE;
        helper.getView(R.id.btn_change_price).setVisibility(editVisibility);
        helper.getView(R.id.btn_del).setVisibility(editVisibility);
        helper.addOnClickListener(R.id.layout_group);
        helper.addOnClickListener(R.id.btn_change_price);
        helper.addOnClickListener(R.id.btn_del);
    }

    private void bindChild(BaseViewHolder helper, ChildItem item) {
        SkuModel sku = (SkuModel) item.getData();
        helper.setText(R.id.tv_spec, sku.properties_value);
        helper.setText(R.id.tv_sku_id, sku.sku_id);
        helper.setText(R.id.tv_price, CurrencyUtil.getPurchasePriceFormat(sku.cost_price));
        View takedView = helper.getView(R.id.tv_taked_qty);
        // The taken count shows when asked for, and always while taking. While taking, it also
        // gives the ordered quantity, for example 采购 10 已拿 4.
        takedView.setVisibility(mShowTakedQty || isTaking() ? View.VISIBLE : View.GONE);
        helper.setText(R.id.tv_taked_qty, isTaking()
                ? "采购 " + StringUtil.toInt(sku.qty) + " 已拿 " + StringUtil.toInt(sku.take_qty)
                : "已拿 " + StringUtil.toInt(sku.take_qty));

        // The steppers and the quantity field are usable while adding goods, whatever the status,
        // and while taking. On other pages the field only displays.
        boolean editQty = mShowType == SHOW_TYPE.ADD_GOODS || isTaking();
        int stepVisibility = editQty ? View.VISIBLE : View.GONE;
        helper.getView(R.id.btn_minus).setVisibility(stepVisibility);
        helper.getView(R.id.btn_add).setVisibility(stepVisibility);
        int editVisibility = isGoodsEditable() ? View.VISIBLE : View.GONE;
        helper.getView(R.id.btn_change_price).setVisibility(editVisibility);
        helper.getView(R.id.btn_del).setVisibility(editVisibility);
        helper.getView(R.id.btn_menu).setVisibility(mShowMenuImgBtn ? View.VISIBLE : View.GONE);
        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_change_price);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_menu);

        EditText qtyEdit = helper.getView(R.id.tv_qty_color);
        // The watcher finds its row through the tag, so it is set before the text to keep a
        // recycled row from writing into the model it showed before.
        qtyEdit.setTag(item);
        // While taking, the field shows taking_qty. Otherwise it shows qty, with an empty qty
        // shown as 0.
        qtyEdit.setText(isTaking() ? sku.taking_qty + "" : (StringUtil.isEmpty(sku.qty) ? "0" : sku.qty));
        qtyEdit.setEnabled(editQty);
        // A second tag, keyed by the view's own id, marks that a watcher is already attached. A
        // recycled field therefore keeps a single watcher instead of gaining one more on each
        // bind.
        if (qtyEdit.getTag(R.id.tv_qty_color) == null) {
            qtyEdit.addTextChangedListener(new QtyWatcher(qtyEdit));
            qtyEdit.setTag(R.id.tv_qty_color, true);
        }
    }

    /**
     * Typed quantities go into the row's SKU only while the field has focus, so text set while
     * binding never changes a model. An empty field counts as 0.
     */
    private class QtyWatcher implements TextWatcher {
        private final EditText edit;

        QtyWatcher(EditText edit) {
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Besides having focus, the field's tag must be a ChildItem; otherwise no model is
            // touched.
            if (!edit.isFocused() || !(edit.getTag() instanceof ChildItem)) {
                return;
            }
            ChildItem childItem = (ChildItem) edit.getTag();
            SkuModel sku = (SkuModel) childItem.getData();
            // The mode is read now, not at bind time. For example, typing 12 sets taking_qty to 12
            // while taking, and otherwise sets qty to "12".
            int qty = StringUtil.toInt(s.toString());
            if (isTaking()) {
                sku.taking_qty = qty;
            } else {
                // qty is kept as text, so the parsed number is turned back into a string, and
                // non-numeric input is stored as "0".
                sku.qty = qty + "";
            }
            // The listener gets the whole ChildItem, so it can reach both the row and its SKU.
            if (onQtyChangedListener != null) {
                onQtyChangedListener.onQtyChanged(childItem);
            }
        }
    }
}
