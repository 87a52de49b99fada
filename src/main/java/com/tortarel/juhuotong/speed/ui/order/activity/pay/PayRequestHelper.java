/*
 * Runs the payment screen's network calls and prepares the order that those calls send, then hands
 * each result to the one OnCommitListener with a string tag so the screen can tell the replies
 * apart. The static methods turn the billing page's OrderModel, the shared BillingDataManager
 * state and the selected warehouse into an OrderEntity, then normalise its items, receiver address
 * and freight before each calCheckout request. Instance methods show the activity's progress
 * indicator around each request and route failures to an error dialog that also dismisses it.
 * createOrder holds a flag that blocks overlapping submissions until the server answers with a
 * failure or an over-stock reply.
 */
package com.tortarel.juhuotong.speed.ui.order.activity.pay;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.SkuItems;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentListModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SaleOrderPayResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SkuOverStockModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.model.sku.OrderModel;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopView;
import com.tortarel.juhuotong.speed.ui.order.activity.OrderStockOverDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * 描述： 支付界面请求帮助类
 */
public class PayRequestHelper {
    public static final String GET_EXPRESS_COMPANY = "get_express_company";
    public static final String CALC_CHECKOUT = "cacl_checkout";
    public static final String GET_ORDER_DETAIL = "getOrderDetail";
    public static final String CALC_CHECKOUT_SHOP_SWITCH = "calc_checkout_shop_switch";
    /**
     * Order status values for which getOrderDetail closes the activity instead of passing the
     * order on.
     */
    private final String ONLY_RETURN = "ONLY_RETURN";
    private final String WAIT_FCONFIRM = "WaitFConfirm";
    /**
     * Set when a confirmcheckout request starts. It is cleared only on failure or on an over-stock
     * reply, so after a normal success every later createOrder call returns at once.
     */
    private boolean isDoCreatingOrder = false;
    public BaseActivity activity;
    public OnCommitListener onPayResultLister;

    public PayRequestHelper(BaseActivity activity, OnCommitListener onPayResultLister) {
        this.activity = activity;
        this.onPayResultLister = onPayResultLister;
    }

