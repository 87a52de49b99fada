/*
 * Renders the payment summary block of an order screen: item counts and totals, the amount still
 * due, warehouse, shop, seller, labels, remark, dates and the billing mode. Each tappable row is
 * turned into a named action for an OnCommitListener. The host calls bindData to fill every row
 * and pick which rows show, based on the order type held by BillingDataManager and on flags from
 * UserConfigManager. It then pushes the user's picks back through the set...Text methods and reads
 * them out with getOrderLabels, getCheckOutTypeString and getBillTypeString. bindData also writes
 * the chosen return warehouse and a trimmed order date back into the entity. The constructor reads
 * the order type, so it must be set before this view is inflated.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MLinearLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFUploadPic;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuItems;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.setting.activity.BindUserBillTypeActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PayContentView extends FrameLayout implements View.OnClickListener {
    /**
     * Return values of getCheckOutTypeString, each mapped from one billing-mode label shown in
     * mStatusTypeText.
     */
    public static final String FAHUO_KDPH = "直接配货";
    public static final String FAHUO_ZJ = "直接发货";
    public static final String FAHUO_ZJPH = "等待配货";

    private TextView mQtyAndAmountText;
    private TextView mFreeAmountText;
    private TextView mPaidAmountText;
    private TextView mPaidTipText;
    private TextView mWaitPayTipText;
    private TextView mWaitPayAmountText;
    private TextView mStatusTypeText;
    private TextView mWmsText;
    private TextView mReturnWmsText;
    private TextView mShopNameText;
    private TextView mSellerNameText;
    private TextView mRemarkText;
    private TextView mOrderLabelTv;
    private TextView mOrderTimeText;
    private TextView mPayTimeText;
    private TextView mPlanDeliveryDateText;
    private View mFreeSetLayout;
    private View mEditFreeAmountBtn;
    private View mChooseStatusTypeBtn;
    private View mChooseWmsBtn;
    private View mChooseReturnWmsBtn;
    private View mChooseShopBtn;
    private View mChooseSellerBtn;
    private View mChooseOrderLabelBtn;
    private View mEditRemarkBtn;
    private View mChooseOrderTimeBtn;
    private View mChoosePlanDeliveryDateBtn;
    private View mChoosePayTimeBtn;
    private View mCancelPayOrderBtn;
    private View mAmountAndQtyLayout;
    private NewOrderPayActivity.SELECT_QHTAB_ENUM mCurrentQHTab = NewOrderPayActivity.SELECT_QHTAB_ENUM.XCQH;

    public PayContentView(Context context) {
        this(context , null);
    }

    public PayContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation, view lookup and book-order hiding all run here, so the BillingDataManager order
     * type at construction time decides the book-order layout for the life of the view.
     */
    public PayContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_content, this);
        initView();
        setViewsGoneOfBookOrder();
    }

    /**
     * Divider between the date rows; setChildVisible shows it only when both order-date and custom
     * pay-date editing are enabled.
     */
    private View mTimeLineView;
    /**
     * Info icon next to the billing mode; tapping it opens a dialog that points to where the mode
     * is configured.
     */
    private View mBillTypeImg;

    private void initView() {
        mQtyAndAmountText = findViewById(R.id.tv_qty_and_amount);
        mFreeAmountText = findViewById(R.id.tv_free_amount);
        mPaidAmountText = findViewById(R.id.tv_amount_paid);
        mPaidTipText = findViewById(R.id.tv_tip_paid);
        mWaitPayTipText = findViewById(R.id.tv_tip_wait_pay);
        mWaitPayAmountText = findViewById(R.id.tv_amount_wait_pay);
        mStatusTypeText = findViewById(R.id.tv_status_type);
        mWmsText = findViewById(R.id.tv_wms);
        mReturnWmsText = findViewById(R.id.tv_wms_return);
        mShopNameText = findViewById(R.id.tv_shop_name);
        // Versions that are not "supper" get a lock icon on the warehouse, return-warehouse and
        // shop rows; otherwise any right-side image is cleared.
        if (!UserConfigManager.getVersionIsSupper()) {
            ViewUtil.setRightBtnImg(mWmsText, getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
            ViewUtil.setRightBtnImg(mReturnWmsText, getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
            ViewUtil.setRightBtnImg(mShopNameText, getResources().getDrawable(R.drawable.icon_lock), 0, 0, 14, 14);
        } else {
            ViewUtil.setRightBtnImg(mWmsText, null, 0, 0, 0, 0);
            ViewUtil.setRightBtnImg(mReturnWmsText, null, 0, 0, 0, 0);
            ViewUtil.setRightBtnImg(mShopNameText, null, 0, 0, 0, 0);
        }
        mSellerNameText = (TextView) findViewById(R.id.tv_seller_name);
        mRemarkText = (TextView) findViewById(R.id.tv_remark);
        mOrderTimeText = (TextView) findViewById(R.id.tv_order_time);
        mPayTimeText = (TextView) findViewById(R.id.tv_pay_time);
        mPlanDeliveryDateText = (TextView) findViewById(R.id.tv_plan_delivery_date);
        mFreeSetLayout = findViewById(R.id.layout_free_set);
        mEditFreeAmountBtn = findViewById(R.id.btn_edit_free);
        // Editing the free amount is offered only to users allowed to see sale prices, matching
        // the "***" masking in bindData.
        mEditFreeAmountBtn.setVisibility(UserConfigManager.getIsShowSalePrice() ? VISIBLE : GONE);
        mChooseStatusTypeBtn = findViewById(R.id.btn_status_type);
        mChooseWmsBtn = findViewById(R.id.btn_choose_wms);
        mChooseReturnWmsBtn = findViewById(R.id.btn_choose_wms_return);
        mChooseShopBtn = findViewById(R.id.btn_choose_shop);
        mChooseSellerBtn = findViewById(R.id.btn_choose_seller);
        mChooseSellerBtn.setVisibility(UserConfigManager.getIsShowOwner()?VISIBLE:GONE);

        mChooseOrderLabelBtn = findViewById(R.id.btn_choose_order_label);
        mOrderLabelTv = findViewById(R.id.tv_order_label);
        mEditRemarkBtn = findViewById(R.id.btn_edit_remark);
        mChooseOrderTimeBtn = findViewById(R.id.btn_order_time);
        mChoosePlanDeliveryDateBtn = findViewById(R.id.btn_plan_delivery_date);
        mChoosePayTimeBtn = findViewById(R.id.btn_pay_time);
        mCancelPayOrderBtn = findViewById(R.id.btn_cancel_paid_amount);
        mAmountAndQtyLayout = findViewById(R.id.layout_amount_and_qty);
        mTimeLineView = findViewById(R.id.line_time);
        mBillTypeImg = findViewById(R.id.iv_tip_billing);
        mPicLl = findViewById(R.id.pic_ll);
        mPicTv = findViewById(R.id.pic_tv);

        // The attachment row shows when collection-file upload is enabled or the order is a book
        // order; onClick checks the same condition again before opening the upload dialog.
        if (UserConfigManager.getEnableUpCollectionFiles() || isBookOrder()) {
            ViewEKt.setNewVisibility(mPicLl, VISIBLE);
        } else {
            ViewEKt.setNewVisibility(mPicLl, GONE);
        }

        mEditFreeAmountBtn.setOnClickListener(this);
        mChooseStatusTypeBtn.setOnClickListener(this);
        mChooseWmsBtn.setOnClickListener(this);
        mChooseReturnWmsBtn.setOnClickListener(this);
        mChooseShopBtn.setOnClickListener(this);
        mChooseSellerBtn.setOnClickListener(this);
        mChooseOrderLabelBtn.setOnClickListener(this);
        mEditRemarkBtn.setOnClickListener(this);
        mChooseOrderTimeBtn.setOnClickListener(this);
        mChoosePlanDeliveryDateBtn.setOnClickListener(this);
        mChoosePayTimeBtn.setOnClickListener(this);
        mCancelPayOrderBtn.setOnClickListener(this);
        mBillTypeImg.setOnClickListener(this);
        mPicLl.setOnClickListener(this);
    }

    public void setmCurrentQHTab(NewOrderPayActivity.SELECT_QHTAB_ENUM currentQHTab) {
        this.mCurrentQHTab = currentQHTab;
    }

    /**
     * Order of work: return warehouse, quantity and amount rows, paid rows for existing orders,
     * text rows, row visibility, dates, then the billing mode. A null entity leaves every row
     * unchanged.
     */
    public void bindData(OrderEntity orderEntity) {
        if (orderEntity == null) {
            return;
        }

        // Precedence groups this as: returnWhs is non-empty AND (oId parses to 0 OR (labels
        // contain "预约退货" AND status is not "sent")). So the return-warehouse row appears for new
        // orders, and for saved orders carrying that label that are not yet sent.
        if (orderEntity.returnWhs != null && !orderEntity.returnWhs.isEmpty() && (StringUtil.toInt(orderEntity.oId) == 0 || !TextUtils.isEmpty(orderEntity.labels) && orderEntity.labels.contains("预约退货") && !"sent".equalsIgnoreCase(orderEntity.status))) {
            mChooseReturnWmsBtn.setVisibility(View.VISIBLE);
            String lastWhId = orderEntity.whId;
            if (TextUtils.isEmpty(lastWhId)) {
                // With no warehouse on the entity, the id last saved under "billing_return_wms" is
                // used as the preferred pick.
                lastWhId = JustSP.getInstance().getJustSetting("billing_return_wms");
            }
            // 默认第一个仓
            String mWarehouse = orderEntity.returnWhs.get(0).name;
            String mWarehouseId = orderEntity.returnWhs.get(0).id;
            // A preferred id that matches no entry leaves the first warehouse selected. The result
            // is written to both whId and lastWhId, which changes the entity seen by the caller.
            if (StringUtil.isNotEmpty(lastWhId)) {
                for (OrderEntity.WmsModel model : orderEntity.returnWhs) {
                    if (model.id.equals(lastWhId)) {
                        mWarehouse = model.name;
                        mWarehouseId = model.id;
                        break;
                    }
                }
            }
            mReturnWmsText.setText(mWarehouse);
            orderEntity.whId = mWarehouseId;
            orderEntity.lastWhId = mWarehouseId;
        } else {
            mChooseReturnWmsBtn.setVisibility(View.GONE);
        }
        // Kept for getCheckOutTypeString, which needs it after binding when the status row is
        // hidden.
        isOtherUserHandle = orderEntity.otherConfirmUser;

        // A non-empty checkedQty overrides qty. Positive quantities add to qty; zero or negative
        // ones add to returnQty. Example: items with qty 3, qty -2, and qty 5 with checkedQty "1"
        // give qty 4 and returnQty -2, shown as "售4件  退-2件  " followed by the amount.
        int qty = 0, returnQty = 0;
        for (SkuItems i : orderEntity.items) {
            int itemQty = StringUtil.toInt(i.qty);
            if (!StringUtil.isEmpty(i.checkedQty)) {
                itemQty = StringUtil.toInt(i.checkedQty);
            }
            if (itemQty > 0) {
                qty += itemQty;
            } else {
                returnQty += itemQty;
            }
        }
        String qtyAndAmount = "";
        if (qty > 0) {
            qtyAndAmount += "售" + qty + "件  ";
        }
        if (returnQty < 0) {
            qtyAndAmount += "退" + returnQty + "件  ";
        }
        qtyAndAmount += (UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.getAmountFormat(orderEntity.itemAmount) : "***");
        mQtyAndAmountText.setText(qtyAndAmount);
        // Due = amount - paidAmount - freeAmount. Example: 100 - 30 - 5 = 65 gives the "待收金额"
        // label; a result with a minus sign switches it to "待退金额".
        String waitPayAmount = CurrencyUtil.subtractBigDecimal(CurrencyUtil.subtractBigDecimal(orderEntity.amount, orderEntity.paidAmount), orderEntity.freeAmount);
        mWaitPayAmountText.setText(UserConfigManager.getIsShowSalePrice() ? CurrencyUtil.getAmountFormat(waitPayAmount) : "***");
        mWaitPayTipText.setText(waitPayAmount.contains("-") ? "待退金额" : "待收金额");
        mFreeAmountText.setText(orderEntity.freeAmount);

        // Paid rows apply only to saved orders. The paid line shows only when there are pay
        // records, and the void-payment button only when some record has an outerPayId.
        if (!isNewOrder(orderEntity)) {
            ((View) mPaidAmountText.getParent()).setVisibility((orderEntity.pays != null && !orderEntity.pays.isEmpty()) ? VISIBLE : GONE);
            mPaidAmountText.setText(orderEntity.paidAmount);
            mPaidTipText.setText((orderEntity.paidAmount != null && orderEntity.paidAmount.contains("-")) ? "已退金额" : "已收金额");
            if (orderEntity.pays != null) {
                boolean hasOuterPayId = false;
                for (OrderPayTypeModel i : orderEntity.pays) {
                    if (!StringUtil.isEmpty(i.outerPayId)) {
                        hasOuterPayId = true;
                        break;
                    }
                }
                mCancelPayOrderBtn.setVisibility(hasOuterPayId ? VISIBLE : GONE);
            }
        }
        mWmsText.setText(orderEntity.wmsCoName);
        mShopNameText.setText(orderEntity.shopName);
        mSellerNameText.setText(orderEntity.ownerName);
        // Labels are joined with commas with no separator before the first; getOrderLabels splits
        // the same text back apart.
        StringBuilder customOrderLabelsStr = new StringBuilder();
        if (orderEntity.customOrderLabels != null && !orderEntity.customOrderLabels.isEmpty()) {
            for (String item : orderEntity.customOrderLabels) {
                if (customOrderLabelsStr.length() != 0) {
                    customOrderLabelsStr.append(",");
                }
                customOrderLabelsStr.append(item);
            }
        }
        setOrderLabelText(customOrderLabelsStr.toString());
        mRemarkText.setText(orderEntity.remark);

        // Runs after the text rows and before the dates, so the date-row visibility is settled
        // before the date values are written.
        setChildVisible(orderEntity);

        // Anything from the first "." is cut off, e.g. "2020-05-01 10:20:30.000" becomes
        // "2020-05-01 10:20:30".
        String orderTime = StringUtil.isNotEmpty(orderEntity.orderDate) ? orderEntity.orderDate : "";
        if (orderTime.contains(".")) {
            orderTime = orderTime.substring(0, orderTime.indexOf("."));
        }
        // Book orders use a date-only value. With no order in BillingDataManager it is today's
        // date; otherwise the time part after the first space is dropped and the shortened value
        // is stored back into orderDate.
        if (isBookOrder()) {
            if (!BillingDataManager.getInstance().hasOrder()) {
                //获取当前天
                orderTime = DateUtil.getNextDay(DateUtil.YMD, 0);
            } else {
                if (orderTime.contains(" ")) {
                    orderTime = orderTime.substring(0, orderTime.indexOf(" "));
                    orderEntity.orderDate = orderTime;
                }
            }
        }
        mOrderTimeText.setText(orderTime);
        String payTime = getPayDate(orderEntity);
        // A saved sale order's order date is locked: the row is dimmed to 0.4 alpha and stops
        // taking clicks. The pay-date row is locked the same way once a pay date exists.
        if (!isNewOrder(orderEntity) && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            mChooseOrderTimeBtn.setAlpha(0.4f);
            mChooseOrderTimeBtn.setClickable(false);
        }
        if (!StringUtil.isEmpty(payTime)) {
            mChoosePayTimeBtn.setAlpha(0.4f);
            mChoosePayTimeBtn.setClickable(false);
        }
        mPayTimeText.setText(payTime);
        String planDeliveryDate = orderEntity.checkedPlanDeliveryDate;
        // A null date, or the sentinel "0001-01-01 00:00:00", counts as unset, and
        // planDeliveryDate is shown instead.
        planDeliveryDate = planDeliveryDate == null || planDeliveryDate.equals("0001-01-01 00:00:00") ? orderEntity.planDeliveryDate : planDeliveryDate;
        mPlanDeliveryDateText.setText(planDeliveryDate);
        // A saved order's status maps straight to a mode label. New orders, and saved orders in
        // other states, derive the label from the configured checkout types instead.
        if (!isNewOrder(orderEntity) && orderEntity.status.equalsIgnoreCase("WaitConfirm")) {
            mStatusTypeText.setText("仅开单");
        } else if (!isNewOrder(orderEntity) && orderEntity.status.equalsIgnoreCase("Delivering")) {
            mStatusTypeText.setText("开单并审核");
        } else if (!isNewOrder(orderEntity) && orderEntity.status.equalsIgnoreCase("sent")) {
            mStatusTypeText.setText("开单并发货");
        } else {
            boolean isAllReturn = isAllReturn(orderEntity);
            UserConfigModel userConfigModel = UserConfigManager.getUserConfigModel();
            // All-return orders use the return checkout types. The list is narrowed to the checked
            // entries when any are checked, and kept whole otherwise.
            ArrayList<CheckOutTypeModel> billTypeConfigList = isAllReturn ? userConfigModel.getReturnCheckoutTypes() : userConfigModel.getCheckoutTypes();
            if (billTypeConfigList == null) {
                billTypeConfigList = new ArrayList<>();
            }

            ArrayList<CheckOutTypeModel> checkedList = new ArrayList<>();
            for (CheckOutTypeModel model : billTypeConfigList) {
                if (model.isChecked) {
                    checkedList.add(model);
                }
            }

            billTypeConfigList = checkedList.isEmpty() ? billTypeConfigList : checkedList;

            // For all-return orders, the cached "returnBillTypeCache" name wins if it matches a
            // checked entry, or if nothing is checked and the cache is non-empty. Otherwise a name
            // is set only when exactly one entry is checked. In every other case the text keeps
            // its previous value.
            if (isAllReturn) {
                ArrayList<CheckOutTypeModel> finallyList = new ArrayList<>();
                String billTypeCache = JustSP.getInstance().getJustSetting("returnBillTypeCache");
                boolean isMatchJstSp = false;
                for (CheckOutTypeModel model : billTypeConfigList) {
                    if (model.isChecked) {
                        finallyList.add(model);
                        if (billTypeCache.equals(model.name)) {
                            isMatchJstSp = true;
                        }
                    }
                }
                if ((finallyList.isEmpty() && StringUtil.isNotEmpty(billTypeCache)) || isMatchJstSp) {
                    mStatusTypeText.setText(billTypeCache);
                } else {
                    if (finallyList.size() == 1) {
                        mStatusTypeText.setText(finallyList.get(0).name);
                    }
                }
            } else {
                // For other orders the label is set only when checkoutType is present. A single
                // remaining entry is shown whatever the code. Otherwise codes "1" to "4" pick the
                // label whose checked entry exists in the list, and no match leaves the text as it
                // was.
                if (StringUtil.isNotEmpty(orderEntity.checkoutType)) {
                    if (billTypeConfigList.size() == 1) {
                        mStatusTypeText.setText(billTypeConfigList.get(0).name);
                    } else {
                        for (CheckOutTypeModel model : billTypeConfigList) {
                            if (orderEntity.checkoutType.equals("1") && model.name.equals("仅开单") && model.isChecked) {
                                mStatusTypeText.setText("仅开单");
                            } else if (orderEntity.checkoutType.equals("2") && model.name.equals("开单并审核") && model.isChecked) {
                                mStatusTypeText.setText("开单并审核");
                            } else if (orderEntity.checkoutType.equals("3") && model.name.equals("开单并发货") && model.isChecked) {
                                mStatusTypeText.setText("开单并发货");
                            } else if (orderEntity.checkoutType.equals("4") && model.name.equals("开单审核并生成批次") && model.isChecked) {
                                mStatusTypeText.setText("开单审核并生成批次");
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Only pays with a positive payId and a non-empty payDate count. The first one containing "."
     * returns at once, trimmed at the dot. Otherwise the last qualifying date is returned as is,
     * or "" if none qualify or pays is null.
     */
    private String getPayDate(OrderEntity orderEntity) {
        if (null == orderEntity || null == orderEntity.pays) {
            return "";
        }
        String payDate = "";
        for (OrderPayTypeModel model : orderEntity.pays) {
            if (StringUtil.toLong(model.payId) > 0) {
                if (StringUtil.isNotEmpty(model.payDate)) {
                    payDate = model.payDate;
                    if (payDate.contains(".")) {
                        return payDate.substring(0, payDate.indexOf("."));
                    }
                }
            }
        }
        return payDate;
    }

    /**
     * Only sale orders touch the free-amount row and the status row here, so the book-order hiding
     * done in the constructor stays in effect.
     */
    private void setChildVisible(OrderEntity orderEntity) {

        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            // The free-amount row hides only when both waitPayAmount and freeAmount parse to 0.
            mFreeSetLayout.setVisibility((StringUtil.toFloat(orderEntity.waitPayAmount) == 0 && StringUtil.toFloat(orderEntity.freeAmount) == 0) ? GONE : VISIBLE);
        }
        boolean isAllReturn = isAllReturn(orderEntity);
        boolean isSent = !isNewOrder(orderEntity) && orderEntity.status.equalsIgnoreCase("sent");
        boolean isOtherUserHandled = orderEntity.otherConfirmUser;
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            // The billing mode can't be chosen once the order is sent or another user has
            // confirmed it.
            mChooseStatusTypeBtn.setVisibility((isSent || isOtherUserHandled) ? GONE : VISIBLE);

        }
        mChooseWmsBtn.setBackgroundResource(isAllReturn ? R.drawable.layer_underline_gray2_topradius : R.drawable.layer_underline_gray2);
        boolean enableOrderDate = UserConfigManager.getEnableOrderDate();
        boolean setEnablePayDate = UserConfigManager.getIsCustomPayDate();
        boolean isShowPlanDeliveryDate = UserConfigManager.getOpenOrderCompanyConfig().editPlanDeliveryDate;
        mChooseOrderTimeBtn.setVisibility(enableOrderDate ? VISIBLE : GONE);
        mChoosePlanDeliveryDateBtn.setVisibility(!isShowPlanDeliveryDate || isAllReturn ? GONE : VISIBLE);
        // The pay-time row is always hidden here, after bindData has already set its lock state.
        mChoosePayTimeBtn.setVisibility(GONE);
        mTimeLineView.setVisibility((enableOrderDate && setEnablePayDate) ? VISIBLE : GONE);
    }

    /**
     * An order counts as new when it is null, or when its oId is empty or exactly "0".
     */
    private boolean isNewOrder(OrderEntity orderEntity) {
        return orderEntity == null || StringUtil.isEmpty(orderEntity.oId) || orderEntity.oId.equals("0");
    }

    public void setAmountAndQtyLayoutBg(boolean isRed) {
        mAmountAndQtyLayout.setBackgroundResource(isRed ? R.drawable.layer_underline_gray2_topradius : R.drawable.layer_underline_gray2);
    }

    public void setWmsText(String wmsText) {
        if (null != mWmsText) mWmsText.setText(wmsText);
    }

    public void setReturnWmsText(String wmsText) {
        if (null != mReturnWmsText) mReturnWmsText.setText(wmsText);
    }

    public void setSellerText(String sellerText) {
        if (null != mSellerNameText) mSellerNameText.setText(sellerText);
    }

    public void setOrderLabelText(String text) {
        if (null == mOrderLabelTv) {
            return;
        }
        mOrderLabelTv.setText(text);
    }

    /**
     * Inverse of the comma join in bindData: the label text is split on ",", so each piece between
     * commas comes back as one label. Empty text yields an empty list.
     */
    public ArrayList<String> getOrderLabels() {
        ArrayList<String> customOrderLabels = new ArrayList<>();
        if (null == mOrderLabelTv) {
            return customOrderLabels;
        }
        String labelText = mOrderLabelTv.getText().toString();
        if (labelText.isEmpty()) {
            return customOrderLabels;
        }
        customOrderLabels.addAll(Arrays.asList(labelText.split(",")));
        return customOrderLabels;
    }

    public void setShopText(String shopText) {
        if (null != mShopNameText) mShopNameText.setText(shopText);
    }

    public void setOrderStatusText(String orderStatus) {
        if (null != mStatusTypeText) mStatusTypeText.setText(orderStatus);
    }

    public void setOrderDateText(String orderDateText) {
        if (null != mOrderTimeText) mOrderTimeText.setText(orderDateText);
    }

    public void setPayDateText(String payDateText) {
        if (null != mPayTimeText) mPayTimeText.setText(payDateText);
    }

    public void setPlanDeliveryDateText(String planDeliveryDateText) {
        if (null != mPlanDeliveryDateText) mPlanDeliveryDateText.setText(planDeliveryDateText);
    }

    /**
     * The due amount shown is amount minus freeAmount, formatted; any paid part must already be
     * reflected in amount.
     */
    public void setWaitPayAndFreeAmount(String amount, String freeAmount) {
        mFreeAmountText.setText(freeAmount);
        mWaitPayAmountText.setText(CurrencyUtil.getAmountFormat(CurrencyUtil.subtractBigDecimal(amount, freeAmount)));
    }

    /**
     * Only the "开单并发货" label is cleared; any other mode is left as it is.
     */
    public void clearStatusType() {
        String statusType = "开单并发货";
        if (mStatusTypeText.getText().toString().equals(statusType)) {
            mStatusTypeText.setText("");
        }
    }

    private TextView mPicTv;
    /**
     * Attachment row; its visibility is decided in initView and checked again on tap.
     */
    private MLinearLayout mPicLl;

    /**
     * mPics keeps the passed list itself, and the upload dialog later edits it in place. The
     * caption shows the count, or nothing for a null or empty list.
     */
    public void refreshPics(ArrayList<ShowImageModel> pics) {
        if (mPicLl == null) return;
        mPics = pics;
        mPicTv.setText(pics == null || pics.isEmpty() ? "" : "已上传 " + pics.size() + " 张");
    }

    /**
     * Current attachments, shared by reference with the upload dialog and its callback.
     */
    private ArrayList<ShowImageModel> mPics;

    /**
     * Each row forwards to the listener with an empty first argument and a fixed action label,
     * which the listener uses to tell rows apart. Without a listener these taps do nothing. The
     * info icon and the attachment row are handled here instead.
     */
    @Override
    public void onClick(View v) {
        if (v == mEditFreeAmountBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "抹零");
            }
        } else if (v == mChooseStatusTypeBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "开单模式");
            }
        } else if (v == mChooseWmsBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "选择分仓");
            }
        } else if (v == mChooseReturnWmsBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "选择退货仓");
            }
        } else if (v == mChooseShopBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "选择店铺");
            }
        } else if (v == mChooseSellerBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "选择业务员");
            }
        } else if (v == mChooseOrderLabelBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "选择订单标签");
            }
        } else if (v == mCancelPayOrderBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "作废支付单");
            }
        } else if (v == mEditRemarkBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "添加备注");
            }
        } else if (v == mChooseOrderTimeBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "修改开单时间");
            }
        } else if (v == mChoosePayTimeBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "修改结算时间");
            }
        } else if (v == mChoosePlanDeliveryDateBtn) {
            if (null != onItemClickListener) {
                onItemClickListener.onCommit("", "计划发货时间");
            }
        } else if (v == mBillTypeImg) {
            // Free-version users get text that also mentions upgrading, and the dialog's confirm
            // button reads "去升级" instead of "去设置".
            showBillTypeTipDialog(UserConfigManager.getVersionIsFree() ? "请到「系统设置-销售设置--收款结算-开单方式」去修改配置(基础版需升级到专业版或高阶版)。" : "请到「系统设置-销售设置-收款结算-开单方式」去修改配置");
        } else if (v == mPicLl) {
            if (!UserConfigManager.getEnableUpCollectionFiles() && !isBookOrder()) {
                ToastUtil.getInstance().showToast("未开启允许上传 付款凭证");
                return;
            }
            // The cast requires the view's context to be a BaseActivity itself, unlike the dialog
            // path, which unwraps ContextWrapper layers with scanForActivity.
            DFUploadPic.showNow(
                    ((BaseActivity) getContext()).getSupportFragmentManager(),
                    "上传附件",
                    3,
                    mPics,
                    new DFUploadPic.Callback() {
                @Override
                public void callback(ArrayList<ShowImageModel> urls) {
                    // The callback clears and refills the same list object that refreshPics
                    // stored, so the host's reference stays current, then updates the count
                    // caption.
                    if (mPics == null) return;
                    mPics.clear();
                    if (!urls.isEmpty()) mPics.addAll(urls);
                    refreshPics(mPics);
                }
            });
        }
    }

    /**
     * On confirm, the version-detail screen is tried first. Only if that call returns false is
     * BindUserBillTypeActivity started with the user id and request code 11. It is launched from
     * the unwrapped activity, so the result reaches that activity's onActivityResult.
     */
    private void showBillTypeTipDialog(String tip) {
        new JhtDialog(scanForActivity(getContext()))
                .setType(JhtDialog.TYPE.CONFIRM)
                .setContent(tip)
                .setOnSureClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!VersionDetailManager.gotoVersionDetailActivity(getContext(), "配货验货")) {
                            Intent intent = new Intent(scanForActivity(getContext()), BindUserBillTypeActivity.class);
                            intent.putExtra("userId", UserInfoManager.getUId());
                            scanForActivity(getContext()).startActivityForResult(intent, 11);
                        }
                    }
                }).setSureText(UserConfigManager.getVersionIsFree() ? "去升级" : "去设置")
                .show();
    }

    /**
     * Receives every row tap as an action label; public so the host can assign it directly or
     * through the setter.
     */
    public OnCommitListener onItemClickListener;

    public void setOnItemClickListener(OnCommitListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setRemarkText(String remarkText) {
        if (null != mRemarkText) mRemarkText.setText(remarkText);
    }

    /**
     * Mirrors orderEntity.otherConfirmUser from the last bindData call.
     */
    boolean isOtherUserHandle;

    /**
     * With the status row visible, a mode label maps to a delivery constant. An empty label
     * returns null, "开单审核并生成批次" is returned unchanged, and any other text returns "". With the row
     * hidden the result is FAHUO_ZJ, or "" when another user handled the order.
     */
    public String getCheckOutTypeString() {
        if (mChooseStatusTypeBtn.getVisibility() == View.VISIBLE) {
            String statusType = mStatusTypeText.getText().toString();
            switch (statusType) {
                case "仅开单":
                    return FAHUO_ZJPH;
                case "": {
                    return null;
                }
                case "开单并审核":
                    return FAHUO_KDPH;
                case "开单并发货":
                    return FAHUO_ZJ;
                case "开单审核并生成批次":
                    return "开单审核并生成批次";
            }
        } else {
            String statusType = !isOtherUserHandle ? FAHUO_ZJ : "";
            return statusType;
        }
        return "";
    }

    public String getBillTypeString() {
        return mStatusTypeText.getText().toString();
    }

    /**
     * Walks the ContextWrapper base-context chain until it reaches an Activity; returns null if
     * the chain has none.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;
    }

    /**
     * Looks only at qty, not at checkedQty: true when no item has a positive qty, so an empty item
     * list counts as all-return, while a null list does not.
     */
    private boolean isAllReturn(OrderEntity orderEntity) {
        if (orderEntity == null || orderEntity.items == null) {
            return false;
        }
        for (SkuItems item : orderEntity.items) {
            if (item.qty != null && StringUtil.toInt(item.qty) > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Book orders lose the free-amount, warehouse and status rows, get a rounded white remark row,
     * and have three titles renamed for ordering.
     */
    private void setViewsGoneOfBookOrder() {
        if (isBookOrder()) {
            mFreeSetLayout.setVisibility(GONE);
            mChooseWmsBtn.setVisibility(GONE);
            mChooseStatusTypeBtn.setVisibility(GONE);

            mEditRemarkBtn.setBackgroundResource(R.drawable.shape_roundconer_white_8dp);
            ViewUtil.setRadius(getContext(), mEditRemarkBtn, Color.parseColor("#ffffff"), ViewUtil.dp2px(getContext(), 2));

            ((TextView) findViewById(R.id.tv_bill_date_title)).setText("订货日期");
            ((TextView) findViewById(R.id.tv_label_title)).setText("订货单标签");
            ((TextView) findViewById(R.id.tv_plan_sent_date_title)).setText("计划发货日期");
        }
    }

    private boolean isSaleOrder() {
        return BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
    }

    private boolean isBookOrder() {
        return BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER;
    }

}
