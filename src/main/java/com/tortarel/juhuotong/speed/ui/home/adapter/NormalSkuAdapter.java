/*
 * Binds one list row per SKU for the billing screen, showing color or size, stock, in-transit
 * quantity, sale and return counts, price, and an editable quantity with plus and minus buttons.
 * What each row shows depends on the adapter's flags and on the order type and config read from
 * BillingDataManager and UserConfigManager. Quantity editing runs through one shared focus
 * listener. It attaches a single text watcher to whichever field gains focus, records that field
 * in curFocusEdit and binds the custom keyboard. The watcher then writes typed values back to the
 * SkuCheckModel stored as the field's tag and notifies onCommitListener. Tapping a price passes a
 * password check and then opens a modify-price dialog, which updates the model and posts an
 * EventBus event.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.LongTouchListener;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.event.BillingSkusDialogChangePriceEvent;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.SaleStockFilter;
import com.tortarel.juhuotong.speed.SmallApp;
import com.tortarel.juhuotong.speed.dialog.DFModifyPrice;
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper;
import com.tortarel.juhuotong.speed.ui.home.model.SkusShowTypeEnum;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The listeners are shared by all rows, so each one finds its row's data through the SkuCheckModel
 * that convert stores as the view's tag on every bind.
 */
public class NormalSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    /**
     * With SKUS_ALL, the color label appears only on rows whose isFirstUnbind is set, so a color
     * heads its group once.
     */
    private SkusShowTypeEnum showTypeEnum = SkusShowTypeEnum.SKUS_COLOR;
    /**
     * When false, the size column shows the color instead, and mHasLongLengthColor then moves the
     * color into tv_color and shows the view_room spacer.
     */
    private boolean hasSize = true;
    private boolean mHasLongLengthColor = false;

    /**
     * Rebinds every row so the stock column switches between getStockQty and getTypeStockQty for
     * the new type.
     */
    public void setShowStockType(String showStockType) {
        this.showStockType = showStockType;
        notifyDataSetChanged();
    }

    public String getShowStockType() {
        return showStockType;
    }

    /**
     * A null or empty value means rows show the plain stock quantity.
     */
    public String showStockType;

    /**
     * Set to true once setShowTypeEnum has been called.
     */
    boolean isInit = false;
    /**
     * Decimal places used when formatting the sale price; the constructor replaces the default
     * with the configured SKU price precision.
     */
    private int floatLength = 2;
    /**
     * Changing this does not rebind rows, so set it before the list is bound or call
     * notifyDataSetChanged afterwards.
     */
    public boolean showOnWayQty = false;

    /**
     * True when the rows are billing-page lines that each carry their own billType; this hides
     * layout_selected and changes the sign rules for quantity entry.
     */
    private boolean mIsFromBillingPage;
    public boolean isGift;//是否是赠品模式
    /**
     * Read once when the adapter is created; later changes to box mode in BillingDataManager are
     * not picked up by this adapter.
     */
    public boolean isBoxMode = BillingDataManager.getInstance().isBoxMode();//是否是箱模式

    /**
     * Rebinds every row so each price label shows 0 in gift mode.
     */
    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
        notifyDataSetChanged();
    }

    public NormalSkuAdapter() {
        super(R.layout.item_normal_skus);
        floatLength = UserConfigManager.getSkuPriceDot();
    }

    /**
     * Does not rebind; rows already on screen keep their old color visibility until they are next
     * bound.
     */
    public void setShowTypeEnum(SkusShowTypeEnum showTypeEnum) {
        this.showTypeEnum = showTypeEnum;
        isInit = true;
    }

    /**
     * Must be bound before any quantity field gains focus, because the focus listener calls
     * setPointText and bindEdit on it directly.
     */
    private KeyBordView mKeyboardView;

    public void bindKeyboardView(KeyBordView keyboardView) {
        mKeyboardView = keyboardView;
    }

    public void setHasSize(boolean hasSize) {
        this.hasSize = hasSize;
    }

    public void setHasLongLengthColor(boolean hasLongLengthColor) {
        mHasLongLengthColor = hasLongLengthColor;
    }

    public void setmIsFromBillingPage(boolean mIsFromBillingPage) {
        this.mIsFromBillingPage = mIsFromBillingPage;
    }

    /**
     * Runs for every row as it is bound or recycled. Each visible state is therefore recomputed
     * here from the model and from global config rather than kept in the view.
     */
    @Override
    protected void convert(BaseViewHolder holder, SkuCheckModel skuitem) {
        //箱号
        holder.setVisible(R.id.tv_qty_pack, isBoxMode);
        // An empty pack quantity is shown as "1".
        holder.setText(R.id.tv_qty_pack, StringUtil.isEmpty(skuitem.packQty) ? "1" : skuitem.packQty);

        holder.setVisible(R.id.tv_color, (showTypeEnum == SkusShowTypeEnum.SKUS_ALL && skuitem.isFirstUnbind) || (!hasSize && mHasLongLengthColor));
        holder.setText(R.id.tv_color, skuitem.color);
        String spec = hasSize ? skuitem.size : skuitem.color;
        holder.setText(R.id.tv_size, StringUtil.isEmpty(spec) ? "-" : spec);
        holder.setVisible(R.id.tv_size, hasSize || !mHasLongLengthColor);
        holder.setVisible(R.id.view_room, !hasSize && mHasLongLengthColor);

        // The adapter position is stored as the tag on both buttons so the click and long-touch
        // handlers can find the row.
        holder.setTag(R.id.btn_add, holder.getAdapterPosition());
        holder.setTag(R.id.btn_minus, holder.getAdapterPosition());

        // In take-all mode no click or touch handlers are attached to the buttons, and the field
        // is disabled further down.
        if (!UserConfigManager.getIsTakeAll()) {
            holder.addOnClickListener(R.id.btn_minus);
            holder.addOnClickListener(R.id.btn_add);
            holder.getView(R.id.btn_add).setOnTouchListener(mLongTouchListener);
            holder.getView(R.id.btn_minus).setOnTouchListener(mLongTouchListener);
        }
        OrderType mOrderType = BillingDataManager.getInstance().orderType;
        holder.setVisible(R.id.tv_sale_price, mOrderType != OrderType.REQUISITION && mOrderType != OrderType.STOCKTAKING);

        holder.setVisible(R.id.layout_selected, !mIsFromBillingPage && !isBoxMode);
        // getStockQty is still needed as the fallback text and later by hasEnoughStock.
        String qty = skuitem.getStockQty();
        holder.setText(R.id.tv_stock, StringUtil.isNotEmpty(showStockType) ? skuitem.getTypeStockQty(showStockType) : qty);
        //在途
        holder.setText(R.id.tv_purchase_qty, "在途:" + skuitem.purchaseQty);
        holder.setVisible(R.id.tv_purchase_qty, showOnWayQty);

        EditText qtyEdit = holder.getView(R.id.ed_checked_qty);
        // Tagged before setText, which the watcher and the stock filter of a focused field see.
        qtyEdit.setTag(skuitem);
        qtyEdit.setTag(R.id.point0, holder.getBindingAdapterPosition());
        holder.setText(R.id.ed_checked_qty, skuitem.getCheckQtyStr());
        // A leading or embedded "-" marks a negative quantity, which is colored before any stock
        // check.
        if (skuitem.getCheckQtyStr().contains("-")) {
            holder.setTextColor(R.id.ed_checked_qty, Color.parseColor("#F95757"));
        } else {
            holder.setTextColor(R.id.ed_checked_qty, hasEnoughStock(skuitem) ? Color.parseColor("#262A2E") : Color.parseColor(BillingSkusDialog.unEnoughStockTextColor));
        }

        // Scans every line in the billing data for this SKU and stops once two matching SALE or
        // RETURN lines are found. For example, a SALE line with "3" and a RETURN line with "-1"
        // give "3" and "-1"; a SKU with no lines keeps "0" and "0". The cost is linear in the
        // number of lines for each bound row.
        int count = 0;
        String saleNum = "0";
        String returnNum = "0";
        for (SkuCheckModel temp : BillingDataManager.getInstance().allSkuArray) {
            if (temp.skuId.equals(skuitem.skuId)) {
                if (temp.billType == BillType.SALE) {
                    saleNum = temp.getCheckQtyStr();
                    count++;
                }
                if (temp.billType == BillType.RETURN) {
                    returnNum = temp.getCheckQtyStr();
                    count++;
                }
                if (count == 2) {
                    break;
                }
            }
        }
        holder.setText(R.id.tv_qty_sale, saleNum);
        holder.setText(R.id.tv_qty_return, returnNum);

        // A new filter is set on every bind so it reflects the current mIsFromBillingPage value
        // for this recycled view.
        qtyEdit.setFilters(new InputFilter[]{new SaleStockFilter(qtyEdit, mIsFromBillingPage)});
        // The shared focus listener is installed only once per view; it reads the model from the
        // tag set above.
        if (qtyEdit.getOnFocusChangeListener() == null) {
            qtyEdit.setOnFocusChangeListener(mQtyFoucsChangeListener);
        }
        qtyEdit.setEnabled(!UserConfigManager.getIsTakeAll());
        qtyEdit.setFocusable(!UserConfigManager.getIsTakeAll());
        qtyEdit.setFocusableInTouchMode(!UserConfigManager.getIsTakeAll());

        TextView tv_sale_price = holder.getView(R.id.tv_sale_price);
        // The click listener is also attached only once per view. Re-tagging on every bind is what
        // points it at the current row's model.
        if (!tv_sale_price.hasOnClickListeners()) {
            tv_sale_price.setOnClickListener(mPriceClick);
        }
        tv_sale_price.setTag(skuitem);

        //箱模式下 在售价的下方展示【销售数量/退货数量】
        String boxNum = "";
        // In box mode the price label gets a second line of the form "sale/return", for example
        // "12.00\n3/-1".
        if (isBoxMode) {
            boxNum = "\n" + saleNum + "/" + returnNum;
        }
        // Orders that use cost price show costPrice; all others show the sale price. When a price
        // is hidden, "***" is shown and the label is made unclickable.
        if (OrderType.isUserCostPrice()) {
            if (UserConfigManager.getIsShowCostPrice()) {
                holder.setText(R.id.tv_sale_price, CurrencyUtil.getPurchasePriceFormat(skuitem.costPrice));
            } else {
                holder.setText(R.id.tv_sale_price, "***");
                tv_sale_price.setFocusable(false);
                tv_sale_price.setFocusableInTouchMode(false);
                tv_sale_price.setClickable(false);
            }
        } else {
            if (UserConfigManager.getIsShowSalePrice()) {
                // Dividing by "1" with floatLength only rescales the price to the configured
                // number of decimal places.
                holder.setText(R.id.tv_sale_price, CurrencyUtil.div(skuitem.price, "1", floatLength) + boxNum);
            } else {
                holder.setText(R.id.tv_sale_price, "***" + boxNum);
                tv_sale_price.setFocusable(false);
                tv_sale_price.setFocusableInTouchMode(false);
                tv_sale_price.setClickable(false);
            }
        }

        // Gift mode overrides whichever price was chosen above and shows 0, keeping the box-count
        // line.
        if (isGift) {
            holder.setText(R.id.tv_sale_price, "0" + boxNum);
        }

        StringUtil.setSignedTxtSpan(tv_sale_price, 0, Color.parseColor("#262A2E"), 0, boxNum);

        // Only the button's alpha changes here. In a sale order, plus is dimmed to 0.3 once
        // MinSaleStockHelper reports that the maximum quantity is reached, and it is always dimmed
        // in take-all mode.
        boolean enableAdd = true;
        if (mOrderType == OrderType.SALE_ORDER) {
            if (MinSaleStockHelper.isTheMaxCheckQty(skuitem, mIsFromBillingPage)) {

                enableAdd = false;
            }

        }

        if (UserConfigManager.getIsTakeAll()) {
            enableAdd = false;
        }
        holder.setAlpha(R.id.btn_add, enableAdd ? 1.0f : 0.3f);

        // Minus is dimmed in sale orders in take-all mode, or for a notReturnSku at quantity "0".
        // For order types that forbid negatives, it is dimmed at any quantity of 0 or below. For
        // example, "2" stays enabled and "0" is dimmed.
        boolean enableMinus = true;
        if (mOrderType == OrderType.SALE_ORDER) {
            if (UserConfigManager.getIsTakeAll()) {
                enableMinus = false;
            } else if (skuitem.notReturnSku && NumberUtils.compareTo(skuitem.getCheckQtyStr(), "0") == 0) {
                enableMinus = false;
            }
        }
        if (!TextUtils.isEmpty(OrderType.getNotNegativeType())) {
            //不能有负数的单据
            if (NumberUtils.compareTo(skuitem.getCheckQtyStr(), "0") <= 0) {
                enableMinus = false;
            }
        }

        holder.setAlpha(R.id.btn_minus, enableMinus ? 1.0f : 0.3f);

        // The quantity controls are hidden while an update-order tip is pending or during unicode
        // billing.
        holder.setVisible(R.id.ed_checked_qty, isQtyHandleVisible());
        holder.setVisible(R.id.btn_minus, isQtyHandleVisible());
        holder.setVisible(R.id.btn_add, isQtyHandleVisible());
    }

    private boolean isQtyHandleVisible() {
        return
                StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())
                        && !isUnicodeBilling() &&
                        StringUtil.isEmpty(UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString());
    }

    /**
     * 是否还有库存
     */
    public boolean hasEnoughStock(SkuCheckModel skuitem) {
        // Stock is checked only for sale, book and requisition orders. The method returns false
        // when stock is below a non-zero checked quantity. For example, stock "5" with quantity
        // "7" gives false, quantity "0" gives true, and every other order type always gives true.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER ||
                BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER ||
                BillingDataManager.getInstance().orderType == OrderType.REQUISITION) {
            if (NumberUtils.compareTo(skuitem.getStockQty(), skuitem.getCheckQtyStr()) < 0 && NumberUtils.compareTo("0",skuitem.getCheckQtyStr()) != 0) {
                return false;
            }
        }
        return true;
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    OnCommitListener onCommitListener;

    /**
     * Builds "iId*propertiesValue*price--款改价", using costPrice unless tpye is "sale". Any
     * exception, including one from a null tpye, is swallowed so price editing continues.
     */
    private void addUpdatePriceEvent(SkuCheckModel skuitem, String tpye) {

        try {
            String stistic = tpye.equals("sale") ? (skuitem.iId + "*" + skuitem.propertiesValue + "*" + skuitem.price + "--款改价")
                    : (skuitem.iId + "*" + skuitem.propertiesValue + "*" + skuitem.costPrice + "--款改价");
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), stistic);
        } catch (Exception e) {
        }
    }

    /**
     * convert attaches whatever value is current when a row binds, so set it before the list is
     * shown.
     */
    LongTouchListener mLongTouchListener;

    public void setLongTouchListener(LongTouchListener longTouchListener) {
        mLongTouchListener = longTouchListener;
    }


    /**
     * Holds the field that last gained focus. The watcher acts only when this is also the
     * RecyclerView's focused view, so text set on other rows during binding is ignored.
     */
    private EditText curFocusEdit;
    /**
     * A single watcher instance is shared and attached only to the focused field, then removed
     * again when that field loses focus.
     */
    private final FloatTextWatcher mWatcher = new FloatTextWatcher(10, 4) {
        @Override
        public void afterTextChanged(Editable s) {
            View focusView = getRecyclerView().findFocus();

            if (focusView != null && curFocusEdit != null && curFocusEdit == focusView) {
                String qty = s.toString();
                // Empty input counts as "0", except in stocktaking, where an empty quantity is
                // kept as entered.
                if (TextUtils.isEmpty(qty)) {
                    if (BillingDataManager.getInstance().orderType != OrderType.STOCKTAKING) {
                        qty = "0";
                    }
                }

                SkuCheckModel currentSkuCheckModel = (SkuCheckModel) curFocusEdit.getTag();
                if (currentSkuCheckModel != null) {
                    if (curFocusEdit.getId() == R.id.ed_checked_qty) {

                        // While a range is selected, for example right after focus selects all,
                        // the model is left unchanged.
                        if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {
                            return;
                        }
                        currentSkuCheckModel.setCheckQtyStr(qty);

                        BillingDataManager billingDataManager = BillingDataManager.getInstance();
                        // True for an outbound purchase order that already exists, when the
                        // adapter is not on the billing page.
                        boolean isOutOfPurchaseOrder = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.OUT;

                        // For return-only permission, book returns, outbound existing purchase
                        // orders, or RETURN lines on the billing page, a positive entry is turned
                        // negative. Typing "3" becomes "-3". The setText call triggers this
                        // watcher again with "-3", which is not positive, so it does not repeat.
                        // The delayed call moves the cursor after the new text.
                        if ((!mIsFromBillingPage && MenuConfigManager.hasOnlyReturnPermission() || billingDataManager.isBookReturn() || isOutOfPurchaseOrder || mIsFromBillingPage && currentSkuCheckModel.billType == BillType.RETURN) && NumberUtils.compareTo(currentSkuCheckModel.getCheckQtyStr(), "0") > 0) {
                            curFocusEdit.setText("-" + currentSkuCheckModel.getCheckQtyStr());
                            curFocusEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                }
                            }, 100);
                        }

                        if (curFocusEdit.getText().toString().contains("-")) {
                            curFocusEdit.setTextColor(Color.parseColor("#F95757"));//负数显示红色
                        } else {
                            curFocusEdit.setTextColor(hasEnoughStock(currentSkuCheckModel) ? Color.parseColor("#262A2E") : Color.parseColor(BillingSkusDialog.unEnoughStockTextColor));
                        }
                        // Tells the listener that a quantity changed, with an empty first argument
                        // and "qty" as the kind.
                        if (onCommitListener != null) {
                            onCommitListener.onCommit("", "qty");
                        }
                    } else {
                        // Any field other than the quantity is treated as a price: sale orders
                        // update price, all others update costPrice, and an update-price event is
                        // recorded.
                        String type = "";
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            currentSkuCheckModel.price = qty;
                            type = "sale";
                        } else {
                            currentSkuCheckModel.costPrice = qty;
                            type = "purchase";
                        }
                        addUpdatePriceEvent(currentSkuCheckModel, type);

                    }
                }
            }
        }
    };

    /**
     * Does nothing for an existing sent sale order whose warehouse has packing activated. In that
     * case no watcher or keyboard is attached.
     */
    private final View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (NormalSkuAdapter.this.isUpdatingSaleOrderAndCurWmsIsPackActivated()) {
                return;
            }
            EditText editText = (EditText) view;
            String qty = editText.getText().toString();
            SkuCheckModel currentSkuCheckModel = (SkuCheckModel) editText.getTag();
            if (focus) {
                editText.addTextChangedListener(mWatcher);
                curFocusEdit = editText;//保存当前的数量输入框

                BillingDataManager billingDataManager = BillingDataManager.getInstance();

                // Decides whether the keyboard's point key shows "-". It is hidden for sale-only
                // permission, SALE lines on the billing page, inbound existing purchase orders,
                // requisitions and stocktaking.
                boolean isShow = false;
                // Matches the outbound check in the watcher, but for the IN direction.
                boolean isInOutOfPurchaseOrder = !mIsFromBillingPage && billingDataManager.orderType == OrderType.PURCHASE_ORDER && billingDataManager.hasOrder() && billingDataManager.inOutEnum == InOutEnum.IN;
                //只有单据可退货时才显示负号
                if ((!mIsFromBillingPage && MenuConfigManager.hasOnlySalePermission()) || (mIsFromBillingPage && currentSkuCheckModel.billType == BillType.SALE) || isInOutOfPurchaseOrder || billingDataManager.orderType == OrderType.REQUISITION || billingDataManager.orderType == OrderType.STOCKTAKING) {
                    isShow = false;
                } else {
                    isShow = true;
                }

                if (isShow) {
                    mKeyboardView.setPointText("-");
                } else {
                    mKeyboardView.setPointText("");
                }
                // The keyboard is bound to the field after the point key is set, so the key
                // matches this row's sign rule.
                mKeyboardView.bindEdit(editText);
                // Any failure from setSelection is ignored.
                try {
                    editText.setSelection(qty.length());
                } catch (Exception e) {
                }
                // A "0" or "-0" is cleared so that typing replaces it. The watcher is already
                // attached and sees the empty text, so it writes "0" back to the model, except in
                // stocktaking.
                if (qty.equals("0") || qty.equals("-0")) {
                    editText.setText("");
                } else {
                    try {
                        // Any other value is fully selected, and the watcher's selection check
                        // leaves the model unchanged until the user types.
                        Selection.selectAll(editText.getText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When focus is lost with an empty field or a lone "-", and the model's quantity
                // is "0", the field is reset to "0". This happens before the watcher is detached.
                if ((qty.equals("") || qty.equals("-")) && currentSkuCheckModel.getCheckQtyStr().equals("0")) {
                    editText.setText("0");
                }
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };


    private final View.OnClickListener mPriceClick = new View.OnClickListener() {
        @Override

        public void onClick(View v) {

            // The guard runs before any password check, so no dialog appears in gift mode.
            if (isGift) {
                //赠品模式下不允许改单价
                return;
            }

            TextView editText = (TextView) v;
            // mContext must unwrap to a BaseActivity, because the result is cast directly for both
            // the password check and the dialog's fragment manager.
            PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) scanForActivity(mContext), null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {

                @Override
                public void onCheckPwdSuccess() {
                    // The tag is read when the password check succeeds, so it is the model bound
                    // to the label at that moment.
                    SkuCheckModel item = (SkuCheckModel) editText.getTag();

                    DFModifyPrice dg = DFModifyPrice.newInstance(item, new DFModifyPrice.Callback() {
                        @Override
                        public void success(boolean isModify, String price, HashMap<String, HashMap<String, String>> stringHashMapHashMap) {
                            if (!isModify) {
                                return;
                            }

                            // A second line of box counts is kept. For example, "12.00\n3/-1" with
                            // a new price of "10" becomes "10\n3/-1", and the span is reapplied to
                            // the count part.
                            String priceTxt = editText.getText().toString();
                            String[] txt = priceTxt.split("\n");
                            if (txt.length == 2) {
                                priceTxt = price + "\n" + txt[1];
                                editText.setText(priceTxt);
                                StringUtil.setSignedTxtSpan(editText, 0, Color.parseColor("#262A2E"), 0, txt[1]);
                            } else {
                                editText.setText(price);
                            }

                            // The new price goes to the same field convert displays: costPrice
                            // when the order uses cost price, otherwise price.
                            if (OrderType.isUserCostPrice()) {
                                item.costPrice = price;
                            } else {
                                item.price = price;
                            }

                            // Notifies EventBus subscribers that a price in the SKU dialog
                            // changed.
                            EventBus.getDefault().post(new BillingSkusDialogChangePriceEvent());
                        }
                    });

                    // The dialog factory can return null, in which case nothing is shown.
                    if (dg == null) {
                        return;
                    }

                    dg.showNow(((BaseActivity) scanForActivity(mContext)).getSupportFragmentManager(), "DFModifyPrice");
                }

                @Override
                public void onCheckPwdFail() {

                }
            });
        }
    };

    /**
     * Follows the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null for a null context or when the chain ends without one.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Packing activation comes from the selected warehouse's lookup, or from the config center
     * when no warehouse is selected. The result is true only for a sale order that already exists
     * and whose status equals "sent", ignoring case.
     */
    private boolean isUpdatingSaleOrderAndCurWmsIsPackActivated() {
        boolean hasPermissionCodePackActive = false;
        boolean isPackActivated_AtConfigCenter = UserConfigManager.getIsPackActivated();
        WareHouseEntity warehouseEntity = WarehouseManager.getSelectWareHouseEntity();
        if (warehouseEntity != null) {
            hasPermissionCodePackActive = WarehouseManager.findWarehousePackActivated(warehouseEntity.wmsCoId, warehouseEntity.wmsCoName);
        } else {
            hasPermissionCodePackActive = isPackActivated_AtConfigCenter;
        }

        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        // When an order detail is present, its status is dereferenced directly, so it must be
        // non-null.
        boolean orderIsSent = orderDetailModel != null && orderDetailModel.status.equalsIgnoreCase("sent");

        return hasPermissionCodePackActive && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER && BillingDataManager.getInstance().hasOrder() && orderIsSent;
    }

    private boolean isUnicodeBilling() {
        return BillingDataManager.getInstance().isUnicodeBilling();
    }
}
