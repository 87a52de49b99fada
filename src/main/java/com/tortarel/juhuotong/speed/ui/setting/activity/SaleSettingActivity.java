/*
 * Shows the sales settings screen. It fetches the sale settings and the goods-handover settings
 * together, fills the setting rows, and copies key values into shared managers (UserConfigManager,
 * BillingDataManager, CustomerClearModelManager, HandoverSetManager) that other screens read.
 * Tapping a tagged row opens its sub-screen, and results that come back refresh the row texts.
 * Three switches write their new state to the server straight away and flip themselves back if the
 * call fails.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.handover.HandoverSetModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.CompanyApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.handover.HandoverApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.HandoverSetManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.home.activity.ClearAccountSetActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.OrderUpdateDateSetActivity;
import com.tortarel.juhuotong.speed.ui.mine.activity.ReturnSaleLimitActivity;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

public class SaleSettingActivity extends BaseActivity {
    private SettingItemView aiSetView;
    private SettingItemView mChooseGoodsTypeSet;
    /**
     * Sub-text shows whether box mode is on; tapping it opens BoxSetActivity with the loaded box
     * mode.
     */
    private SettingItemView mBoxSetView;
    private SettingItemView mSelfOrderShopSet;
    private SettingItemView mPurchasingOrderShopSet;
    private SettingItemView updateOrderHoursView;
    private SettingItemView returnBillSetView;
    private SettingItemView clearAccountView;
    private SettingItemView mPurchaseOrderView;
    private SettingItemView mWholeBilling;
    private SettingItemView mBillingPriceSetting;
    private SettingItemView mStatementSaleExportSetView;
    private SettingItemView mHandoverSetting;

    /**
     * Current default shops for self-order and purchase-push orders, rebuilt on each bindData.
     * They are passed to the shop picker as its preselected value.
     */
    private DFModelBeanImpl mSelfOrderShopSelectModel, mPurchasingOrderShopSelectModel;
    /**
     * Last loaded settings; null until the first fetch has bound. The box and AI rows need it
     * before they can open.
     */
    private SaleSettingModel saleSettingModel;
    /**
     * Checkout rule from the loaded settings. setTakeAll writes the switch state into it before
     * sending the request.
     */
    private CheckoutRuleModel mCheckoutRule;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_setting);
        initView();
        // A null view means no row is clicked again after the data is bound.
        getData(null);
    }

    private void initView() {
        initTitleLayout("销售设置");
        aiSetView = findViewById(R.id.ai_set);
        mChooseGoodsTypeSet = findViewById(R.id.choose_goods_type_set);
        mBoxSetView = findViewById(R.id.choose_box_set);
        mSelfOrderShopSet = findViewById(R.id.self_order_shop_set);
        mPurchasingOrderShopSet = findViewById(R.id.purchasing_order_shop_set);
        updateOrderHoursView = findViewById(R.id.updateOrderHoursView);
        returnBillSetView = findViewById(R.id.returnBillSetView);
        clearAccountView = findViewById(R.id.clearAccountView);
        mPurchaseOrderView = findViewById(R.id.purchaseOrderView);
        mWholeBilling = findViewById(R.id.wholeBilling);
        mBillingPriceSetting = findViewById(R.id.billingPriceSetting);
        mStatementSaleExportSetView = findViewById(R.id.statement_sale_export_set_view);
        mHandoverSetting = findViewById(R.id.handoverSetting);
        // Versions where getVersionIsSupper is false get these five rows locked. The clear-account
        // and purchase-order rows below follow the same flag, while the statement export row is
        // locked only on the free version.
        if (!UserConfigManager.getVersionIsSupper()) {
            mSelfOrderShopSet.setLock(true);
            mPurchasingOrderShopSet.setLock(true);
            mWholeBilling.setLock(true);
            mChooseGoodsTypeSet.setLock(true);
            aiSetView.setLock(true);
        }
        clearAccountView.setLock(!UserConfigManager.getVersionIsSupper());
        mPurchaseOrderView.setLock(!UserConfigManager.getVersionIsSupper());
        if (UserConfigManager.getVersionIsFree())
            mStatementSaleExportSetView.setLock(true);
        // The return-quantity switch sends its new state at once; open sends true and close sends
        // false.
        returnBillSetView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch sButton) {
                setVerifyReturnSkuQty(true);
            }

            @Override
            public void close(SlideSwitch sButton) {
                setVerifyReturnSkuQty(false);
            }
        });
        // Both directions call the same method, which reads the switch's current state rather than
        // which callback fired.
        mWholeBilling.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch sButton) {
                setTakeAll();
            }

            @Override
            public void close(SlideSwitch sButton) {
                setTakeAll();
            }
        });
        mHandoverSetting.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch sButton) {
                setHandoverSetting();
            }

            @Override
            public void close(SlideSwitch sButton) {
                setHandoverSetting();
            }
        });
    }

    /**
     * The clicked view's String tag picks the destination, and views without a tag are ignored.
     * Some cases launch through a helper on the target class. Others only build an Intent, which
     * the end of the method starts.
     */
    public void onItemClick(View view) {
        String tag = (String) view.getTag();
        Intent intent = null;
        if (tag == null) return;
        switch (tag) {
            case "挂单分享内容":
                ShareSettingActivity.startActivity(this, "挂单分享内容");
                break;
            case "销售单分享/导出内容":
                ShareSettingActivity.startActivity(this, "销售单分享/导出内容");
                break;
            case "销售单修改时效":
                intent = new Intent(this, OrderUpdateDateSetActivity.class);
                break;
            case "自定义收款方式":
                CustomPaymentActivity.startActivity(this);
                break;
            case "收款结算":
                intent = new Intent(this, BillSettingNewActivity.class);
                break;
            case "退货数量不允许超过销售数量":
                intent = new Intent(this, ReturnSaleLimitActivity.class);
                break;
            case "开单销售价格管控":
                BillingPriceSettingActivity.startActivity(this);
                break;
            case "销售对账单导出内容":
                StatementExportContentSettingActivity.startActivity(this, 0);
                break;
            case "采购推单单据默认店铺设置":
                // Picker mode 1 is for purchase-push orders and mode 0 is for self-order. Each
                // gets the matching current selection.
                CreateOrderDefaultShopSetActivity.startActivityForResult(this, 1, mPurchasingOrderShopSelectModel);
                break;
            case "自助下单单据默认店铺设置":
                CreateOrderDefaultShopSetActivity.startActivityForResult(this, 0, mSelfOrderShopSelectModel);
                break;
            case "单据筛选项自定义排序":
                OrderFilterSortSetActivity.startActivity(this);
                break;
            case "选款模式":
                // Versions without getVersionIsSupper go to the version introduction instead of
                // the setting.
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(this);
                    return;
                }
                intent = new Intent(this, ChooseGoodsTypeSetActivity.class);
                break;
            case "箱规设置":
                // If settings are not loaded yet, it starts a fresh fetch and returns. getData
                // gets null, so the user has to tap the row again after loading.
                if (saleSettingModel == null) {
                    getData(null);
                    return;
                }
                intent = new Intent(this, BoxSetActivity.class);
                intent.putExtra("enabledBoxMode", saleSettingModel.enabledBoxMode);
                // Reads openOrderCompanyConfig from the loaded model without a null check.
                intent.putExtra("boxMode", saleSettingModel.openOrderCompanyConfig.boxMode);
                break;
            case "收款账号绑定":
                BindPaymentAccountActivity.startActivity(this);
                break;
            case "AI识图":
                // The version check comes before the loaded-data check, so locked users never
                // trigger a refetch from here.
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(this);
                    return;
                }
                if (saleSettingModel == null) {
                    getData(null);
                    return;
                }
                intent = new Intent(this, AiSearchImgSetActivity.class);
                intent.putExtra("settingModel", saleSettingModel.airSearchImageSetting);
                break;
            case "清账模式":
                // A true result means the version-detail screen was shown in place of the setting,
                // so nothing else opens.
                if (VersionDetailManager.gotoVersionDetailActivity(this, "发货清账"))
                    return;
                intent = new Intent(this, ClearAccountSetActivity.class);
                break;
            case "采购报单":
                if (!UserConfigManager.getVersionIsSupper()) {
                    VersionDetailManager.gotoVersionIntroduction(this, "高阶版");
                    return;
                }
                PurchaseOrderSetActivity.startActivityForResult(this);
                break;
            case "销售税率":
                SaleTaxRateSetActivity.startActivityForResult(this);
                break;
        }
        // Only Intent-built cases reach this point. They all use request code 10, and
        // onActivityResult ignores the code.
        if (intent != null)
            startActivityForResult(intent, 10);
    }

    /**
     * Both requests are merged and emissions are counted, so binding waits for the second one
     * whatever their arrival order. The one-element arrays give the anonymous consumer a mutable
     * counter and result holder, since captured locals must be effectively final. Any error hides
     * the progress and shows the message, and no binding happens then.
     */
    private void getData(View view) {
        showProgress();
        final int[] count = {0};
        final SaleSettingModel[] saleSettingModel = new SaleSettingModel[1];
        Observable.merge(
                SettingApi.getSaleSetting(),
                HandoverApi.getGoodsHandSetting()
        ).compose(RxJavaCompose.io2Main())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Throwable {
                        count[0]++;
                        // Handover settings go straight into HandoverSetManager. Every other
                        // emission is taken to be the SaleSettingModel.
                        if (o instanceof HandoverSetModel) {
                            HandoverSetManager.updateModel((HandoverSetModel) o);
                        } else {
                            saleSettingModel[0] = (SaleSettingModel) o;
                        }
                        // bind only once both requests have answered
                        if (count[0] == 2) {
                            dismissProgress();
                            bindData(saleSettingModel[0], view);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        JhtDialog.showError(SaleSettingActivity.this, throwable.getMessage());
                    }
                });
    }

    /**
     * Stores the model, then pushes its values into the rows and the shared managers. If a view is
     * given, it is clicked at the end, which replays a tap that had to wait for data.
     */
    public void bindData(SaleSettingModel saleSettingModel, View view) {
        this.saleSettingModel = saleSettingModel;
        BillingDataManager.getInstance().showCusSkuCode = saleSettingModel.showCusSkuCode;
        BillingDataManager.getInstance().enabledBoxMode = saleSettingModel.enabledBoxMode;
        mBoxSetView.setSubText(saleSettingModel.enabledBoxMode ? "开启" : "关闭");
        if (saleSettingModel.airSearchImageSetting != null) {
            // The AI row and the cached AI flag change only when that setting is present;
            // otherwise both keep their previous values.
            aiSetView.setSubText(saleSettingModel.airSearchImageSetting.hasPermission ? "开启" : "关闭");
            UserConfigManager.updateAiImgSearchOpen(saleSettingModel.airSearchImageSetting.hasPermission);
        }
        mCheckoutRule = saleSettingModel.checkoutRuleModel;
        // A missing select type shows the by-style label, and the cached key is left unchanged.
        if (saleSettingModel.openOrderSelectSkuType != null) {
            mChooseGoodsTypeSet.setSubText(saleSettingModel.openOrderSelectSkuType.getValue());
            UserConfigManager.updateOrderSelectSkuType(saleSettingModel.openOrderSelectSkuType.getKey());
        } else {
            mChooseGoodsTypeSet.setSubText("按款");
        }
        // The take-all state is set here from the checkout rule. It is set again below from
        // isTakeAll, so that value decides the final switch state and cached flag.
        if (mCheckoutRule != null) {
            mWholeBilling.setCheck(mCheckoutRule.getTakeAll());
            UserConfigManager.updateIsTakeAll(mCheckoutRule.getTakeAll());
        }
        String hours = "";
        String fixedDay = "";
        if (saleSettingModel.limitModifyOrderModel != null) {
            hours = saleSettingModel.limitModifyOrderModel.hours;
            fixedDay = saleSettingModel.limitModifyOrderModel.fixedDay;
        }
        // Both shop models are read without null checks. An empty shop name becomes "" in the
        // selection model and the unset label on the row.
        ShopModel selfOrderShop = saleSettingModel.selfOrderShop;
        String shopName = selfOrderShop.shopName;
        mSelfOrderShopSelectModel = new DFModelBeanImpl(TextUtils.isEmpty(shopName) ? "" : shopName, selfOrderShop.shopId);
        mSelfOrderShopSet.setSubText(TextUtils.isEmpty(shopName) ? "未设置" : shopName);
        ShopModel purchaseOrderShop = saleSettingModel.purchaseOrderShop;
        String purchaseShopName = purchaseOrderShop.shopName;
        mPurchasingOrderShopSelectModel = new DFModelBeanImpl(TextUtils.isEmpty(purchaseShopName) ? "" : purchaseShopName, purchaseOrderShop.shopId);
        mPurchasingOrderShopSet.setSubText(TextUtils.isEmpty(purchaseShopName) ? "未设置" : purchaseShopName);
        // fixedDay takes priority over hours. For example, hours "24" with an empty fixedDay shows
        // "24小时", and fixedDay "5" shows "5号" whatever hours is.
        String limitTime = !StringUtil.isEmpty(hours) ? hours + "小时" : "未设置";
        if (!StringUtil.isEmpty(fixedDay)) {
            limitTime = fixedDay + "号";
        }
        updateOrderHoursView.setSubText(limitTime);
        returnBillSetView.setSubText(saleSettingModel.isVerifyReturnSkuQty ? "开启" : "关闭");
        if (saleSettingModel.settlementCalcArInfo != null) {
            // arType "io", in any case, selects ship-based clearing; any other value selects
            // sale-based clearing.
            boolean isIoModel = saleSettingModel.settlementCalcArInfo.arType.equalsIgnoreCase("io");
            CustomerClearModelManager.setModel(isIoModel);
            clearAccountView.setSubText(isIoModel ? "按发货清账" : "按销售清账");
        }
        UserConfigManager.updateIsTakeAll(saleSettingModel.isTakeAll);
        mWholeBilling.setCheck(UserConfigManager.getCanTakeAll());
        // The switch state comes from the model HandoverSetManager gives to this callback, which
        // the fetch above has just updated.
        HandoverSetManager.getClearModelNet(model -> {
            mHandoverSetting.setCheck(model.getUnConfirmInoutIsAllowHand());
            return null;
        });
        mBillingPriceSetting.setSubText(saleSettingModel.salePriceCtrl ? "开启" : "关闭");
        if (view != null)
            view.callOnClick();
    }


    /**
     * Public, and called with fixed true or false by the return-quantity switch. On error the
     * switch is toggled back by inverting its current state, because it has already moved.
     */
    public void setVerifyReturnSkuQty(boolean val) {
        showProgress();
        CompanyApi.setVerifyReturnSkuQty(val, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int Code, String result, int requestCode) {
                dismissProgress();
                showToast("设置成功");
            }

            @Override
            public void onError(int errorCode, String Message, int requestCode, OkHttpRequest call) {
                super.onError(errorCode, Message, requestCode, call);
                dismissProgress();
                returnBillSetView.setCheck(!returnBillSetView.getCheck());
                JhtDialog.showError(SaleSettingActivity.this, Message);
            }
        });
    }

    /**
     * Sends the whole-billing switch state. On success the cached take-all flag is updated; on
     * error only the switch is inverted, and mCheckoutRule keeps the value set before the call.
     */
    private void setTakeAll() {
        // When this redirects to the version-detail screen, the switch goes back to the cached
        // value and nothing is sent.
        if (VersionDetailManager.gotoVersionDetailActivity(this, "整手拿货")) {
            mWholeBilling.setCheck(UserConfigManager.getCanTakeAll());
            return;
        }
        showProgress();
        mCheckoutRule.setTakeAll(mWholeBilling.getCheck());
        SettingApi.setTakeAll(mWholeBilling.getCheck(), new OkHttpCallback<String>() {
            @Override
            public void onResponse(int Code, String result, int requestCode) {
                dismissProgress();
                showToast("设置成功");
                UserConfigManager.updateIsTakeAll(mWholeBilling.getCheck());
            }

            @Override
            public void onError(int errorCode, String Message, int requestCode, OkHttpRequest call) {
                super.onError(errorCode, Message, requestCode, call);
                dismissProgress();
                mWholeBilling.setCheck(!mWholeBilling.getCheck());
                JhtDialog.showError(SaleSettingActivity.this, Message);
            }
        });
    }

    /**
     * Runs the request inside the model callback so that success can write the new flag into that
     * same cached model. Failure inverts the switch and shows the error text as a toast.
     */
    private void setHandoverSetting() {
        HandoverSetManager.getClearModelNet(model -> {
            HandoverSetModel request = new HandoverSetModel();
            request.setUnConfirmInoutIsAllowHand(mHandoverSetting.getCheck());
            showProgress();
            HandoverApi.setGoodsHandSetting(request)
                    .compose(RxJavaCompose.other2Main())
                    .to(RxJavaCompose.getAutoDispose(this))
                    .subscribe(o -> {
                                dismissProgress();
                                model.setUnConfirmInoutIsAllowHand(request.getUnConfirmInoutIsAllowHand());
                                showToast("设置成功");
                            },
                            throwable -> {
                                dismissProgress();
                                mHandoverSetting.setCheck(!mHandoverSetting.getCheck());
                                showToast(throwable.getMessage());
                            });
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, whatever the request code. Results with data rebuild the
        // time-limit text, so a result without hours or fixedDay shows the unset label. The clear
        // row changes only if clearModel is present.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String hours = data.getStringExtra("hours");
                String fixedDay = data.getStringExtra("fixedDay");
                // Uses the same rule as bindData: fixedDay overrides hours.
                String limitTime = !StringUtil.isEmpty(hours) ? hours + "小时" : "未设置";
                if (!StringUtil.isEmpty(fixedDay)) {
                    limitTime = fixedDay + "号";
                }
                updateOrderHoursView.setSubText(limitTime);

                String clearModel = data.getStringExtra("clearModel");
                if (clearModel != null) {
                    boolean isIoModel = clearModel.equalsIgnoreCase("io");
                    CustomerClearModelManager.setModel(isIoModel);
                    clearAccountView.setSubText(isIoModel ? "按发货清账" : "按销售清账");
                }
            } else {
                // An OK result with no data reloads everything from the server.
                getData(null);
            }
        }
    }

}
