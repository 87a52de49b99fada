/*
 * Drives the checkout screen for a sale or book order. It takes an order model and an order entity
 * handed over through DataControllerManager, renders them, and sends changes to the server for
 * recalculation. User choices from the content view, the express views and the dialogs come in
 * through three OnCommitListener instances keyed by action strings. Most choices update
 * mOrderEntity and call calOrder, which sends an adjusted copy to PayRequestHelper. Results arrive
 * at payRequestListener, which replaces mOrderEntity and calls refreshPageUI. mOrderEntity and
 * mCurrentQHTab are the shared state, and an entity with an empty soId blocks submission and item
 * actions, triggering a recalculation or detail fetch instead.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConfigHelper;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.PreferencesConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.ShowImageModel;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleOptionHintPopup;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuItems;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.CustomerOrderLabelModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.address.activity.AddressListActivity;
import com.tortarel.juhuotong.speed.model.sku.OrderModel;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.popu.ReturnGoodsOverQtyDialog;
import com.tortarel.juhuotong.speed.ui.order.activity.BookOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.CustomerOrderLabelActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.PayMoneyDialog;
import com.tortarel.juhuotong.speed.ui.order.activity.SaleOrderPaySuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.model.PayChooseDateEnum;
import com.tortarel.juhuotong.speed.ui.setting.activity.BillSettingNewActivity;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Relies on BaseActivity for showToast, initTitleLayout and the mSp settings store used below,
 * none of which are declared here.
 */
public class NewOrderPayActivity extends BaseActivity {

    /**
     * lcId sent when the XCQH tab is active; calOrder and getRequestEntity write it into lcId, and
     * the express-mode checks compare against it to tell pickup apart from a real courier.
     */
    public static final String XCQH_ID = "OTHER.DOOR";

    /**
     * Reassigned from the calculation and detail responses in payRequestListener, so a reference
     * to the old object taken before a recalculation no longer reflects the page.
     */
    public OrderEntity mOrderEntity = new OrderEntity();

    /**
     * Settlement date chosen through the item click or date picker; it is passed only to
     * PayMoneyActivity in gotoPay and is never written onto the entity.
     */
    public String payDate;
    /**
     * Filled by PayRequestHelper.initItemsNewOrderPay. When non-empty on a sale order, the debt
     * button shows the price-rule dialog before creating the order; the list is also handed to
     * PayMoneyActivity.
     */
    private final ArrayList<SkuCheckModel> changePriceSkuList = new ArrayList<>();
    /**
     * Starts as XCQH; initData, the "getOrderDetail" result and the express check listener switch
     * it. calOrder and getRequestEntity use it to decide how lcId, freight and receiver fields are
     * filled.
     */
    private SELECT_QHTAB_ENUM mCurrentQHTab = SELECT_QHTAB_ENUM.XCQH;
    /**
     * Replaced by a JSON deep copy of the entity's pays on each refresh that has at least one pay;
     * left as it was when pays is null or empty.
     */
    public List<OrderPayTypeModel> mOriginalPays = new ArrayList<>();
    /**
     * Rebuilt from the entity's pics by initPicsData; getRequestEntity writes the remote paths
     * back onto the entity before submission.
     */
    private final ArrayList<ShowImageModel> mPics = new ArrayList<>();
    private TextView mDrpText;//客户
    private TextView mOweMoneyText;
    private PayExpressCheckView mExpressCheckView;
    private TextView mBalanceText;
    /**
     * refreshPageUI only ever sets this to true, so once debt is allowed it stays allowed for the
     * life of the activity.
     */
    private boolean mIsAllowDebt;
    private PayContentView mPayContentView;
    private PayExpressSelectView mExpressChooseView;
    private TextView mOrderWithoutMoneyBtn;//欠款开单
    private View mSettingBtn;
    private TextView mGetPayBtn;
    private PayDialogHelper mDialogHelper;
    private PayRequestHelper mRequestHelper;
    /**
     * OrderModel taken from the pass data; its items seed the entity, and its outing and return
     * serial lists and packs are copied into every request entity.
     */
    private OrderModel mPayRequestModel;
    /**
     * Set in initData only when BillingDataManager holds an order detail with a non-empty oId;
     * isCalOrderOk uses it to fetch the detail when that model is later missing.
     */
    private String mOrderId;
    //待支付二维码
    private String mPayQrCode;
    /**
     * Copied from maxFreeAmount on every refresh and passed to the free-amount dialog as its
     * limit.
     */
    private String maxCutAmount;
    /**
     * Created once, lazily, by showWithoutMoneyTip and reused on later refreshes.
     */
    private BubbleOptionHintPopup popup;
    /**
     * Cleared at the end of the first refreshPageUI, so the automatic switch to express mode there
     * runs at most once.
     */
    private boolean isFirstLoad = true;