    public void getOrderDetail(String orderId) {
        showProgress();
        SaleOrderApi.loadFullOrder(orderId, new SuccessFailureCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel o) {
                dismissProgress();
                String outType = o.status;
                // Orders in the states ONLY_RETURN and WaitFConfirm close the screen instead of
                // opening payment.
                if (TextUtils.equals(outType, ONLY_RETURN) || TextUtils.equals(outType, WAIT_FCONFIRM)) {
                    activity.finish();
                    return;
                }
                // The detail model is turned into an OrderEntity by a JSON round trip, so only
                // fields whose JSON names match are carried over.
                OrderEntity entity = JSONObject.parseObject(JSON.toJSONString(o), OrderEntity.class);
                if (onPayResultLister != null) {
                    onPayResultLister.onCommit(entity, GET_ORDER_DETAIL);
                }
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }
        });
    }

    public void getLogisticsCompany() {
        showProgress();
        // Results are moved to the main thread before the progress indicator and the listener are
        // touched.
        SaleOrderApi.getLogisticsCompanys()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(logisticsCompany -> {
                    dismissProgress();
                    if (onPayResultLister != null) {
                        onPayResultLister.onCommit(logisticsCompany, GET_EXPRESS_COMPANY);
                    }
                }, e -> {
                    showError(e.getMessage());
                    dismissProgress();
                });
    }

    public static boolean isNewOrder(OrderEntity mOrderEntity) {
        // An order counts as new when the entity is null, has no oId, or has the oId "0"; for
        // example oId "0" is new and oId "1024" is not.
        return mOrderEntity == null || StringUtil.isEmpty(mOrderEntity.oId) || mOrderEntity.oId.equals("0");
    }

    /**
     * 综合开单页面构建CalCheckout参数
     *
     * @return 生成calCheckout需要的数据 OrderEntity
     */
    public static Maybe<Pair<OrderModel, OrderEntity>> getBillPageCalCheckoutOrder(OrderModel orderModel, BillingTopView topView) {
        // The map step writes straight into the orderModel argument, which is also the m value it
        // returns, so the caller's model is changed as well. With subscribeOn(computation) and no
        // observeOn, the build and the calCheckout subscription start off the main thread, and the
        // caller decides where results are observed.
        return Maybe.just(orderModel).map(m -> {
            //选择商品信息参数
            BillingDataManager billingDataManager = BillingDataManager.getInstance();
            orderModel.outing_skusns = billingDataManager.outing_skusns;
            orderModel.return_skusns = billingDataManager.return_skusns;
            orderModel.packs = billingDataManager.packs;
            // The type is cleared and the payment label is fixed before calculation, whatever the
            // billing page held.
            orderModel.type = null;
            //选择支付方式参数
            orderModel.payinfo.payment = "现金支付";
            //选择客户信息参数
            if (topView.getCustomerText().getTag() != null) {
                orderModel.drp_co_name = topView.getCustomerText().getText().toString();
                orderModel.drp_co_id = (String) topView.getCustomerText().getTag();
            }
            if (StringUtil.isEmpty(orderModel.drp_co_id)) {
                orderModel.drp_co_name = topView.mDrpCoName;
                orderModel.drp_co_id = topView.mDrpCoID;
            }
            //选择仓库信息参数
            WareHouseEntity selectwarehouse = WarehouseManager.getSelectWareHouseEntity();
            if (selectwarehouse != null) {
                orderModel.wms_co_name = selectwarehouse.wmsCoName;
                orderModel.wms_co_id = selectwarehouse.wmsCoId;
            }
            //新建相关的配置
            OrderEntity mNewOrderEntity = new OrderEntity();
            // Without a loaded order detail that has an oId, a fresh entity gets only the
            // customer. Otherwise the detail is copied so that an edited order keeps its own
            // fields.
            OrderDetailModel orderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            if (orderDetailModel == null || StringUtil.isEmpty(orderDetailModel.oId)) {
                mNewOrderEntity.cusId = orderModel.drp_co_id;
                mNewOrderEntity.cusName = orderModel.drp_co_name;
            } else {
                mNewOrderEntity = JSON.parseObject(JSON.toJSONString(orderDetailModel), OrderEntity.class);
                if (!StringUtil.isEmpty(mNewOrderEntity.shopId)) {
                    ShopGroupManager.getInstance().saveLastShop(mNewOrderEntity.shopId);
                }
                mNewOrderEntity.lcId = orderDetailModel.lcId;
                mNewOrderEntity.logisticsCompany = orderDetailModel.logisticsCompany;
                // For a booking order, the creator and the planned delivery date come from the
                // detail's owner and planned send date.
                if (billingDataManager.isBookOrder) {
                    mNewOrderEntity.creatorName = orderDetailModel.ownerName;
                    mNewOrderEntity.creator = orderDetailModel.ownerId;
                    mNewOrderEntity.planDeliveryDate = orderDetailModel.planSendDate;
                }
                // Freight is carried into checkedFreight only when it is non-zero, so a zero
                // freight leaves checkedFreight unset.
                if (StringUtil.toFloat(orderDetailModel.freight) != 0) {
                    mNewOrderEntity.checkedFreight = orderDetailModel.freight;
                }
            }
            //税率
            mNewOrderEntity.taxRate = orderModel.taxRate;
            //备注信息
            mNewOrderEntity.remark = orderModel.remark;

            // When nothing is selected in WarehouseManager, the warehouse id and name already on
            // the model are used as a fallback. Either way the warehouse reaches the entity only
            // while the warehouse switch is open.
            if (selectwarehouse == null && StringUtil.isNotEmpty(orderModel.wms_co_id) && StringUtil.isNotEmpty(orderModel.wms_co_name)) {
                //缓存中存在wmsCoId或者wmsCoName
                selectwarehouse = new WareHouseEntity(orderModel.wms_co_id, orderModel.wms_co_name);
            }
            if (selectwarehouse != null && WarehouseManager.getIsWareHouseSwitchOpen()) {
                mNewOrderEntity.wmsCoId = selectwarehouse.wmsCoId;
                mNewOrderEntity.wmsCoName = selectwarehouse.wmsCoName;
            }

            // 选择商品信息
            initItemsNewOrderPay(orderModel, mNewOrderEntity, null);
            NewOrderPayActivity.SELECT_QHTAB_ENUM initSelectQhTab = NewOrderPayActivity.SELECT_QHTAB_ENUM.XCQH;
            // The express tab is chosen only when isOrderShowExpressCheck accepts the entity.
            // Otherwise pickup stays selected and updateCalCheckoutOrderParams blanks the receiver
            // fields.
            if (isOrderShowExpressCheck(mNewOrderEntity)) {
                initSelectQhTab = NewOrderPayActivity.SELECT_QHTAB_ENUM.KUAIDI;
            }
            AddressModel addressModel = null;
            // The address is rebuilt from the entity's own receiver fields so that
            // updateCalCheckoutOrderParams can write them back unchanged on the express tab.
            if (StringUtil.isNotEmpty(mNewOrderEntity.receiverAddress)) {
                addressModel = new AddressModel();
                addressModel.address = mNewOrderEntity.receiverAddress;
                addressModel.city = mNewOrderEntity.receiverCity;
                addressModel.district = mNewOrderEntity.receiverDistrict;
                addressModel.contact = mNewOrderEntity.receiverName;
                addressModel.mobile = mNewOrderEntity.receiverMobile;
                addressModel.state = mNewOrderEntity.receiverState;
            }
            updateCalCheckoutOrderParams(mNewOrderEntity, initSelectQhTab, addressModel);
            return new Pair<>(m, mNewOrderEntity);
        }).flatMap(orderEntityPair -> SaleOrderApi.calCheckout(orderEntityPair.getSecond())
                .map(post -> new Pair<>(orderEntityPair.getFirst(), post))).subscribeOn(Schedulers.computation());
    }

    public static void initItemsNewOrderPay(OrderModel orderModel, OrderEntity mNewOrderEntity, ArrayList<SkuCheckModel> combineTable) throws ServerException {
        // Items are replaced only when iteminfo has entries. An empty or null list leaves the
        // entity's items as they were.
        if (orderModel != null && orderModel.iteminfo != null && orderModel.iteminfo.size() > 0) {
            ArrayList<SkuItems> items = new ArrayList<>();
            List<SkuItems> itemsList = JSONObject.parseArray(JSON.toJSONString(orderModel.iteminfo), SkuItems.class);
            List<SkuCheckModel> checkModels = orderModel.iteminfo;
            // The price-change scan runs only while BillingDataManager has no tax rate. Gift lines
            // are skipped, and any other line without a skuId aborts with ServerException.
            if (StringUtil.isEmpty(BillingDataManager.getInstance().getTaxRate())) {
                for (SkuCheckModel item : checkModels) {
                    if (item.isGift) {
                        continue;
                    }
                    if (StringUtil.isEmpty(item.skuId)) {
                        throw new ServerException(-99999, "选商品出错，请清空重新选择");
                    }
                    // Example: initPrice "10" and price "8" is a manual change. An initPrice of
                    // "0" never counts here and falls to isPriceChanged instead.
                    boolean isInitPriceModified = StringUtil.toFloat(item.initPrice) > 0 && StringUtil.toFloat(item.initPrice) != StringUtil.toFloat(item.price);
                    // The fixed-price check applies only when the remember-special-price setting
                    // is on. For example, fixedPrice "9" against cusPrice "10" counts as modified.
                    boolean isCusPriceModified = UserConfigManager.getRememberSpecialPriceTip() && StringUtil.isNotEmpty(item.fixedPrice) && NumberUtils.compareTo(item.fixedPrice, item.cusPrice) != 0;
                    boolean isSkuModified = item.checkedQty > 0 && (isInitPriceModified || isCusPriceModified);
                    // For lines without an initPrice, a change means a non-zero price or
                    // checkedPrice that differs from cusPrice. In both checks the line must have a
                    // positive checkedQty.
                    boolean isPriceChanged = item.checkedQty > 0 && StringUtil.toFloat(item.initPrice) == 0
                            && ((StringUtil.toFloat(item.price) != StringUtil.toFloat(item.cusPrice) && StringUtil.toFloat(item.price) != 0)
                            || (StringUtil.toFloat(item.checkedPrice) != 0 && StringUtil.toFloat(item.checkedPrice) != StringUtil.toFloat(item.cusPrice)));
                    if (isSkuModified || isPriceChanged) {
                        if (combineTable != null) {
                            for (SkuCheckModel list : combineTable) {
                                if (list.skuId.equals(item.skuId)) {
                                    // Each side's effective price is checkedPrice when non-zero,
                                    // otherwise price. A matching entry is replaced by the current
                                    // item only when the item's effective price is higher, for
                                    // example 12 over 10. After the scan the item is also appended
                                    // to the table.
                                    if ((StringUtil.toFloat(StringUtil.toFloat(item.checkedPrice) != 0 ? item.checkedPrice : item.price) > StringUtil.toFloat(StringUtil.toFloat(list.checkedPrice) != 0 ? list.checkedPrice : list.price))) {
                                        Collections.replaceAll(combineTable, list, item);
                                    }
                                }
                            }
                            combineTable.add(item);
                        }
                    }
                }
            }
            mNewOrderEntity.items = itemsList;
        }
    }

    public static boolean isOrderShowExpressCheck(OrderEntity orderEntity) {
        // An express check needs an existing order or a booking order, plus both a logistics id
        // and a company name, plus either a receiver name or a freight above zero.
        return orderEntity != null && (!PayRequestHelper.isNewOrder(orderEntity) || BillingDataManager.getInstance().isBookOrder)
                && !StringUtil.isEmpty(orderEntity.lcId) && !StringUtil.isEmpty(orderEntity.logisticsCompany)
                && (!StringUtil.isEmpty(orderEntity.receiverName) || StringUtil.toFloat(orderEntity.freight) > 0);
    }

    public static void updateCalCheckoutOrderParams(OrderEntity orderEntity, NewOrderPayActivity.SELECT_QHTAB_ENUM type, AddressModel addressModel) {
        if (orderEntity.items != null) {
            for (SkuItems item : orderEntity.items) {
                // The price is filled from checkedPrice before checkedPrice is compared with
                // cusPrice. A line with price "0", checkedPrice "12" and cusPrice "12" ends with
                // price "12" and an empty checkedPrice.
                if (StringUtil.toFloat(item.price) == 0 && StringUtil.toFloat(item.checkedPrice) != 0) {
                    item.price = item.checkedPrice;
                }
                if (StringUtil.toFloat(item.checkedPrice) == StringUtil.toFloat(item.cusPrice)) {
                    item.checkedPrice = "";
                }
            }
        }
        //快递地址
        if (type == NewOrderPayActivity.SELECT_QHTAB_ENUM.KUAIDI && addressModel != null && !StringUtil.isEmpty(addressModel.address)) {
            orderEntity.receiverState = addressModel.state;
            orderEntity.receiverCity = addressModel.city;
            orderEntity.receiverDistrict = addressModel.district;
            orderEntity.receiverAddress = addressModel.address;
            orderEntity.receiverName = addressModel.contact;
            orderEntity.receiverMobile = addressModel.mobile;
        } else {
            orderEntity.receiverState = "";
            orderEntity.receiverCity = "";
            orderEntity.receiverDistrict = "";
            orderEntity.receiverAddress = "";
            orderEntity.receiverName = "";
            orderEntity.receiverMobile = "";
        }
        // The return warehouses and warehouse id are always reset before the checkout calculation.
        orderEntity.returnWhs = null;
        orderEntity.whId = "";
        // A checkedFreight of -1 becomes "0", and a value of 0 becomes null. The order of these
        // checks matters, because "0" written by the first branch must not be turned into null.
        if (StringUtil.toFloat(orderEntity.checkedFreight) == -1) {
            orderEntity.checkedFreight = "0";
        } else if (StringUtil.toFloat(orderEntity.checkedFreight) == 0) {
            orderEntity.checkedFreight = null;
        }

        if (StringUtil.toFloat(orderEntity.freight) == 0) {
            orderEntity.freight = null;
        }
    }

    /**
     * 获取计算运费运单号等
     */
    public void getCalCheckoutOrder(OrderEntity orderEntity, NewOrderPayActivity.SELECT_QHTAB_ENUM type, AddressModel addressModel) {
        // Uses the CALC_CHECKOUT tag. The tagged overload lets a caller such as the shop-switch
        // path pass CALC_CHECKOUT_SHOP_SWITCH to the same listener.
        getCalCheckoutOrder(orderEntity, type, addressModel, CALC_CHECKOUT);
    }

    public void getCalCheckoutOrder(OrderEntity orderEntity, NewOrderPayActivity.SELECT_QHTAB_ENUM type, AddressModel addressModel, String tag) {
        showProgress();
        // The entity is normalised in place before sending, so the caller's object carries the
        // cleared receiver and freight fields afterwards.
        updateCalCheckoutOrderParams(orderEntity, type, addressModel);
        SaleOrderApi.calCheckout(orderEntity).observeOn(AndroidSchedulers.mainThread())
                .subscribe(calCheckoutOrder -> {
                    dismissProgress();
                    if (onPayResultLister != null) {
                        onPayResultLister.onCommit(calCheckoutOrder, tag);
                    }
                }, e -> {
                    dismissProgress();
                    showError(e.getMessage());
                });
    }

    public void createOrder(OrderEntity orderEntity, boolean print) {
        if (isDoCreatingOrder) { //重复点击拦截
            return;
        }
        if (isNewOrder(orderEntity)) {
            // BillingDataManager.soId is static and is created only once, from the current time to
            // the millisecond. It is reused on every retry until it is cleared elsewhere, and with
            // no skus the call returns without setting the flag or showing progress.
            if (StringUtil.isEmpty(BillingDataManager.soId)) {
                if (BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                    //如果所有商品数据为空，则不允许调用提交接口
                    return;
                }
                BillingDataManager.soId = DateUtil.getNowTime("yyyyMMddHHmmssSSS");
            }
            // originalSoId records the device model and the entity's previous soId. It must be set
            // before soId is replaced, or it would repeat the new value.
            orderEntity.originalSoId = Build.MODEL + "  " + orderEntity.soId;
            orderEntity.soId = BillingDataManager.soId;
        }
        // Asks the server to report over-stock lines; such a reply comes back with oId 0.
        orderEntity.ShowOverStockMsg = true;
        isDoCreatingOrder = true;
        showProgress();
        SaleOrderApi.confirmcheckout(orderEntity, print, new SuccessFailureCallBack<SaleOrderPayResultModel>() {
            @Override
            public void onSuccess(SaleOrderPayResultModel payResultModel) {
                dismissProgress();
                // The local billing cache is cleared on every success reply, including the
                // over-stock case.
                BillingDataManager.getInstance().clearLocalCache();
                // An oId of 0 means the order was not created. The flag is released so the user
                // can submit again after reviewing the over-stock dialog.
                if (StringUtil.toLong(payResultModel.getOId()) == 0) {
                    isDoCreatingOrder = false;
                    showOverStockDialog(payResultModel.getMsgs());
                } else {
                    if (onPayResultLister != null) {
                        onPayResultLister.onCommit(payResultModel, "ConfirmCheckout");
                    }
                }

                // Only an existing order, with an oId that is not empty and not "0", has its
                // inspection record removed.
                if (StringUtil.isNotEmpty(orderEntity.oId) && !orderEntity.oId.equals("0")) {
                    removePickCache(orderEntity.oId);
                }
            }

            @Override
            public void onFailure(String message) {
                // Releasing the flag allows a retry. The progress indicator is dismissed inside
                // showError.
                isDoCreatingOrder = false;
                showError(message);
            }
        });
    }

    //提交订单后 删除本地的验货记录缓存
    private void removePickCache(String oId) {
        // The setting holds one JSON object keyed by order id, and it is rewritten only when that
        // id is present.
        String yanHuoObjectStr = JustSP.getInstance().getJustSetting("yanHuoObjectStr");
        if (StringUtil.isNotEmpty(yanHuoObjectStr)) {
            JSONObject jsonObject = JSON.parseObject(yanHuoObjectStr);
            if (jsonObject.containsKey(oId)) {
                jsonObject.remove(oId);
                JustSP.getInstance().addJustSetting("yanHuoObjectStr", jsonObject.toJSONString());
            }
        }
    }

    private void showOverStockDialog(ArrayList<SkuOverStockModel> msgs) {
        OrderStockOverDialog dialog = new OrderStockOverDialog(activity);
        // The dialog is shown before bindData receives the over-stock lines.
        dialog.show();
        dialog.bindData(msgs);
    }

    public void getPayment() {
        showProgress();
        UserApi.getPayment(UserInfoManager.getUId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PaymentListModel>() {
                    @Override
                    public void accept(PaymentListModel paymentListModel) throws Throwable {
                        dismissProgress();
                        // Only bound payment methods are kept. If the reply has no items at all,
                        // the listener receives an empty list.
                        List<PaymentModel> items = new ArrayList<>();
                        if (paymentListModel.items != null) {
                            for (PaymentModel p : paymentListModel.items) {
                                if (p.isHasBind()) {
                                    items.add(p);
                                }
                            }
                            // With nothing bound, the full list is shown only when useWSPay is
                            // false; this check runs before the flag can be flipped below. For
                            // example, with no bound items, useWSPay false and the setting on, all
                            // items are shown and useWSPay becomes true.
                            if (items.isEmpty()) {
                                if (!paymentListModel.useWSPay) {
                                    //没有已开通支付方式且没有微商收款，才展示全部
                                    items = paymentListModel.items;
                                }
                                if (UserConfigManager.getIsOpenWs()) {
                                    if (!paymentListModel.useWSPay) {
                                        //没有已开通支付方式且UseWSPay=false才由移动端主动将开关状态改为打开
                                        paymentListModel.useWSPay = true;
                                    }
                                }
                            }
                        }
                        // The filtered list replaces the reply's items before the listener sees
                        // the model under the "LoadPayment" tag.
                        paymentListModel.items = items;
                        if (onPayResultLister != null) {
                            onPayResultLister.onCommit(paymentListModel, "LoadPayment");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        showError(e.getMessage());
                    }
                });
    }

    /**
     * The progress indicator is dismissed first, so every failure path clears it even when the
     * caller did not.
     */
    private void showError(String e) {
        dismissProgress();
        JhtDialog.showError(activity, e);
    }

    /**
     * The activity is null-checked, so these helpers do nothing without an activity.
     */
    private void showProgress() {
        if (activity != null) {
            activity.showProgress();
        }
    }

    private void dismissProgress() {
        if (activity != null) {
            activity.dismissProgress();
        }
    }
}
