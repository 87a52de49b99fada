/*
 * A panel for express shipping details: receiver address, logistics company, freight and a
 * logistics-number field. bindData fills it from an OrderEntity. When the order carries company
 * data with status "sent", it also locks the number field and blocks the address and company
 * buttons. Button clicks open nothing here; each reports an action label to
 * onChooseAddressListener, and the caller answers through setExpressCompanyText, setFreightText or
 * bindAddressData. Getters return the selected address, company, freight text and number text. For
 * book orders the constructor hides the number and freight rows.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

public class PayExpressSelectView extends FrameLayout implements View.OnClickListener {
    private View mChooseAddressBtn, mChooseShipmentBtn, mEditFreightBtn;
    /**
     * Set by the first bindData that has company data, or by setExpressCompanyText; later bindData
     * calls do not replace it.
     */
    private LogisticsCompanyModel mSelectedExpressCompanyModel;
    /**
     * Stays null until bindData runs for the first time or bindAddressData is called with
     * isSelected true.
     */
    private AddressModel mSelectedAddress = null;
    private TextView mAddressText;
    private TextView mExpressCompanyText;
    private TextView mFreightText;
    private TextView mLidText;

    /**
     * Set only inside bindData's company branch; it blocks address and company clicks but not
     * freight editing.
     */
    private boolean isSentedOrder;

    public OnCommitListener onChooseAddressListener;

    public PayExpressSelectView(Context context) {
        this(context, null);
    }

    public PayExpressSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayExpressSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_pay_express_select, this);
        initView();
        setViewsGoneOfBookOrder();
    }

    private void initView() {
        mChooseAddressBtn = findViewById(R.id.btn_choose_express);
        mChooseShipmentBtn = findViewById(R.id.btn_choose_shipment);
        mEditFreightBtn = findViewById(R.id.btn_edit_freight);
        mAddressText = findViewById(R.id.tv_express);
        mExpressCompanyText = findViewById(R.id.tv_express_company);
        mFreightText = findViewById(R.id.tv_freight);
        mLidText = findViewById(R.id.ed_l_id);

        mChooseAddressBtn.setOnClickListener(this);
        mChooseShipmentBtn.setOnClickListener(this);
        mEditFreightBtn.setOnClickListener(this);
    }

    /**
     * The text is always updated, but the selection changes only when isSelected is true. State,
     * city and district are joined with no separator, then address, contact and mobile follow,
     * each after a space; null parts become empty. Example: "S","C","D","A1",null,"123" gives "SCD
     * A1  123".
     */
    public void bindAddressData(AddressModel addressModel, boolean isSelected) {
        if (isSelected) {
            mSelectedAddress = addressModel;
        }

        mAddressText.setText(
                getFilterString(addressModel.state) +
                        getFilterString(addressModel.city) +
                        getFilterString(addressModel.district) +
                        " " + getFilterString(addressModel.address) +
                        " " + getFilterString(addressModel.contact) +
                        " " + getFilterString(addressModel.mobile));
    }

    /**
     * Returns the logistics number as currently typed, or "" when the view was not found in the
     * layout.
     */
    public String getLid() {
        if (mLidText != null) {
            return mLidText.getText().toString();
        }
        return "";
    }

    public void bindData(OrderEntity model) {
        // Both lcId and logisticsCompany must be non-empty; otherwise the company, the sent-status
        // lock and the number are all left untouched.
        if (!StringUtil.isEmpty(model.lcId) && !StringUtil.isEmpty(model.logisticsCompany)) {
            final LogisticsCompanyModel logisticsCompanyModel = new LogisticsCompanyModel();
            logisticsCompanyModel.logisticsCompany = (model).logisticsCompany;
            logisticsCompanyModel.lcId = (model).lcId;

            isSentedOrder = model.status.equalsIgnoreCase("sent");
            // An order with no logistics number leaves the field's current text and enabled state
            // as they are.
            if (!StringUtil.isEmpty(model.lId)) {
                mLidText.setText(model.lId);
                mLidText.setFocusable(!isSentedOrder);
                mLidText.setFocusableInTouchMode(!isSentedOrder);
                mLidText.setEnabled(!isSentedOrder);
            }

            if (StringUtil.isNotEmpty(logisticsCompanyModel.lcId)) {
                mExpressCompanyText.setText(logisticsCompanyModel.logisticsCompany);
                // The company id is kept as the text view's tag next to the displayed name.
                mExpressCompanyText.setTag(logisticsCompanyModel.lcId);
            }

            // An earlier selected company is kept, so rebinding the order does not undo a user's
            // choice.
            if (mSelectedExpressCompanyModel == null) {
                mSelectedExpressCompanyModel = logisticsCompanyModel;
            }
        }

        AddressModel order = getOrderAddressModel(model);
        // The order's address becomes the selection only on the first bind. Later binds still
        // display the order address, but getSelectedAddress keeps the earlier choice.
        boolean isSelected = mSelectedAddress == null;
        bindAddressData(order, isSelected);

        // A non-empty checkedFreight takes precedence over freight.
        if (!StringUtil.isEmpty(model.checkedFreight)) {
            mFreightText.setText(model.checkedFreight);
        } else {
            mFreightText.setText(model.freight);
        }
    }

    private AddressModel getOrderAddressModel(OrderEntity model) {
        final AddressModel order = new AddressModel();
        order.district = model.receiverDistrict;
        order.city = model.receiverCity;
        order.address = (model).receiverAddress;
        order.mobile = (model).receiverMobile;
        order.contact = model.receiverName;
        order.state = model.receiverState;
        return order;
    }


    public AddressModel getSelectedAddress() {
        return mSelectedAddress;
    }

    public LogisticsCompanyModel getSelectedExpressCompanyModel() {
        return mSelectedExpressCompanyModel;
    }

    public String getFreight() {
        return mFreightText.getText().toString();
    }

    private String getFilterString(String input) {
        if (input == null) {
            return "";
        }
        return input;
    }

    /**
     * Choosing a new company clears the freight text, so the freight has to be set again, for
     * example through setFreightText.
     */
    public void setExpressCompanyText(LogisticsCompanyModel model) {
        if (mExpressCompanyText != null) {
            mExpressCompanyText.setText(model.logisticsCompany);
            mSelectedExpressCompanyModel = model;
            mFreightText.setText("");
        }
    }

    public void setFreightText(String freight) {
        if (mFreightText != null) {
            mFreightText.setText(freight);
        }
    }

    /**
     * Each button reports an empty first argument plus its action label. Freight editing is not
     * blocked for shipped orders.
     */
    @Override
    public void onClick(View v) {
        if (v == mChooseAddressBtn) {
            if (isSentedOrder) {
                ToastUtil.getInstance().showToast("已发货订单不能切换地址");
                return;
            }
            if (onChooseAddressListener != null) {
                onChooseAddressListener.onCommit("", "选择地址");
            }
        } else if (v == mChooseShipmentBtn) {
            if (isSentedOrder) {
                ToastUtil.getInstance().showToast("已发货订单不能快递公司");
                return;
            }
            if (onChooseAddressListener != null) {
                onChooseAddressListener.onCommit("", "选择快递公司");
            }

        } else if (v == mEditFreightBtn) {
            if (onChooseAddressListener != null) {
                onChooseAddressListener.onCommit("", "编辑运费");
            }
        }
    }

    public void setOnChooseAddressListener(OnCommitListener onChooseAddressListener) {
        this.onChooseAddressListener = onChooseAddressListener;
    }

    /**
     * Checked once at construction, so the order type must already be set when the view is
     * inflated. For book orders it hides two rows and restyles the company button through
     * ViewUtil.setRadius with a white color and two 2dp values.
     */
    private void setViewsGoneOfBookOrder() {
        boolean isBookOrder = BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER;
        if (isBookOrder) {
            findViewById(R.id.layout_express_no).setVisibility(View.GONE);
            findViewById(R.id.layout_freight).setVisibility(View.GONE);

            ViewUtil.setRadius(getContext(), mChooseShipmentBtn, Color.parseColor("#ffffff"), 0,
                    ViewUtil.dp2px(getContext(), 2.0F), 0, ViewUtil.dp2px(getContext(), 2.0F));
        }
    }

}