    /**
     * Current outbound warehouse; initData may build it from the order model, and the "选择仓库"
     * dialog result replaces it.
     */
    private WareHouseEntity mSelectWareHouseEntity;
    /**
     * Taken from the launching intent and stamped onto the request entity in getRequestEntity.
     */
    private String enterPageTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_pay);
        initView();
        initListener();
        initData();

        // Runs after initData so the book-order label on the debt button is set last;
        // refreshPageUI only rewrites that text for sale orders, so the label survives.
        setViewsGoneOfBookOrder();
    }

    /**
     * Finds every view and builds the two helpers, which report back through
     * onDialogCommitListener and payRequestListener respectively.
     */
    private void initView() {
        if (getIntent() == null) {
            showToast("数据异常，请重试");
            finish();
            return;
        }
        // Initial title comes from the order type only; refreshPageUI later replaces it according
        // to the sign of the remaining amount.
        initTitleLayout(isSaleOrder() ? "收款结算" : "订货结算");
        mExpressChooseView = findViewById(R.id.view_express_choose);
        mPayContentView = findViewById(R.id.view_content);
        mOrderWithoutMoneyBtn = findViewById(R.id.btn_order_without_money);
        mGetPayBtn = findViewById(R.id.btn_get_pay);
        mDialogHelper = new PayDialogHelper(this, onDialogCommitListener);
        mRequestHelper = new PayRequestHelper(this, payRequestListener);
        mDrpText = findViewById(R.id.tv_drp);
        mOweMoneyText = findViewById(R.id.tv_owe_money);
        mBalanceText = findViewById(R.id.tv_balance);
        mExpressCheckView = findViewById(R.id.express_check_view);
        mSettingBtn = findViewById(R.id.iv_setting);
    }

    @Override
    protected void initStatusBar(String full_screen_theme) {
        // Ignores the theme argument and always passes a fixed colour to the base implementation.
        super.initStatusBar("#486BCB");
    }

    /**
     * Reads the handed-over data, chooses the initial pickup or express tab from permissions and
     * order state, prefills address, warehouse and courier, then posts the first render.
     */
    private void initData() {
        enterPageTime = getIntent().getStringExtra("enterPageTime");

        Object passData = DataControllerManager.getInstance().getPassData();
        // The pass data must be a Pair whose first element is an OrderModel; anything else in that
        // slot finishes the activity. If no Pair was passed, mPayRequestModel stays null and the
        // method returns below without rendering.
        if (passData != null && passData instanceof Pair) {
            Pair pair = (Pair) passData;
            if (pair.getFirst() == null || !(pair.getFirst() instanceof OrderModel)) {
                finish();
                return;
            }
            mPayRequestModel = (OrderModel) (pair.getFirst());
            // The second element of the Pair becomes the working entity, replacing the empty one
            // created at field initialisation.
            mOrderEntity = (OrderEntity) (pair.getSecond());
        }

        if (mPayRequestModel == null) {
            return;
        }
        OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
        // An order detail with an oId marks an edit of an existing order; the id stored is the
        // entity's own oId.
        if (orderDetailModel != null && !StringUtil.isEmpty(orderDetailModel.oId)) {
            mOrderId = mOrderEntity.oId;
        }
        mSelectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        // Falls back to the warehouse carried on the order model only when no warehouse is
        // selected globally and both its id and name are present.
        if(mSelectWareHouseEntity == null
                && StringUtil.isNotEmpty(mPayRequestModel.wms_co_id)
                && StringUtil.isNotEmpty(mPayRequestModel.wms_co_name)){
            mSelectWareHouseEntity = new WareHouseEntity(mPayRequestModel.wms_co_id,mPayRequestModel.wms_co_name);
        }

        if(mSelectWareHouseEntity!=null){
            // The warehouse is written onto the entity only while the warehouse switch is open;
            // otherwise the entity keeps whatever warehouse it arrived with.
            if (WarehouseManager.getIsWareHouseSwitchOpen()) {
                mOrderEntity.wmsCoId = mSelectWareHouseEntity.wmsCoId;
                mOrderEntity.wmsCoName =mSelectWareHouseEntity.wmsCoName;
            }
        }
        try {
            // Builds the entity's items from the model and collects SKUs with changed prices; on
            // ServerException the error dialog is shown and the first render is never posted.
            PayRequestHelper.initItemsNewOrderPay(mPayRequestModel, mOrderEntity, changePriceSkuList);
        } catch (ServerException e) {
            JhtDialog.showError(this, "选商品出错，请清空重新选择");
            return;
        }

        // Both permissions are computed only for sale orders, so for a book order both are false.
        boolean isSale = BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
        boolean xcqh_permission = isSale && MenuConfigManager.isMenuPermissions("@开单-销售单-现场取货");
        boolean kd_permission = isSale && MenuConfigManager.isMenuPermissions("@开单-销售单-快递");

        boolean isNewOrder = PayRequestHelper.isNewOrder(mOrderEntity);
        mExpressCheckView.setNewOrder(isNewOrder);
        // For a new order that is not all returns and lacks at least one of the two permissions,
        // express permission alone selects KUAIDI; otherwise the tab stays XCQH with any saved
        // address shown. Example: a new book order has both permissions false, so it stays XCQH
        // and only binds the address. Existing orders go to KUAIDI when PayRequestHelper says the
        // express check should show.
        if (isNewOrder && (!xcqh_permission || !kd_permission) && !isAllReturn()) {
            if (kd_permission) {
                mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
                mExpressChooseView.setVisibility(View.VISIBLE);
                mExpressChooseView.bindData(mOrderEntity);
                mExpressCheckView.doCheck(true, false);
            } else {
                if (StringUtil.isNotEmpty(mOrderEntity.receiverAddress)) {
                    AddressModel addressModel = new AddressModel();
                    addressModel.address = mOrderEntity.receiverAddress;
                    addressModel.city = mOrderEntity.receiverCity;
                    addressModel.district = mOrderEntity.receiverDistrict;
                    addressModel.contact = mOrderEntity.receiverName;
                    addressModel.mobile = mOrderEntity.receiverMobile;
                    addressModel.state = mOrderEntity.receiverState;
                    mExpressChooseView.bindAddressData(addressModel, true);
                }
            }
        } else if (PayRequestHelper.isOrderShowExpressCheck(mOrderEntity)) {
            mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
            mExpressChooseView.setVisibility(View.VISIBLE);
            mExpressChooseView.bindData(mOrderEntity);
            mExpressCheckView.doCheck(true, false);
        } else {
            if (StringUtil.isNotEmpty(mOrderEntity.receiverAddress)){
                AddressModel addressModel = new AddressModel();
                addressModel.address = mOrderEntity.receiverAddress;
                addressModel.city = mOrderEntity.receiverCity;
                addressModel.district = mOrderEntity.receiverDistrict;
                addressModel.contact = mOrderEntity.receiverName;
                addressModel.mobile = mOrderEntity.receiverMobile;
                addressModel.state = mOrderEntity.receiverState;
                mExpressChooseView.bindAddressData(addressModel, true);
            }
        }

        // For a book order that already carries a courier id, the courier is prefilled from the
        // entity.
        if (BillingDataManager.getInstance().isBookOrder && StringUtil.isNotEmpty(mOrderEntity.lcId)) {
            mSelectedExpressCompanyModel = new LogisticsCompanyModel();
            mSelectedExpressCompanyModel.lcId = mOrderEntity.lcId;
            mSelectedExpressCompanyModel.logisticsCompany = mOrderEntity.logisticsCompany;
            mExpressChooseView.setExpressCompanyText(mSelectedExpressCompanyModel);
        }
        // Posted to run after the current view work; it feeds the passed entity straight into
        // payRequestListener as a "cacl_checkout" result, so the first render uses the handed-over
        // entity without a server round trip.
        mExpressChooseView.post(new Runnable() {
            @Override
            public void run() {
                payRequestListener.onCommit(mOrderEntity, "cacl_checkout");
            }
        });
    }

    /**
     * Wires the express check, the address and content clicks, and the three bottom buttons.
     */
    private void initListener() {
        mExpressCheckView.setOnCheckChangedListener(onExpressCheckChangedListener);
        mExpressChooseView.setOnChooseAddressListener(onItemClickListener);
        mPayContentView.setOnItemClickListener(onItemClickListener);
        // Debt submission: the entity must have been calculated and must pass getRequestEntity's
        // checks. A sale order with changed-price SKUs goes through the price-rule dialog, whose
        // answer returns as "分销价格策略" and creates the order there.
        mOrderWithoutMoneyBtn.setOnClickListener(view -> {
            if (!isCalOrderOk()) {
                return;
            }
            OrderEntity orderEntity = getRequestEntity();
            if(orderEntity==null){return;}
            if (changePriceSkuList.isEmpty() || !isSaleOrder()) {
                createOrder(orderEntity);
            } else {
                mDialogHelper.showPriceRuleTypeDialog(changePriceSkuList);
            }
        });
        // Payment needs the sale-price view setting; for sale orders it also needs the receipt
        // permission, whose own check handles the refusal, and then a calculated entity.
        mGetPayBtn.setOnClickListener(view -> {
            if (!UserConfigManager.getIsShowSalePrice()) {
                JhtDialog.showTip(this, isSanke() ? "开单不允许查看销售价，散客开单欠款无法开单，请联系有权限的人员开单。" : "开单不允许查看销售价，无法收款开单。");
                return;
            } else if (isSaleOrder() && !MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-销售单-收款")) {
                return;
            } else if (isCalOrderOk()) {
                gotoPay();
            }
        });
        // Only managers reach the settings page. It is opened with request code 9999, which
        // onActivityResult recalculates on whatever the result code is.
        mSettingBtn.setOnClickListener(view -> {
            if (!UserInfoManager.getIsManager()) {
                DFIosStyleHint.showIKnow(getSupportFragmentManager(), "只有管理员才能进行此操作！");
                return;
            }
            new JhtDialog(this).setType(JhtDialog.TYPE.CONFIRM).setOnSureClickListener(view1 -> {
                Intent intent1 = new Intent(this, BillSettingNewActivity.class);
                startActivityForResult(intent1, 9999);
            }).setContent("收款结算自定义设置").setSureText("去设置").show();
        });

    }

    /**
     * Sale orders open PayMoneyActivity with the entity, pay date, changed-price SKUs and last
     * payment; book orders hand the entity and last payment over through DataControllerManager to
     * PayMoneyDialog. getLastPayment also stores the customer's default payment as a side effect.
     */
    private void gotoPay() {
        OrderEntity requestEntity = getRequestEntity();
        if(requestEntity==null){return;}
        if (isSaleOrder()) {
            PayMoneyActivity.startActivityForResult(this, requestEntity, payDate, changePriceSkuList, getLastPayment());
        } else {
            DataControllerManager.getInstance().setPassData(new Pair<>(requestEntity, getLastPayment()));
            new PayMoneyDialog(this).show();
        }
    }


    /**
     * Gate used before submission and before every item click. It returns true only when the
     * entity has a soId; otherwise it fetches the order detail when that model is missing and an
     * order id is known, or recalculates, and returns false so the click is dropped until the
     * result arrives.
     */
    private boolean isCalOrderOk() {
        if (StringUtil.isEmpty(mOrderEntity.soId)) {
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            if (orderDetailModel == null && !StringUtil.isEmpty(mOrderId)) {
                mRequestHelper.getOrderDetail(mOrderId);
                return false;
            }
            calOrder();
            return false;
        }
        // The call does nothing, so a calculated entity always passes the gate.
        judgeHasFixPrice();
        return true;
    }


    /**
     * Sends a recalculation for the current tab; the result comes back as "cacl_checkout" and
     * replaces mOrderEntity.
     */
    private void calOrder() {
        // JSON round trip makes a deep copy, so the courier, freight and pickup overrides below
        // reach the request without changing mOrderEntity.
        OrderEntity orderEntity = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);
        AddressModel addressModel = null;
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
            // The courier is read from the express view, not from mSelectedExpressCompanyModel;
            // with none selected, empty strings are sent.
            addressModel = mExpressChooseView.getSelectedAddress();
            LogisticsCompanyModel expressCompanyModel = mExpressChooseView.getSelectedExpressCompanyModel();
            if (expressCompanyModel != null) {
                orderEntity.lcId = expressCompanyModel.lcId;
                orderEntity.logisticsCompany = expressCompanyModel.logisticsCompany;
            } else {
                orderEntity.lcId = "";
                orderEntity.logisticsCompany = "";
            }
            //修改订单且运费未置为-1时，传输入的运费
            String freight = mExpressChooseView.getFreight();
            // Freight entered by the user is sent only for an existing order (oId above zero) and
            // when checkedFreight is not -1. Example: entering 0 in the freight dialog stores
            // "-1", so this branch is skipped and -1 goes out; entering 12.5 stores "12.5", so the
            // view's freight is sent as "12.5".
            if (StringUtil.toLong(orderEntity.oId) > 0 && StringUtil.toFloat(orderEntity.checkedFreight) != -1) {
                orderEntity.checkedFreight = "" + StringUtil.toFloat(freight);
            }
            // A default context with action "ChangeLc" is added only when the entity carries none,
            // so an existing context is left untouched.
            if (orderEntity.requestContext == null) {
                orderEntity.requestContext = new OrderEntity.RequestContext();
                orderEntity.requestContext.action = "ChangeLc";
            }
        } else if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {
            orderEntity.lcId = XCQH_ID;
            orderEntity.logisticsCompany = "现场取货";
            orderEntity.checkedFreight = "";
            orderEntity.freight = "";
        }
        // addressModel stays null for pickup, so only express calculations carry an address.
        mRequestHelper.getCalCheckoutOrder(orderEntity, mCurrentQHTab, addressModel);
    }

    //切换支付退款店铺时,出现满退,让用户选择继续退货还是去修改数量
    private void showShopSwitchReturnGoodsOverQtyDialog(OrderEntity entity) {
        // Shown only when the server asks for confirmation and supplied at least one message.
        if (!entity.needConfirm || entity.msgs== null || entity.msgs.isEmpty()) {
            return;
        }
        ReturnGoodsOverQtyDialog dialog = new ReturnGoodsOverQtyDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("models", entity.msgs);
        bundle.putBoolean("hideContinueReturnGoods", entity.hideContinueReturnGoods);
        dialog.setArguments(bundle);
        // showNow adds the dialog synchronously, so the listener below is attached to a dialog
        // that already exists.
        dialog.showNow(getSupportFragmentManager(), "shop_switch_return_goods_over_qty");
        // "去修改" leaves the page; "继续退货" sets forceConfirm on mOrderEntity so later requests carry
        // it. Switching shop clears the flag again before its recalculation.
        dialog.setOnCommitListener((value, action) -> {
            if (TextUtils.equals(action, "去修改")) {
                finish();
            } else if (TextUtils.equals(action, "继续退货")) {
                mOrderEntity.forceConfirm = true;
            }
        });
    }

    /**
     * Rebuilds mPics from the entity with an empty local path and a remote path from getPicPath;
     * when the entity has no pics list, the previous mPics is kept.
     */
    private void initPicsData() {
        if (mOrderEntity != null && mOrderEntity.pics != null) {
            mPics.clear();
            for (String pic : mOrderEntity.pics) {
                mPics.add(new ShowImageModel("", StringEEKt.getPicPath(pic)));
            }
        }
    }


    /**
     * Needs a customer id; the customer name is prefilled as the contact when present.
     */
    private void chooseAddress() {
        if (mOrderEntity == null || StringUtil.isEmpty(mOrderEntity.cusId)) {
            return;
        }
        AddressModel addressModel = new AddressModel();
        if(!TextUtils.isEmpty(mOrderEntity.cusName)){
            addressModel.contact = mOrderEntity.cusName;
        }
        AddressListActivity.startActivity(this, mOrderEntity.cusId, true, addressModel);
    }

    private void chooseSeller() {
        UserListActivity.startActivityForResult2SelectEnable(this);
    }

    /**
     * Opens the label picker with the labels currently shown, whose result is handled under
     * request code 10016.
     */
    private void chooseOrderLabel() {
        if (mPayContentView == null) {
            return;
        }
        CustomerOrderLabelActivity.startActivityForResult(this, mPayContentView.getOrderLabels());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 || resultCode == -10) {
            calOrder();
        }
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == UserListActivity.REQUEST_CODE) {
            // The chosen seller becomes both owner and creator, which refreshPageUI then keeps
            // because creator is set.
            UserModel userModel = (UserModel) data.getSerializableExtra("userModel");
            mPayContentView.setSellerText(userModel.name);
            mOrderEntity.ownerId = userModel.id;
            mOrderEntity.ownerName = userModel.name;
            mOrderEntity.creator = userModel.id;
            mOrderEntity.creatorName = userModel.name;
        } else if (requestCode == 100) {
            AddressModel model = (AddressModel) data.getSerializableExtra("address_select_key");
            // Falls back to the landline when the address has no mobile, so receiverMobile is
            // filled whenever either number exists.
            if (StringUtil.isEmpty(model.mobile) && StringUtil.isNotEmpty(model.phone)) {
                model.mobile = model.phone;
            }
            // The address is written onto mOrderEntity before calOrder, because calOrder copies
            // the entity at call time.
            mExpressChooseView.bindAddressData(model, true);
            mOrderEntity.receiverAddress = model.address;
            mOrderEntity.receiverCity = model.city;
            mOrderEntity.receiverDistrict = model.district;
            mOrderEntity.receiverName = model.contact;
            mOrderEntity.receiverMobile = model.mobile;
            mOrderEntity.receiverState = model.state;
            calOrder();
        } else if (requestCode == ChooseExpressCompanyActivity.REQUEST_CODE) {
            mSelectedExpressCompanyModel = (LogisticsCompanyModel) data.getSerializableExtra("expressCompany");
            mExpressChooseView.setExpressCompanyText(mSelectedExpressCompanyModel);
            mOrderEntity.lcId = mSelectedExpressCompanyModel.lcId;
            mOrderEntity.logisticsCompany = mSelectedExpressCompanyModel.logisticsCompany;
            calOrder();
        } else if (requestCode == 10) {
            // Request code 10 ends the page through commitOrderSuccess with no model, which clears
            // shared billing state and finishes without a toast or success page.
            commitOrderSuccess(null);
        } else if (requestCode == 11) {
            calOrder();
        } else if (10016 == requestCode && mPayContentView != null) {
            StringBuilder labelText = new StringBuilder();

            // With "del_list", labels that were removed from the catalogue get matched against the
            // current labels, and the display is rebuilt from getOrderLabels. Removing from
            // labels and then breaking right away avoids modifying the list while iterating over
            // it.
            if (data.hasExtra("del_list")) {
                ArrayList<String> labels = mPayContentView.getOrderLabels();
                ArrayList<CustomerOrderLabelModel> del_list = data.getParcelableArrayListExtra("del_list");
                for (CustomerOrderLabelModel delModel : del_list) {
                    for (String label : labels) {
                        if (label.equals(delModel.getLabelName())) {
                            labels.remove(label);
                            break;
                        }
                    }
                }
                for (String label : labels) {
                    if (labelText.length() != 0) {
                        labelText.append(",");
                    }
                    labelText.append(label);
                }
            } else {
                // Without "del_list" the returned list replaces the labels outright, joined with
                // commas.
                ArrayList<CustomerOrderLabelModel> modelArrayList = data.getParcelableArrayListExtra("list");
                for (CustomerOrderLabelModel model : modelArrayList) {
                    if (labelText.length() != 0) {
                        labelText.append(",");
                    }
                    labelText.append(model.getLabelName());
                }
            }
            // customOrderLabels is read back from the view after its text is set, so the entity
            // follows the view's parsed labels rather than the string built here.
            mPayContentView.setOrderLabelText(labelText.toString());
            mOrderEntity.customOrderLabels = mPayContentView.getOrderLabels();
        }
    }


    /**
     * Pushes mPics into the content view; called on every refresh, so picture changes show up
     * after each calculation.
     */
    private void updateUploadView() {
        mPayContentView.refreshPics(mPics);
    }

    //已开过单且状态为已发货的订单
    private boolean isSentedOrder(OrderEntity orderEntity) {
        if (orderEntity == null) {
            return false;
        }
        // An existing order (not new per PayRequestHelper) whose status is "sent" in any case;
        // status must be non-null for an existing order here.
        return !PayRequestHelper.isNewOrder(orderEntity) && orderEntity.status.equalsIgnoreCase("sent");
    }

    //显示页面信息
    public void refreshPageUI(OrderEntity orderEntity) {
        updateUploadView();
        mExpressCheckView.setDrpId(orderEntity.cusId);
        mExpressCheckView.setSentedOrder(isSentedOrder(orderEntity));
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            // For sale orders the debt button reads "立即结算" when nothing is left to pay and "欠款开单"
            // otherwise; showWithoutMoneyTip keys on the second text.
            mOrderWithoutMoneyBtn.setText(StringUtil.toFloat(orderEntity.waitPayAmount) == 0 ? "立即结算" : "欠款开单");
        }
        maxCutAmount = mOrderEntity.maxFreeAmount;
        if (mOrderEntity.pays != null && mOrderEntity.pays.size() > 0) {
            mOriginalPays = JSON.parseArray(JSONObject.toJSONString(mOrderEntity.pays), OrderPayTypeModel.class);
        }
        boolean showExpressCheck = isUseExpressCheck();
        mExpressCheckView.setVisibility(showExpressCheck && !isSentedOrder(orderEntity) ? View.VISIBLE : View.GONE);
        mPayContentView.setAmountAndQtyLayoutBg(!showExpressCheck);
        //填充开单人
        if (StringUtil.toInt(mOrderEntity.creator) > 0) {
            mOrderEntity.ownerId = mOrderEntity.creator;
            mOrderEntity.ownerName = mOrderEntity.creatorName;
        } else {
            mOrderEntity.ownerName = UserInfoManager.getUName();
            mOrderEntity.ownerId = UserInfoManager.getUId();
        }
        mDrpText.setText(orderEntity.cusName);
        // Debt is allowed when the limit is positive and above the current debt. Example: maxAr
        // 1000 and preAr 300 allow it; maxAr 0 never does.
        if (StringUtil.toDouble(mOrderEntity.maxAr) > 0 && StringUtil.toDouble(mOrderEntity.maxAr) > StringUtil.toDouble(mOrderEntity.preAr)) {
            mIsAllowDebt = true;
        }
        // Walk-in customers are named "散客" or their id followed by "散客", e.g. id "12" with name
        // "12散客"; for them the debt and balance lines and the debt button are hidden. cusName must
        // be non-null here.
        boolean isSanke = mOrderEntity.cusName.equals("散客") || mOrderEntity.cusName.equals(mOrderEntity.cusId + "散客");
        mOweMoneyText.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        mBalanceText.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        mOweMoneyText.setText("已欠款 " + orderEntity.preAr + "(" + (mIsAllowDebt ? "" : "不") + "允许欠款)");
        mBalanceText.setText("余额 " + mOrderEntity.preFund);
        mPayContentView.bindData(orderEntity);
        //总金额-已付-抹零
        String remainAmount = CurrencyUtil.subtractBigDecimal(CurrencyUtil.subtractBigDecimal(orderEntity.amount, orderEntity.paidAmount), orderEntity.freeAmount);
        initTitleLayout(!isSaleOrder() ? "订货结算" : remainAmount.contains("-") ? "退款结算" : "收款结算");
        mGetPayBtn.setText(remainAmount.contains("-") ? "立即退款" : "立即收款");
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
            mExpressChooseView.bindData(orderEntity);
        }
        mOrderWithoutMoneyBtn.setVisibility(isSanke ? View.GONE : View.VISIBLE);
        boolean hasMenuPermissions = MenuConfigManager.isMenuPermissions("@单据-销售单-收款");
        // Without the receipt permission the button is only dimmed; it stays clickable and the
        // click handler repeats the permission check.
        mGetPayBtn.setAlpha(hasMenuPermissions?1:0.4f);
        // Shown for walk-in customers, and for everyone else only while the arrears-only setting
        // is off.
        mGetPayBtn.setVisibility(isSanke || !UserConfigManager.getIsOnlyUseArrears()? View.VISIBLE : View.GONE);
        // On the first render of a new sale order, a non-walk-in customer switches to express
        // automatically when the check view is in express-check type and express is usable.
        if(PayRequestHelper.isNewOrder(orderEntity) && !BillingDataManager.getInstance().isBookOrder && isFirstLoad
                && mExpressCheckView.getIsExpressCheckType() && !isSanke()
                && isUseExpressCheck()) {
            mExpressCheckView.doCheck(true, true);
        }
        isFirstLoad = false;
        showWithoutMoneyTip();
    }


    /**
     * The bubble appears only on a new sale order (oId 0) whose visible debt button reads "欠款开单"
     * and while the user has not dismissed it. Tapping its item stores the dismissal, so it never
     * appears again.
     */
    private void showWithoutMoneyTip() {
        boolean noTip = SpConfigHelper.getIsShowWithoutMoneyHide();
        if (mOrderWithoutMoneyBtn.getVisibility() == View.VISIBLE && StringUtil.toInt(mOrderEntity.oId) == 0 && mOrderWithoutMoneyBtn.getText().toString().equals("欠款开单") && !noTip && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (popup == null) {
                popup = BubbleOptionHintPopup.create(this, "本次未收款，可欠款开单");
                popup.setFocusable(false);
                popup.setOutsideTouchable(false);
                popup.setItemClick(() -> SpConfigHelper.setShowWithoutMoneyHide());
            }
            if (!popup.isShowing()) {
                popup.showAs(mOrderWithoutMoneyBtn, 1, 0, 0, 0);
            }
        }
    }

    //是否显示快递模式选择按钮
    private boolean isUseExpressCheck() {
        if (mOrderEntity == null) {
            return false;
        }
        if (isAllReturn()) {
            return false;
        }
        if (PayRequestHelper.isOrderShowExpressCheck(mOrderEntity)) {
            return true;
        }
        if (!StringUtil.isEmpty(mOrderEntity.status) && mOrderEntity.status.equalsIgnoreCase("sent")) {
            return false;
        }
        return mOrderEntity == null || mOrderEntity.expressEnable;
    }

    //是否全是退货商品
    private boolean isAllReturn() {
        if (mOrderEntity == null || mOrderEntity.items == null) {
            return false;
        }
        for (SkuItems items : mOrderEntity.items) {
            if (items.qty != null && StringUtil.toInt(items.qty) > 0) {
                return false;
            }
        }
        return true;
    }

    //获取请求实体
    private OrderEntity getRequestEntity() {
        // In express mode on a sale order, choosing "直接发货" with a real courier requires a waybill
        // number before anything else is checked.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI && mPayContentView.getCheckOutTypeString() !=null &&
                !XCQH_ID.equals(mOrderEntity.lcId) && isSaleOrder() && mPayContentView.getCheckOutTypeString().equals("直接发货")) {
            if (StringUtil.isEmpty(mExpressChooseView.getLid())) {
                JhtDialog.showWarmTip(this, "当前是快递模式，选择开单直接发货，请填写快递单号！");
                return null;
            }
        }
        // Picture paths are written back on every call, replacing the entity's list with the
        // remote paths in mPics.
        if (mPics != null) {
            ArrayList<String> pics = new ArrayList<>();
            for (ShowImageModel model : mPics) {
                pics.add(model.getRemotePath());
            }
            mOrderEntity.pics = pics;
        }
        String version = "";
        try {
            // Dots are removed from the version name, e.g. "3.2.1" becomes "321" and orderFrom
            // becomes "安321"; if the package is not found the suffix is empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mOrderEntity.orderFrom = "安" + version;
        if (mOrderEntity.requestContext == null) {
            mOrderEntity.requestContext = new OrderEntity.RequestContext();
            mOrderEntity.requestContext.action = "ChangeLc";
        }
        // Express mode requires a courier picked in the express view and, for a courier other than
        // pickup, a receiver address.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI) {
            if (mExpressChooseView.getSelectedExpressCompanyModel() == null || StringUtil.isEmpty(mExpressChooseView.getSelectedExpressCompanyModel().lcId)) {
                showToast("请选快递公司");
                return null;
            }
            if (!StringUtil.isEmpty(mOrderEntity.lcId) && !mOrderEntity.lcId.equals(XCQH_ID) && StringUtil.isEmpty(mOrderEntity.receiverAddress)) {
                showToast("请选地址");
                return null;
            }
        }
        if (isSaleOrder()) {
            String checkoutType = mPayContentView.getCheckOutTypeString();
            // A null checkout type means nothing was chosen and blocks submission; an empty string
            // passes but leaves the entity's existing type untouched.
            if (checkoutType==null) {
                showToast("请选择发货方式");
                return null;
            }
            if (!checkoutType.isEmpty()) {
                mOrderEntity.requestContext.checkoutType = checkoutType;
                mOrderEntity.checkoutType = checkoutType;
            }
        }
        // For pickup with leftover receiver data, the receiver fields are blanked on a deep copy,
        // so mOrderEntity keeps the address if the user switches back to express.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH && (!StringUtil.isEmpty(mOrderEntity.receiverMobile) || !StringUtil.isEmpty(mOrderEntity.receiverName))) {
            OrderEntity orderEntity = JSON.parseObject(JSON.toJSONString(mOrderEntity), OrderEntity.class);
            orderEntity.receiverAddress = "";
            orderEntity.receiverCity = "";
            orderEntity.receiverDistrict = "";
            orderEntity.receiverName = "";
            orderEntity.receiverMobile = "";
            orderEntity.receiverState = "";
            orderEntity.enterPageTime = enterPageTime;
            if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {//非快递 上传特定lcId
                orderEntity.lcId = XCQH_ID;
            } else {
                orderEntity.lId = mExpressChooseView.getLid();
            }

            // The serial and pack lists are rebuilt from the order model on each call, so repeated
            // submissions never accumulate duplicates.
            if (mPayRequestModel != null) {
                orderEntity.outing_skusns = new ArrayList<>();
                orderEntity.return_skusns = new ArrayList<>();
                orderEntity.packs = new ArrayList<>();

                orderEntity.outing_skusns.addAll(mPayRequestModel.outing_skusns);
                orderEntity.return_skusns.addAll(mPayRequestModel.return_skusns);
                orderEntity.packs.addAll(mPayRequestModel.packs);
            }
            return orderEntity;
        }else {
            mOrderEntity.enterPageTime = enterPageTime;
        }
        // Same logistics and list handling as the copy branch, applied to mOrderEntity directly.
        if (mCurrentQHTab == SELECT_QHTAB_ENUM.XCQH) {//非快递 上传特定lcId
            mOrderEntity.lcId = XCQH_ID;
        } else {
            mOrderEntity.lId = mExpressChooseView.getLid();
        }
        if (mPayRequestModel != null) {
            mOrderEntity.outing_skusns = new ArrayList<>();
            mOrderEntity.return_skusns = new ArrayList<>();
            mOrderEntity.packs = new ArrayList<>();
            mOrderEntity.outing_skusns.addAll(mPayRequestModel.outing_skusns);
            mOrderEntity.return_skusns.addAll(mPayRequestModel.return_skusns);
            mOrderEntity.packs.addAll(mPayRequestModel.packs);
        }
        return mOrderEntity;
    }

    /**
     * Submits the given entity through the request helper with a false flag.
     */
    private void createOrder(OrderEntity entity) {
        mRequestHelper.createOrder(entity, false);
    }

    /**
     * Finishes a successful submission. Order type and whether this was an edit are read before
     * BillingDataManager is cleared, because both depend on it and would be lost afterwards.
     */
    public void commitOrderSuccess(SaleOrderPayResultModel model) {
        boolean isSaleOrder = isSaleOrder();
        if (isAllReturn()) {
            // An all-return order remembers the bill type chosen in the content view under
            // "returnBillTypeCache".
            JustSP.getInstance().addJustSetting("returnBillTypeCache", mPayContentView.getBillTypeString());
        }
        boolean isModifyOrder = BillingDataManager.getInstance().hasOrder();
        if (!isModifyOrder && !isAllReturn()) {
            // The recommendation id is copied for the success page only for new orders that are
            // not all returns, and before the billing data is cleared.
            GotoPaySuccessPageHelper.recommendIId = BillingDataManager.getInstance().recommendIId;
        }
        ShopGroupManager.getInstance().saveLastShop(mOrderEntity.shopId);
        setResult(RESULT_OK);
        DataControllerManager.getInstance().clear();
        BillingDataManager.getInstance().clear();
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_CACHE);
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_ORDER_REFRESH);
        // Without a result model the page just finishes, after the state is cleared and the
        // refresh broadcasts are sent.
        if(model==null){
            finish();
            return;
        }
        showToast(isModifyOrder ? "修改成功" : "开单成功");
        if (isSaleOrder){
            // When SaleOrderPaySuccessActivity reports that it started, the page stays open and
            // waits for its result; otherwise it finishes.
            if(SaleOrderPaySuccessActivity.startActivityForResult(this,mOrderEntity.isWsPay,!isModifyOrder,model)){
                return;
            }
        }else {
            BookOrderPaySuccessActivity.startActivityForResult(this,model);
        }
        finish();
    }

    /**
     * Maps the entity's default payment to the label the payment screen uses and stores it per
     * customer. Example: "银行转账" stores and returns "银行卡"; "余额支付" stores "余额支付" but returns "余额";
     * an empty default stores and returns "".
     */
    private String getLastPayment() {
        if (!StringUtil.isEmpty(mOrderEntity.defaultPayment)) {
            if (mOrderEntity.defaultPayment.equals("银行转账")) {
                PreferencesConstant.getInstance().default_pay(mOrderEntity.cusId, "银行卡");
                return "银行卡";
            } else {
                PreferencesConstant.getInstance().default_pay(mOrderEntity.cusId, mOrderEntity.defaultPayment);
                return mOrderEntity.defaultPayment.equals("余额支付") ? "余额" : mOrderEntity.defaultPayment;
            }
        }
        PreferencesConstant.getInstance().default_pay(mOrderEntity.cusId, "");
        return "";
    }

    /**
     * Same walk-in rule as refreshPageUI; cusName must be non-null when the entity exists.
     */
    private boolean isSanke() {
        return mOrderEntity != null && (mOrderEntity.cusName.equals("散客") || mOrderEntity.cusName.equals(mOrderEntity.cusId + "散客"));
    }

    private void judgeHasFixPrice() {
    }

    /**
     * Book orders hide the settings button and relabel the debt button.
     */
    private void setViewsGoneOfBookOrder() {
        if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            mSettingBtn.setVisibility(View.GONE);
            mOrderWithoutMoneyBtn.setText("欠款订货");
        }
    }

    private boolean isSaleOrder() {
        return BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
    }

    /**
     * Always true, so the order-status dialog is always told direct shipping is allowed.
     */
    public boolean isCanDirectSent() {
        return true;
    }

    /**
     * calOrder and getRequestEntity branch only on XCQH and KUAIDI; nothing in this class assigns
     * NONE.
     */
    public enum SELECT_QHTAB_ENUM {
        //现场取货
        XCQH,
        //快递
        KUAIDI,
        NONE
    }

    /**
     * Set by the courier dialog, the courier activity result and the book-order prefill; calOrder
     * reads the courier from the express view instead of this field.
     */
    private LogisticsCompanyModel mSelectedExpressCompanyModel;
    /**
     * Courier list cache: fetched from the server on the first "选择快递公司" click and reused by later
     * clicks.
     */
    private List<LogisticsCompanyModel> mExpressCompayList;

    /**
     * Receives the mode chosen in the express check view: "快递" selects KUAIDI, any other string
     * selects XCQH. Switching to express clears the content view's status type, and every change
     * recalculates.
     */
    private final OnCommitListener onExpressCheckChangedListener = new OnCommitListener() {
        @Override
        public void onCommit(Object value, String action) {
            String type = (String) value;
            mPayContentView.setAmountAndQtyLayoutBg(type.equals("快递"));
            mExpressChooseView.setVisibility(type.equals("快递") ? View.VISIBLE : View.GONE);
            mCurrentQHTab = type.equals("快递") ? SELECT_QHTAB_ENUM.KUAIDI : SELECT_QHTAB_ENUM.XCQH;
            mPayContentView.setmCurrentQHTab(mCurrentQHTab);
            if(mCurrentQHTab == SELECT_QHTAB_ENUM.KUAIDI){
                mPayContentView.clearStatusType();
            }
            calOrder();
        }

    };
    /**
     * Every action first passes isCalOrderOk, so even a date change is dropped while the entity
     * has no soId. Actions that open dialogs return their answers through onDialogCommitListener.
     */
    private final OnCommitListener onItemClickListener = new OnCommitListener() {
        @Override
        public void onCommit(Object value, String action) {
            if (!isCalOrderOk()) {
                return;
            }
            switch (action) {
                case "选择地址":
                    //选择地址
                    chooseAddress();
                    break;
                case "选择快递公司":
                    if (mExpressCompayList == null || mExpressCompayList.isEmpty()) {
                        mRequestHelper.getLogisticsCompany();
                    } else {
                        mDialogHelper.showExpressCompanyDialog(mExpressCompayList, mExpressChooseView.getSelectedExpressCompanyModel());
                    }
                    break;
                case "选择业务员":
                    chooseSeller();
                    break;
                case "选择分仓":
                    // When the version check navigates to the upgrade page it returns true and the
                    // warehouse dialog is not shown.
                    if (VersionDetailManager.gotoVersionDetailActivity(NewOrderPayActivity.this, "多仓库")) {
                        return;
                    }
                    mDialogHelper.showWareHouseDialog(mSelectWareHouseEntity);
                    break;
                case "选择退货仓":
                    if (VersionDetailManager.gotoVersionDetailActivity(NewOrderPayActivity.this, "多仓库")) {
                        return;
                    }
                    // Return warehouses come from the calculated entity; without them the click
                    // does nothing.
                    if (mOrderEntity.returnWhs == null) {
                        break;
                    }
                    ArrayList<WareHouseEntity> wareHouseEntities = new ArrayList<>();
                    for (OrderEntity.WmsModel wmsModel : mOrderEntity.returnWhs) {
                        WareHouseEntity entity = new WareHouseEntity();
                        entity.wmsCoId = wmsModel.id;
                        entity.wmsCoName = wmsModel.name;
                        wareHouseEntities.add(entity);
                    }
                    mDialogHelper.showReturnWareHouseDialog(wareHouseEntities, mOrderEntity.whId);
                    break;
                case "选择店铺":
                    if (VersionDetailManager.gotoVersionDetailActivity(NewOrderPayActivity.this, "多店铺")) {
                        return;
                    }
                    mDialogHelper.showShop(mOrderEntity.shopId);
                    break;
                case "添加备注":
                    mDialogHelper.showAddRemarkPopu(mOrderEntity.remark);
                    break;
                case "编辑运费":
                    mDialogHelper.showEditFreightDialog();
                    break;
                case "计划发货时间":
                    String planDeliveryDate = mOrderEntity.checkedPlanDeliveryDate;
                    // An unset or sentinel checked date falls back to the order's own plan date as
                    // the picker's start value.
                    if (planDeliveryDate == null || planDeliveryDate.equals("0001-01-01 00:00:00")) {
                        //未选择计划发货时间时,取订单的计划发货时间
                        planDeliveryDate = mOrderEntity.planDeliveryDate;
                    }
                    mDialogHelper.showDatePickerWindow(PayChooseDateEnum.DELIVER_DATE, planDeliveryDate);
                    break;
                // These two actions carry the new value themselves, so they update state without a
                // dialog or recalculation.
                case "开单时间":
                    mOrderEntity.orderDate = (String) value;
                    break;
                case "结算时间":
                    payDate = (String) value;
                    break;
                case "修改开单时间":
                    mDialogHelper.showDatePickerWindow(PayChooseDateEnum.BILLING_DATE, mOrderEntity.orderDate);
                    break;
                case "修改结算时间":
                    mDialogHelper.showDatePickerWindow(PayChooseDateEnum.PAY_DATE, payDate);
                    break;
                case "开单模式":
                    mDialogHelper.showOrderStatusTypeDialog(isCanDirectSent(), isAllReturn());
                    break;
                case "选择订单标签":
                    chooseOrderLabel();
                    break;
                case "抹零":
                    mDialogHelper.showFreeDialog(maxCutAmount, mOrderEntity.amount);
                    break;
                case "作废支付单":
                    mDialogHelper.showCancelPayTypeDialog(mOrderEntity);
                    break;
            }
        }
    };

    /**
     * Applies answers from PayDialogHelper. Courier, freight and voided-pay changes recalculate
     * through calOrder; warehouse and shop changes call the helper directly with mOrderEntity;
     * remark, dates, status, return warehouse and free amount only update state and the view.
     */
    private final OnCommitListener onDialogCommitListener = new OnCommitListener() {
        @Override
        public void onCommit(Object value, String action) {
            switch (action) {
                case "选择快递公司":
                    mSelectedExpressCompanyModel = (LogisticsCompanyModel) value;
                    mExpressChooseView.setExpressCompanyText(mSelectedExpressCompanyModel);
                    //重新报价
                    mOrderEntity.lcId = mSelectedExpressCompanyModel.lcId;
                    mOrderEntity.logisticsCompany = mSelectedExpressCompanyModel.logisticsCompany;
                    calOrder();
                    break;
                case "选择仓库":
                    mSelectWareHouseEntity = (WareHouseEntity) value;
                    mPayContentView.setWmsText(mSelectWareHouseEntity.wmsCoName);
                    mOrderEntity.wmsCoName = mSelectWareHouseEntity.wmsCoName;
                    mOrderEntity.wmsCoId = mSelectWareHouseEntity.wmsCoId;
                    mRequestHelper.getCalCheckoutOrder(mOrderEntity, mCurrentQHTab,mExpressChooseView.getSelectedAddress());
                    break;
                case "选择退货库":
                    WareHouseEntity returnWarehouse = (WareHouseEntity) value;
                    mPayContentView.setReturnWmsText(returnWarehouse.wmsCoName);
                    mOrderEntity.whId = returnWarehouse.wmsCoId;
                    mOrderEntity.lastWhId = returnWarehouse.wmsCoId;
                    // The return warehouse is also saved under "billing_return_wms" and is not
                    // recalculated.
                    mSp.addJustSetting("billing_return_wms", mOrderEntity.lastWhId);
                    break;
                case "选择店铺":
                    ShopModel model = (ShopModel) value;
                    // The clone is used only for display; the entity takes the shop from the
                    // original model. forceConfirm is cleared so the new shop's over-return check
                    // can ask again.
                    ShopModel copy = model.clone();
                    mPayContentView.setShopText(copy.shopName);
                    mOrderEntity.shopName = model.shopName;
                    mOrderEntity.shopId = model.shopId;
                    mOrderEntity.forceConfirm = false;
                    // 以切换店铺的 action 计算，结果在 payRequestListener 中按该 action 处理
                    mRequestHelper.getCalCheckoutOrder(mOrderEntity, mCurrentQHTab, mExpressChooseView.getSelectedAddress(), "calc_checkout_shop_switch");
                    break;
                case "添加备注":
                    mOrderEntity.remark = (String) value;
                    mPayContentView.setRemarkText(mOrderEntity.remark);
                    break;
                case "编辑运费":
                    String freight = (String) value;
                    mExpressChooseView.setFreightText(freight);
                    // Zero freight is stored as "-1", which calOrder then sends unchanged instead
                    // of the view's value.
                    if (StringUtil.toFloat(freight) == 0) {
                        freight = "-1";
                    }
                    mOrderEntity.checkedFreight = freight;
                    calOrder();
                    break;
                case "计划发货时间":
                    mOrderEntity.checkedPlanDeliveryDate = (String) value;
                    mPayContentView.setPlanDeliveryDateText(mOrderEntity.checkedPlanDeliveryDate);
                    break;
                case "修改开单时间":
                    mOrderEntity.orderDate = (String) value;
                    mPayContentView.setOrderDateText(mOrderEntity.orderDate);
                    break;
                case "修改结算时间":
                    payDate = (String) value;
                    mPayContentView.setPayDateText(payDate);
                    break;
                case "开单模式":
                    String statusType = (String) value;
                    mPayContentView.setOrderStatusText(statusType);
                    break;
                case "分销价格策略":
                    // Reached after the price-rule dialog from the debt button; the request entity
                    // is rebuilt and the user's choice to save the rule is attached before
                    // creating the order.
                    OrderEntity entity = getRequestEntity();
                    if (entity != null) {
                        entity.isAutoSaveRule = (Boolean) value;
                        createOrder(entity);
                    }
                    break;
                case "抹零":
                    //判断抹零的最大值
                    String free = (String) value;
                    // The free amount may not exceed the absolute amount minus the absolute paid
                    // amount. Example: amount 100 and paid 30 reject 80 but accept 5; the sign of
                    // the input is ignored.
                    if (Math.abs(StringUtil.toFloat(free)) > Math.abs(StringUtil.toFloat(mOrderEntity.amount)) - Math.abs(StringUtil.toFloat(mOrderEntity.paidAmount))) {
                        showToast("抹零金额不能超过待收金额");
                        return;
                    }
                    mOrderEntity.checkedFreeAmount = free;
                    // No recalculation here; the view shows amount minus paid next to the checked
                    // free amount until the next calculation.
                    String waitAmount= CurrencyUtil.subtractBigDecimal(mOrderEntity.amount,mOrderEntity.paidAmount);
                    mPayContentView.setWaitPayAndFreeAmount(waitAmount, mOrderEntity.checkedFreeAmount);
                    break;
                case "作废支付单":
                    // The toast wording follows the sign of the current waitPayAmount, then the
                    // new pays list is recalculated.
                    if(mOrderEntity.waitPayAmount.contains("-")){
                        showToast("待退金额已更新");
                    }else {
                        showToast("待收金额已更新");
                    }
                    mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) value;
                    calOrder();
                    break;
            }
        }
    };

    /**
     * Handles results from PayRequestHelper, and the initial render posted by initData. Results
     * arriving after the activity is finishing or destroyed are dropped so no view is touched.
     */
    private final OnCommitListener payRequestListener = new OnCommitListener() {
        @Override
        public void onCommit(Object value, String action) {
            if (isFinishing() || isDestroyed()) return;
            switch (action) {
                case "ConfirmCheckout":
                    SaleOrderPayResultModel model = (SaleOrderPayResultModel) value;
                    commitOrderSuccess(model);
                    break;
                case "get_express_company":
                    mExpressCompayList = (List<LogisticsCompanyModel>) value;
                    mDialogHelper.showExpressCompanyDialog(mExpressCompayList, mExpressChooseView.getSelectedExpressCompanyModel());
                    break;
                case "cacl_checkout":
                    if (value != null) {
                        // A calculated entity replaces mOrderEntity before pictures and the page
                        // are refreshed, since both read the new entity.
                        mOrderEntity = (OrderEntity) value;
                        initPicsData();
                        refreshPageUI(mOrderEntity);
                    } else {
                        // Without a result, pays is replaced by a JSON copy of itself and the page
                        // is not re-rendered.
                        mOrderEntity.pays = (ArrayList<OrderPayTypeModel>) JSONObject.parseArray(JSON.toJSONString(mOrderEntity.pays), OrderPayTypeModel.class);
                    }
                    break;
                case "calc_checkout_shop_switch":
                    if (value != null) {
                        mOrderEntity = (OrderEntity) value;
                        initPicsData();
                        refreshPageUI(mOrderEntity);
                        // Same handling as a plain calculation, then the over-return confirmation
                        // for the new shop is offered when the server asks for it.
                        showShopSwitchReturnGoodsOverQtyDialog(mOrderEntity);
                    } else {
                        mOrderEntity.pays = (ArrayList<OrderPayTypeModel>)
                                JSONObject.parseArray(JSON.toJSONString(mOrderEntity.pays), OrderPayTypeModel.class);
                    }
                    break;
                case "getOrderDetail":
                    // The fetched detail replaces the entity; its shop is remembered, and express
                    // mode is selected when isUseExpressCheck allows it before the page renders.
                    mOrderEntity = (OrderEntity) value;
                    if (!StringUtil.isEmpty(mOrderEntity.shopId)) {
                        ShopGroupManager.getInstance().saveLastShop(mOrderEntity.shopId);
                    }
                    if (isUseExpressCheck()) {
                        mCurrentQHTab = SELECT_QHTAB_ENUM.KUAIDI;
                        mExpressChooseView.setVisibility(View.VISIBLE);
                        mExpressChooseView.bindData(mOrderEntity);
                        mExpressCheckView.doCheck(true, false);
                    }
                    initPicsData();
                    refreshPageUI(mOrderEntity);
                    break;
            }
        }
    };


}
