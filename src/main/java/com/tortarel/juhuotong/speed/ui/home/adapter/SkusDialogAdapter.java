/*
 * Binds each SKU row of a quantity dialog: a size or property label, stock, the entered quantity,
 * sale and return totals gathered from BillingDataManager's allSkuArray, and a price field.
 * Quantity and price fields share focus listeners that attach a single TextWatcher only while a
 * field holds focus and bind that field to the external KeyBordView. The watcher writes the typed
 * value back into the SkuCheckModel tagged on the field and posts a SkuCheckChangeMessage on
 * EventBus. setKeyBordView must be called before any field can gain focus, because both focus
 * listeners call the keyboard view directly.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.SmallApp;
import com.tortarel.juhuotong.speed.ui.home.model.SkuCheckChangeMessage;
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsPopu;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import org.greenrobot.eventbus.EventBus;

public class SkusDialogAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    /**
     * When true and mShowAllSkus is false, the row label shows item.size; otherwise it shows
     * propertiesValue.
     */
    private boolean mHasSize = true;

    public void setmSwitchSkuId(String mSwitchSkuId) {
        this.mSwitchSkuId = mSwitchSkuId;
    }

    public void setHasSize(boolean hasSize) {
        mHasSize = hasSize;
    }

    public void setShowAllSkus(boolean showAllSkus) {
        mShowAllSkus = showAllSkus;
    }

    /**
     * When non-empty, the row whose skuId matches has its quantity field and both buttons disabled
     * and dimmed to 0.4 alpha. The empty default leaves every row editable.
     */
    private String mSwitchSkuId = "";
    private boolean mShowAllSkus = false;

    public void setKeyBordView(KeyBordView keyBordView) {
        this.mKeyBordView = keyBordView;
    }

    public void setIsFromBillingPage(boolean isFromBillingPage) {
        this.mIsFromBillingPage = isFromBillingPage;
    }

    /**
     * The field the watcher acts on. It is set when a quantity field gains focus, or when a price
     * field passes the password check, and it is compared against the RecyclerView's focused view.
     */
    private EditText curFocusEdit;
    private KeyBordView mKeyBordView;
    private boolean mIsFromBillingPage;

    public SkusDialogAdapter() {
        super(R.layout.item_skus);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // The price column is hidden for requisition orders.
        helper.setVisible(R.id.tv_sale_price, !(BillingDataManager.getInstance().orderType == OrderType.REQUISITION));
        helper.setVisible(R.id.layout_selected, !(mIsFromBillingPage || GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU));
        helper.setText(R.id.tv_size, mHasSize && !mShowAllSkus ? item.size : item.propertiesValue);
        if (mIsFromBillingPage) {
            helper.setTextColor(R.id.tv_size, item.billType == BillType.SALE ? Color.parseColor("#D9353C") : Color.parseColor("#04C56A"));
        }
        helper.setText(R.id.tv_stock, item.getStockQty());
        // A stock value of zero or less is drawn in red through a span.
        if (!StringUtil.isEmpty(item.getStockQty()) && StringUtil.toInt(item.getStockQty()) <= 0) {
            StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_stock), 0, Color.parseColor("#ff0000"), 0, item.getStockQty());
        }
        EditText editText = helper.getView(R.id.tv_qty_color);
        // Tagged before setText, which the watcher of a focused field sees.
        editText.setTag(item);
        helper.setText(R.id.tv_qty_color, item.checkedQty + "");
        helper.setTextColor(R.id.tv_qty_color, (item.checkedQty >= 0) ? Color.parseColor("#333333") : Color.parseColor("#04C56A"));
        // The stock column is hidden for purchase orders.
        helper.setVisible(R.id.tv_stock, BillingDataManager.getInstance().orderType != OrderType.PURCHASE_ORDER);
        // Picks up the checkedQty of the SALE entry and the RETURN entry that share this skuId.
        // The scan stops once two matching entries of either type are seen. For example, a sale
        // entry with 3 and a return entry with 2 show "3" and "2"; with no match, both show "0".
        int sale = 0;
        int ret = 0;
        int i = 0;
        for (SkuCheckModel model : BillingDataManager.getInstance().allSkuArray) {
            if (model.skuId.equals(item.skuId)) {
                if (model.billType == BillType.SALE) {
                    sale = model.checkedQty;
                    i++;
                }
                if (model.billType == BillType.RETURN) {
                    ret = model.checkedQty;
                    i++;
                }
                if (i == 2) {
                    break;
                }
            }
        }
        helper.setText(R.id.tv_qty_sale, sale + "");
        helper.setText(R.id.tv_qty_return, ret + "");
        // Clicks are routed through the adapter's child-click callback. The tagged item lets that
        // handler find the model for the row.
        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.setTag(R.id.btn_minus, item);
        helper.setTag(R.id.btn_add, item);

        // Recycled views keep their listener, so it is attached only once. The listener reads the
        // current model from the tag, which convert refreshes on every bind.
        if (editText.getOnFocusChangeListener() == null) {
            editText.setOnFocusChangeListener(mQtyFoucsChangeListener);
        }
        if (mIsFromBillingPage) {
            // On Enter, posts a commit message with an empty colour. Returning false leaves the
            // key to its default handling.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (((BaseActivity) mContext).isKeyEnter(actionId, event)) {
                        SkuCheckChangeMessage model = new SkuCheckChangeMessage("");
                        model.doCommit = true;
                        EventBus.getDefault().post(model);
                    }
                    return false;
                }
            });
        }
        EditText priceEditText = (EditText) helper.getView(R.id.tv_sale_price);
        if (priceEditText.getOnFocusChangeListener() == null) {
            // The soft keyboard is suppressed because input comes from KeyBordView.
            // scanForActivity unwraps mContext to reach the Activity.
            priceEditText.setOnFocusChangeListener(mPriceFoucsChangeListener);
            ViewUtil.forbidSoft(priceEditText, scanForActivity(mContext));
        }
        priceEditText.setTag(item);
        // The cost price is shown only when the user config allows it. Otherwise the field shows a
        // mask and is made unfocusable and unclickable.
        if (OrderType.isUserCostPrice()) {
            if (UserConfigManager.getIsShowCostPrice()) {
                // The price is passed through div by "1" with scale 2 before display.
                helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.costPrice, "1", 2));
            } else {
                helper.setText(R.id.tv_sale_price, "***");
                priceEditText.setFocusable(false);
                priceEditText.setFocusableInTouchMode(false);
                priceEditText.setClickable(false);
            }
        } else {
            helper.setText(R.id.tv_sale_price, CurrencyUtil.div(item.price, "1", 2));
        }
        // Grey for zero, red for positive, green for negative. The watcher applies the same rule
        // while the user types.
        if (item.checkedQty == 0) {
            editText.setTextColor(Color.parseColor("#999999"));
        } else if (item.checkedQty > 0) {
            editText.setTextColor(Color.parseColor("#D9353C"));
        } else {
            editText.setTextColor(Color.parseColor("#04C56A"));
        }

        if (!StringUtil.isEmpty(mSwitchSkuId)) {
            editText.setFocusable(!item.skuId.equals(mSwitchSkuId));
            editText.setFocusableInTouchMode(!item.skuId.equals(mSwitchSkuId));
            editText.setAlpha(!item.skuId.equals(mSwitchSkuId) ? 1 : 0.4f);
            helper.getView(R.id.btn_minus).setClickable(!item.skuId.equals(mSwitchSkuId));
            helper.getView(R.id.btn_minus).setAlpha(!item.skuId.equals(mSwitchSkuId) ? 1 : 0.4f);
            helper.getView(R.id.btn_add).setClickable(!item.skuId.equals(mSwitchSkuId));
            helper.getView(R.id.btn_add).setAlpha(item.skuId.equals(mSwitchSkuId) ? 0.4f : 1);
        }
        // The input area is hidden while UpdateOrderUtil returns a tip string. The same condition
        // makes the quantity focus listener return early.
        helper.setVisible(R.id.layout_input_item, StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString()));
    }

    /**
     * The watcher is attached as soon as the field gains focus, but curFocusEdit and the keyboard
     * binding change only after the password succeeds. Until then, the watcher's focus comparison
     * ignores this field. On failure, clearFocus triggers the else branch, which removes the
     * watcher again.
     */
    View.OnFocusChangeListener mPriceFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText editText = (EditText) v;
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                // Price editing requires the price password first
                PricePwdCheckHelper.getInstance().checkPwd((BaseActivity) mContext, null, new PricePwdCheckHelper.OnCheckPwdSuccessListener() {
                    @Override
                    public void onCheckPwdSuccess() {
                        curFocusEdit = editText;
                        mKeyBordView.bindEdit(editText);
                        mKeyBordView.setPointText(".");
                        // Selecting the whole price makes the next keyboard input replace it.
                        editText.setSelection(0, editText.getText().toString().length());
                    }

                    @Override
                    public void onCheckPwdFail() {
                        editText.clearFocus();
                    }
                });
            } else {
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };

    View.OnFocusChangeListener mQtyFoucsChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // While a tip string exists, no watcher is attached, so nothing typed in a quantity
            // field is recorded.
            if (!StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())) {
                return;
            }

            EditText editText = (EditText) v;
            String editTextStr = editText.getText().toString();
            SkuCheckModel model = (SkuCheckModel) editText.getTag();
            if (hasFocus) {
                editText.addTextChangedListener(mWatcher);
                curFocusEdit = editText;
                BillingDataManager dataManager = BillingDataManager.getInstance();
                // True for an inbound purchase order opened outside the billing page when an order
                // already exists.
                boolean isIn = mIsFromBillingPage == false && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.IN;
                // The keyboard's extra key is blanked where negative input is not allowed. In
                // every other case it offers "-".
                if ((mIsFromBillingPage && model.billType == BillType.SALE) || isIn || GoodsPopu.mPopuIndex == GoodsPopu.PEIFAHUO_SWITCH_SKU) {
                    mKeyBordView.setPointText("");
                } else {
                    mKeyBordView.setPointText("-");
                }

                mKeyBordView.bindEdit(editText);
                try {
                    editText.setSelection(editTextStr.length());
                } catch (Exception e) {
                }
                // A "0" or "-0" is cleared so typing starts fresh. The cleared text passes through
                // the watcher as "0". Any other value is fully selected so the next input replaces
                // it.
                if (editTextStr.equals("0") || editTextStr.equals("-0")) {
                    editText.setText("");
                } else {
                    try {
                        Selection.selectAll(editText.getText());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // On blur, an empty or lone "-" is restored to "0" when the model quantity is 0.
                // The watcher ignores this change because the field no longer has focus.
                if ((editTextStr.equals("") || editTextStr.equals("-"))
                        && model.checkedQty == 0) {
                    editText.setText("0");
                }
                editText.removeTextChangedListener(mWatcher);
            }
        }
    };

    /**
     * One watcher instance serves every field. This works because it is attached only to the
     * focused field and reads the model from curFocusEdit's tag.
     */
    MWatcher mWatcher = new MWatcher();

    class MWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only edits in the focused field count. Text set by convert on other rows, or by a
            // field that just lost focus, is ignored.
            Object focusView = getRecyclerView().findFocus();
            if (focusView != null && curFocusEdit != null && curFocusEdit == focusView) {
                String str = s.toString();
                // Empty text is treated as zero.
                if (StringUtil.isEmpty(str))
                    str = "0";
                SkuCheckModel skuModel = (SkuCheckModel) curFocusEdit.getTag();
                if (skuModel != null) {
                    if (curFocusEdit.getId() == R.id.tv_qty_color) {
                        // While a range is selected, such as after a select-all, the quantity is
                        // not parsed from the text.
                        if (curFocusEdit.getSelectionEnd() > curFocusEdit.getSelectionStart()) {
                            return;
                        }
                        skuModel.checkedQty = StringUtil.toInt(str);
                        if (skuModel.checkedQty == 0) {
                            curFocusEdit.setTextColor(Color.parseColor("#999999"));
                        } else if (skuModel.checkedQty > 0) {
                            curFocusEdit.setTextColor(Color.parseColor("#D9353C"));
                        } else {
                            curFocusEdit.setTextColor(Color.parseColor("#04C56A"));
                        }
                        BillingDataManager dataManager = BillingDataManager.getInstance();
                        // Outgoing and return quantities are entered as negative numbers
                        if (((mIsFromBillingPage == false && dataManager.orderType == OrderType.PURCHASE_ORDER && dataManager.hasOrder() && dataManager.inOutEnum == InOutEnum.OUT) || (mIsFromBillingPage && skuModel.billType == BillType.RETURN)) && skuModel.checkedQty > 0) {
                            // Setting the text re-enters this watcher with the negative value,
                            // which skips this branch, so the re-entry happens only once. For
                            // example, typing 5 on a return row first stores 5 (red), then becomes
                            // "-5", which stores -5 (green). The message is posted by both the
                            // nested call and the outer call.
                            curFocusEdit.setText("-" + skuModel.checkedQty);
                            // setText resets the caret, so it is moved to the end after a short
                            // delay.
                            curFocusEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    curFocusEdit.setSelection(curFocusEdit.getText().toString().length());
                                }
                            }, 100);
                        }
                    } else {
                        // Sale orders write price and other order types write costPrice. Each
                        // change is then reported as an analytics event.
                        String type = "sale";
                        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                            skuModel.price = str;
                        } else {
                            type = "purchase";
                            skuModel.costPrice = str;
                        }
                        addUpdatePriceEvent(skuModel, type);
                    }
                    EventBus.getDefault().post(new SkuCheckChangeMessage(skuModel.color));
                }
            }
        }
    }

    /**
     * Builds "iId*propertiesValue*price" with a fixed suffix; costPrice replaces price for the
     * purchase type. For example, iId 12, "M" and "9.50" give "12*M*9.50" plus the suffix.
     * Exceptions are swallowed so that reporting never interrupts typing.
     */
    private void addUpdatePriceEvent(SkuCheckModel model, String type) {
        try {
            String value = type.equals("sale") ? model.iId + "*" + model.propertiesValue + "*" + model.price + "--款改价" : model.iId + "*" + model.propertiesValue + "*" + model.costPrice + "--款改价";
            UMengEvent.addUpdatePriceEvent(SmallApp.getAppContext(), value);
        } catch (Exception e) {
        }
    }


    /**
     * Follows the getBaseContext chain of ContextWrappers until it reaches an Activity. Returns
     * null if the chain ends without one.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }
}
