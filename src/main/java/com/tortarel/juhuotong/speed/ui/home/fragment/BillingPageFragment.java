/*
 * Runs the billing screen, which switches among sale, book, purchase-in, buy, requisition and
 * stocktaking bills, keeps their lines in the shared BillingDataManager singleton and submits each
 * kind to its own API. Taps from the top and bottom views arrive as action strings in one
 * listener. Local broadcasts from other screens open orders for editing or reset the bill, and
 * activity results bring back chosen customers, suppliers, hang orders and scans. Most paths end
 * in refreshOrder or refreshSkusMsg, which fetch SKU data for the current customer and warehouse
 * before the content view is redrawn. clear() is the common reset after a successful submit.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConfigHelper;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIonStyleCheckHint;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.model.PageModel;
import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxBus;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaComposeKt;
import com.tortarel.jht.midappfeaturesmodule.constant.BillType;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.event.UpdateAppVersionEvent;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.request.AllocateHangRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.BuyOrderRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.CreateAllocateRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.PanDianItemRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.PanDianRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSaveInOutRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangListItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderSaveInOutResponseModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper;
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.BillingPageGuideDialog;
import com.tortarel.juhuotong.speed.dialog.DFBillingPeriodReminder;
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusHelper;
import com.tortarel.juhuotong.speed.dialog.DeleteForbidSkusTypeEnum;
import com.tortarel.juhuotong.speed.model.AllocateWarehouseEntity;
import com.tortarel.juhuotong.speed.model.OrderBillingEnum;
import com.tortarel.juhuotong.speed.model.sku.OrderModel;
import com.tortarel.juhuotong.speed.ui.CommonSuccessActivity;
import com.tortarel.juhuotong.speed.ui.PanDianScanActivity;
import com.tortarel.juhuotong.speed.ui.SkuScanActivity;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.handover.HandoverBatchListActivity;
import com.tortarel.juhuotong.speed.ui.handover.HandoverSearchActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.HangListActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.TransferHangListActivity;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingBottomView;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingContentView;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingDataHelper;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingScanEdit;
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.BillingTopView;
import com.tortarel.juhuotong.speed.ui.home.popu.BillingPageDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.FixReturnGoodsQtyDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.RecommendOpenDialog;
import com.tortarel.juhuotong.speed.ui.home.popu.ReturnGoodsOverQtyDialog;
import com.tortarel.juhuotong.speed.ui.home.weidget.AllocateDialogSelector;
import com.tortarel.juhuotong.speed.ui.order.activity.PurchaseOrderStockOverDialog;
import com.tortarel.juhuotong.speed.ui.order.activity.PurchaseOrderSuccessActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.NewOrderPayActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayRequestHelper;
import com.tortarel.juhuotong.speed.ui.order.widget.PriceRuleSelector;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity;
import com.tortarel.juhuotong.speed.ui.transfer.TransferDetailActivity;
import com.tortarel.juhuotong.speed.ui.transfer.TransferListActivity;
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;

import timber.log.Timber;

/**
 * createPresenter returns null, so all state lives in this class's fields and in
 * BillingDataManager.getInstance(). Other screens also fill that singleton before they broadcast
 * to this page, as the handlers in onReceiveBroadcast show.
 */
public class BillingPageFragment extends BaseFragment {
    /**
     * Request codes for startActivityForResult. onActivityResult acts on them only after
     * RESULT_OK, except REQUEST_SCAN with result code 7, which is checked first.
     */
    public static final int REQUEST_ADD_GOODS = 10;
    public static final int REQUEST_CHOOSE_SUPPLIER_PURCHASE_ORDER = 11;
    public static final int REQUEST_CHOOSE_DRP = 12;
    public static final int REQUEST_PAY = 13;
    public static final int REQUEST_GET_HANG = 14;
    public static final int REQUEST_SCAN = 15;
    public static final int REQUEST_CHOOSE_SUPPLIER_BUY_ORDER = 16;
    /**
     * Action labels. The switch in onItemViewClickListener compares against string literals equal
     * to these values, not against the constants, so a label must be changed in both places.
     */
    public static final String CLEAR = "清空";
    public static final String PRINT_SKUS = "打印条码";
    public static final String LOAD_HANG = "加载挂单";
    public static final String SORT_BY_IID = "按款号排序";
    public static final String SORT_BY_SKUS = "按报单排序";
    public static final String HANG_ORDER = "挂单";
    private BillingTopView mBillingTopView;// 顶部view
    private BillingContentView mBillingContentView;// 内容view
    private BillingBottomView mBillingBottomView;// 底部view
    private BillingScanEdit mScanEdit;
    private View mNoPermissionLayout;//无权限显示布局
    private View mCancelUpdateOrderLayout;// 撤销修改View
    private MTextView mCancelUpdateOrderBtn;// 撤销修改按钮
    private TextView mTvCancelUpdateOrder;


    /**
     * Starts true but is always recomputed in initView from Build.BRAND before the recommend
     * button's visibility is decided.
     */
    private boolean mIsPhone = true;
    private View mShowOpenRecommendDialogBtn;//推品显示开通商城弹窗


    /**
     * The mode of the order now on screen. refreshOrder stores it, clear() nulls it, and getSkus,
     * onChooseDrpResult and onRefreshSkusMsgSuccess read it and sometimes reset it, so its value
     * steers how prices are refreshed after a load.
     */
    private OrderBillingEnum orderBillingEnum;
    /**
     * Builds pay requests and merges fetched SKU data into the bill; created once in initView.
     */
    private BillingDataHelper mDataHelper;
    /**
     * The same singleton that the code elsewhere reaches through BillingDataManager.getInstance();
     * both names refer to one object and may be used interchangeably.
     */
    private BillingDataManager dataManager;

    private RelativeLayout mUpdateAppVersionRl;
    private ImageView mUpdateAppVersionIv;

    /**
     * View点击回调
     */
    private final OnCommitListener onItemViewClickListener = (tag, action) -> {
        switch (action) {
            case "选择客户":
                chooseDrpOrSupplier();
                break;
            case "单据类型":
                // Leaving a book order that has lines needs confirmation and empties the data
                // manager on confirm. Leaving a purchase-in bill with lines is only confirmed, and
                // beforeSwitchOrderType then decides whether those lines are kept.
                if (dataManager.orderType == OrderType.BOOK_ORDER && !tag.equals("订货单") && !dataManager.allSkuArray.isEmpty()) {
                    JhtDialog.showConfirm(getActivity(), "订货单有数据没保存，确认切换?", view -> {
                        dataManager.clear();
                        beforeSwitchOrderType((String) tag);
                    });
                } else if (dataManager.orderType == OrderType.PURCHASE_ORDER && !dataManager.allSkuArray.isEmpty()) {
                    JhtDialog.showConfirm(getActivity(), "进货单有数据没保存，确认切换？", view -> beforeSwitchOrderType((String) tag));
                } else {
                    beforeSwitchOrderType((String) tag);
                }
                break;
            case "选择仓库":
                // Passing true makes changeWarehouse also refetch prices and stock for existing
                // lines.
                changeWarehouse((WareHouseEntity) tag, true);
                break;
            case "销退类型":
                //更改开单类型（销退单)
                mScanEdit.setBillType((BillType) tag);
                break;
            case "扫描数量类型":
                //更改固定扫描数量
                mScanEdit.setFixedScanQty((int) tag);
                break;
            case "清空":
                // doRest clears at once when nothing is selected and asks for confirmation
                // otherwise.
                doRest();
                break;
            case "取消修改订单":
                // Cancelling an order edit goes straight to clear() with no confirmation; the
                // separate cancel button asks first.
                clear();
                break;
            case "打印条码":
                // The list is read from the singleton rather than through dataManager, but both
                // refer to the same object.
                ArrayList<SkuCheckModel> skus = BillingDataManager.getInstance().allSkuArray;
                if (skus != null && !skus.isEmpty()) {
                    JhtDialog.showConfirm(getActivity(), "确认打印商品条码吗？", view -> printSkus());
                } else {
                    showToast("请先选择商品");
                }
                break;
            case "加载挂单":
                // Loading a hang order is refused in unique-code billing mode, and also when the
                // order being edited was itself loaded from a hang order, that is when it carries
                // a non-empty hangId.
                if (dataManager.isUnicodeBilling()) {
                    JhtDialog.showTip(getActivity(), "当前模式唯一码扫描，不能加载挂单，请先完成该订单或重置");
                    return;
                }
                if (BillingDataManager.getInstance().hasOrder()) {
                    if (StringUtil.isNotEmpty(dataManager.getOrderDetailModel().hangId)) {
                        JhtDialog.showTip(getActivity(), "已加载一个挂起单据，如需更换挂起单据，请【取消修改】后重新操作改单据。");
                        return;
                    }
                }
                // Reset so that loadHangData replaces the bill instead of merging the current
                // lines into the loaded hang order.
                isFromChooseDrpAndHangData = false;
                // Sale bills pick from the sale hang list and every other type from the transfer
                // hang list; both return through REQUEST_GET_HANG.
                if (dataManager.orderType == OrderType.SALE_ORDER) {
                    startActivityForResult(new Intent(getActivity(), HangListActivity.class), REQUEST_GET_HANG);
                } else {
                    startActivityForResult(new Intent(getActivity(), TransferHangListActivity.class), REQUEST_GET_HANG);
                }
                break;
            case "挂单":
                // Hanging is refused in unique-code mode and while an existing order is being
                // edited, with different wording for book orders.
                if (dataManager.isUnicodeBilling()) {
                    JhtDialog.showTip(getActivity(), "当前模式唯一码扫描，不能挂单，请先完成该订单或重置");
                    return;
                }
                if (BillingDataManager.getInstance().hasOrder()) {
                    JhtDialog.showTip(getActivity(), dataManager.isBookOrder ? "正在订货单开单，不能挂单，请先完成该订单或重置" : "操作订单时，不能挂单，请先完成该订单或重置");
                    return;
                }
                hangOrder();
                break;
            case "启用扫描摄像头":
                startScanActivity();
                break;
            default:
                break;
        }
    };
    /**
     * A customer chosen while lines already exist. loadDrp parks it here, and
     * onRefreshSkusMsgSuccess writes it into the data manager only after prices for that customer
     * arrive, so a failed refresh leaves the previous customer in place. clear() also nulls it.
     */
    private DrpModel selectedDrpModel;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_billing_page;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        // Registration uses getViewLifecycleOwner, so it must run after the view exists, which is
        // why it sits inside initView.
        initRxBus();
        mDataHelper = new BillingDataHelper();
        // The views below and the listeners in initListener all use this reference, so it is set
        // before any of them.
        dataManager = BillingDataManager.getInstance();
        mBillingTopView = (BillingTopView) findViewById(R.id.billing_top_view);
        mBillingContentView = (BillingContentView) findViewById(R.id.billing_content_view);
        mBillingBottomView = (BillingBottomView) findViewById(R.id.billing_bottom_view);
        // The content view's search button is forwarded to the bottom view, which owns the search
        // flow.
        mBillingContentView.setOnSearchClickListener(view -> {
            mBillingBottomView.onSearchClick();
        });
        mScanEdit = (BillingScanEdit) findViewById(R.id.scan_edit);

        mNoPermissionLayout = findViewById(R.id.ll_noinfo);
        // The overlay covers the page when onPagePermission finds a missing permission; tapping it
        // only explains why.
        mNoPermissionLayout.setOnClickListener(view -> {
            JhtDialog.showWarmTip(getActivity(), "您无权限访问，请联系管理员开通");
        });

        mCancelUpdateOrderLayout = findViewById(R.id.layout_cancel_update);
        mTvCancelUpdateOrder = (TextView) findViewById(R.id.tv_cancel_update);
        mCancelUpdateOrderBtn = (MTextView) findViewById(R.id.btn_cancel_update);
        mUpdateAppVersionRl = findViewById(R.id.update_app_version_rl);
        mUpdateAppVersionIv = findViewById(R.id.update_app_version_iv);

        String deviceBrand = Build.BRAND;
        // Brand match is case-insensitive against a fixed list. Any other brand makes mIsPhone
        // false and hides the recommend-open button below.
        mIsPhone = deviceBrand.equalsIgnoreCase("huawei")
                || deviceBrand.equalsIgnoreCase("nio")
                || deviceBrand.equalsIgnoreCase("xiaomi")
                || deviceBrand.equalsIgnoreCase("redmi")
                || deviceBrand.equalsIgnoreCase("vivo")
                || deviceBrand.equalsIgnoreCase("oppo")
                || deviceBrand.equalsIgnoreCase("meizu")
                || deviceBrand.equalsIgnoreCase("honor")
                || deviceBrand.equalsIgnoreCase("oneplus")
                || deviceBrand.equalsIgnoreCase("samsung");

        mShowOpenRecommendDialogBtn = findViewById(R.id.btn_show_recommend_open);
        // The button shows only when the brand matched and the user config allows the promotion
        // banner.
        mShowOpenRecommendDialogBtn.setVisibility(!mIsPhone || !UserConfigManager.getIsShowPromotionBanner() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The guide is deferred to lazy load so it appears when the page is first shown, not when
        // it is created.
        showGuideDialog();
    }

    /**
     * 初始化rxBus事件
     */
    private void initRxBus() {
        // Only the "order_app_version_show" action reveals the update banner; other actions and
        // stream errors are ignored. The subscription ends with the view lifecycle.
        RxBus.get().register(UpdateAppVersionEvent.class, getViewLifecycleOwner(), updateAppVersionEvent -> {
            if (updateAppVersionEvent.getAction().equals("order_app_version_show")) {
                ViewEKt.setNewVisibility(BillingPageFragment.this.mUpdateAppVersionRl, View.VISIBLE);
            }
        }, err -> {
        });
    }

    @Override
    protected String[] provideBroadcastActions() {
        // The base class's actions are kept and this page's own are appended, so the parent's
        // receivers still fire.
        String[] actions = super.provideBroadcastActions();
        List<String> list = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(list, actions);
        }

        list.add(ActionConstant.ACTION_NOTIFY_BILLING_PAGE);
        list.add(ActionConstant.ACTION_CLEAR_CACHE);
        list.add("action_change_bind_warehouse");
        list.add("action_change_warehouse");
        list.add(ActionConstant.ACTION_ADD_NEW_GOODS);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE);
        list.add(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY);
        list.add(ActionConstant.ACTION_EDITALLOCATE_ORDER);
        list.add(ActionConstant.ACTION_EDIT_PAN_DIAN);
        list.add(ActionConstant.ACTION_NEW_PAN_DIAN);
        list.add(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE);
        list.add(ActionConstant.ACTION_RESET_BILL);
        list.add(ActionConstant.ACTION_NOTIFY_BILLING_SALE_TYPE);
        // Sizing the array to the list lets toArray fill it in place instead of allocating a new
        // one.
        String[] result = new String[list.size()];
        return list.toArray(result);
    }


    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // Sent after another screen edits the bill. For sale bills the customer label is refreshed
        // from the data manager before the list is redrawn.
        if (action.equals(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)) {
            if (dataManager.orderType == OrderType.SALE_ORDER) {
                if (dataManager.getDrpModel() != null) {
                    mBillingTopView.setDrpTextTag(dataManager.getDrpModel().text, dataManager.getDrpModel().value);
                }
            }
            mBillingContentView.notifyData();
        } else if (action.equals(ActionConstant.ACTION_NOTIFY_BILLING_SALE_TYPE)) {
            // The bill type comes as a Serializable extra and is pushed to both the scan field and
            // the top view so they stay in step.
            BillType billType = (BillType) intent.getSerializableExtra("billType");
            mScanEdit.setBillType(billType);
            mBillingTopView.notifyBillType(billType);
        } else if (action.equals("action_change_bind_warehouse")) {
            // After the bound warehouse changes, lines already on the bill are repriced for the
            // new warehouse with the customer's value, or "0" when there is no customer.
            mBillingTopView.initWarehouse();
            if (!BillingDataManager.getInstance().allSkuArray.isEmpty()){
                DrpModel drpModel = BillingDataManager.getInstance().getDrpModel();
                this.refreshSkusMsg(drpModel == null ? "0" : drpModel.value, WarehouseManager.getSelectWareHouseEntity());
            }
        } else if (action.equals("action_change_warehouse")) {
            // Uses the warehouse already stored in WarehouseManager and refreshes lines through
            // changeWarehouse.
            changeWarehouse(WarehouseManager.getSelectWareHouseEntity(), true);
        } else if (action.equals(ActionConstant.ACTION_ADD_NEW_GOODS)) {
            // The new goods' style number arrives under "i_id" and is searched through the bottom
            // view as if typed.
            if (intent != null && mBillingBottomView != null) {
                String iid = intent.getStringExtra("i_id");
                mBillingBottomView.searchGoods(iid);
            }
        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE)) {
            // 如果从单据选择中跳转进来
            PurchaseOrderSearchInoutModel model = BillingDataManager.getInstance().getRukuOrderDetailModel();
            // The purchase-in detail, when present, supplies the warehouse so the bill opens on
            // the warehouse it was saved with. The model is kept, and doPurchaseOrder later reads
            // its ioId to update that record.
            if (model != null) {
                WareHouseEntity wareHouseEntity = new WareHouseEntity();
                wareHouseEntity.wmsCoId = model.getWmsCoId();
                wareHouseEntity.wmsCoName = model.getWmsCoName();
                wareHouseEntity.whId = model.getWhId();
                wareHouseEntity.whName = model.getWarehouse();
                mBillingTopView.setWarehouseEntity(wareHouseEntity, true);
            }
            // Switching with needRefreshData false avoids one refresh, because refreshOrder then
            // reloads all lines with the stored orderBillingEnum.
            switchOrderType(OrderType.PURCHASE_ORDER, false);
            if (BillingDataManager.getInstance().hasOrder()) {
                showOrHideCancelUpdateOrderLayout(true);
            }
            refreshOrder(orderBillingEnum);

        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_PURCHASE_COPY)) {
            // 如果从单据选择中跳转进来
            PurchaseOrderSearchInoutModel model = BillingDataManager.getInstance().getRukuOrderDetailModel();
            // For a copy, the warehouse and in-out date are taken over, then the stored detail is
            // dropped. doPurchaseOrder therefore finds no detail and saves the copy without the
            // source ioId or type.
            if (model != null) {
                WareHouseEntity wareHouseEntity = new WareHouseEntity();
                wareHouseEntity.wmsCoId = model.getWmsCoId();
                wareHouseEntity.wmsCoName = model.getWmsCoName();
                wareHouseEntity.whId = model.getWhId();
                wareHouseEntity.whName = model.getWarehouse();
                mBillingTopView.setWarehouseEntity(wareHouseEntity, true);
                mBillingTopView.setPurchaseIODate(model.getIoDate());
                BillingDataManager.getInstance().setRukuOrderDetailModel(null);
            }
            switchOrderType(OrderType.PURCHASE_ORDER, false);
            refreshOrder(orderBillingEnum);

        } else if (action.equals(ActionConstant.ACTION_EDITALLOCATE_ORDER)) {
            // 从单据界面跳转到 调拔修改
            AllocateWarehouseEntity ware = (AllocateWarehouseEntity) intent.getSerializableExtra("allocateware");
            // The allocate model is cast from the extra without a null check, so the sender must
            // always include "allocateware".
            mBillingTopView.setEditAllocateWms(ware);
            // The cancel-edit bar is shown only for an allocation without a hangId.
            if (StringUtil.isEmpty(ware.hangId)) {
                showOrHideCancelUpdateOrderLayout(true);
            }
            switchOrderType(OrderType.REQUISITION, false);
            // The mode comes from the broadcast extra, so an update and a copy of an allocation
            // reload differently.
            refreshOrder((OrderBillingEnum) intent.getSerializableExtra("orderBillingEnum"));
        } else if (action.equals(ActionConstant.ACTION_NEW_PAN_DIAN)) {
            // 新建盘点
            switchOrderType(OrderType.STOCKTAKING, false);
        } else if (action.equals(ActionConstant.ACTION_EDIT_PAN_DIAN)) {
            // 修改盘点
            mBillingTopView.refreshWareHouseTxt();
            showOrHideCancelUpdateOrderLayout(true);
            switchOrderType(OrderType.STOCKTAKING, false);
            refreshOrder((OrderBillingEnum) intent.getSerializableExtra("orderBillingEnum"));
        } else if (action.equals(ActionConstant.ACTION_NOTIFY_DEFAULTDRP_CHANGE)) {
            notifyDefaultDrpChange();
        } else if (action.equals(ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER)) {
            // 挂单，单据进入改单据，复制单据和改采购单
            OrderBillingEnum orderBillingEnum = (OrderBillingEnum) intent.getSerializableExtra("orderBillingEnum");
            if (orderBillingEnum == OrderBillingEnum.UPDATE) {
                dataManager.initOrderSKuInitQtyMap();
            }
            doUpdateOrder(orderBillingEnum);
        } else if (action.equals(ActionConstant.ACTION_CLEAR_CACHE)) {
            clear();
        } else if (action.equals(ActionConstant.ACTION_RESET_BILL)) {
            // A reset always lands on a sale bill after clearing, going through
            // beforeSwitchOrderType so its permission check still applies.
            clear();
            beforeSwitchOrderType("销售单");
        }
    }

    /**
     * Shows the cancel bar and takes the warehouse from the order detail when an order is loaded;
     * otherwise it hides the bar and keeps the current warehouse. Copy and update book-order modes
     * switch to BOOK_ORDER, CHOOSE_SKUS keeps the current type, and every other mode switches to
     * SALE_ORDER before refreshOrder reloads the lines.
     */
    private void doUpdateOrder(OrderBillingEnum orderBillingEnum) {
        if (dataManager.hasOrder()) {
            mBillingTopView.setWarehouseFromOrderDetail();
            showOrHideCancelUpdateOrderLayout(true);
        } else {
            showOrHideCancelUpdateOrderLayout(false);
            mBillingTopView.refreshWareHouseTxt();
        }
        if (orderBillingEnum == OrderBillingEnum.COPY_BOOK_ORDER || orderBillingEnum == OrderBillingEnum.UPDATE_BOOK_ORDER) {
            switchOrderType(OrderType.BOOK_ORDER, false);
        } else {
            if (orderBillingEnum != OrderBillingEnum.CHOOSE_SKUS) {
                switchOrderType(OrderType.SALE_ORDER, false);
            }
        }
        refreshOrder(orderBillingEnum);
    }

    /**
     * 默认客户改变
     */
    private void notifyDefaultDrpChange() {
        // In sanke mode the sanke customer is fetched once and cached by the data manager; later
        // calls reuse it. A failed fetch leaves the label unchanged.
        if (UserConfigManager.getIsSanKe()) {
            if (BillingDataManager.getInstance().getSankeModel() == null) {
                BillingDataManager.getInstance().initSankeDrp(new RequestCallBack<DrpModel>() {
                    @Override
                    public void onSuccess(DrpModel drpModel, String msg) {
                        mBillingTopView.setDefaultSanke();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {

                    }
                });

            } else {
                mBillingTopView.setDefaultSanke();
            }
        } else if (UserConfigManager.getIsHasNotDefaultDrp()) {
            // With no default customer configured, the customer is cleared only on sale or book
            // bills that have no lines, so a bill in progress keeps its customer.
            if (isSaleOrBookOrder() && BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                BillingDataManager.getInstance().setDrpModel(null);
                mBillingTopView.setDrpTextTag("", "");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every touchable view except EditText is made unfocusable, so tapping buttons does not
        // pull focus away from the input fields.
        super.onActivityCreated(savedInstanceState);
        // 清空焦点
        if (mRootView != null) {
            ArrayList<View> touchableList = mRootView.getTouchables();
            if (touchableList != null) {
                for (int i = 0; i < touchableList.size(); i++) {
                    View view = touchableList.get(i);
                    if (!(view instanceof EditText)) {
                        view.setFocusable(false);
                        view.setFocusableInTouchMode(false);
                    }
                }
            }
        }

        // 读取本地缓存数据
        getLocalCacheData();
    }

    /**
     * 加载本地缓存数据
     */
    private void getLocalCacheData() {
        // Lines already in memory win over the saved cache, so the cache is only read on a fresh
        // page.
        if (!dataManager.allSkuArray.isEmpty()) {
            return;
        }
        // The raw preference is only tested for emptiness; the data manager does the actual
        // parsing in getLocalData.
        String data = JustSP.getInstance().getJustSetting("billingDataCache", "");
        // 拿回数据
        if (!data.isEmpty()) {
            dataManager.getLocalData();
            // 还原客户信息
            DrpModel drpModel = dataManager.getDrpModel();
            if (drpModel != null) {
                // The customer restored by getLocalData is written back and shown on the top view.
                BillingDataManager.getInstance().setDrpModel(drpModel);
                mBillingTopView.setDrpTextTag(drpModel.text, drpModel.value);
            }
            mBillingContentView.notifyData();
            // The cache is cleared right after it is restored, so the same data is not restored
            // twice.
            dataManager.clearLocalCache();
            // A restored order that was being edited brings back the cancel-edit bar.
            if (BillingDataManager.getInstance().hasOrder()) {
                showOrHideCancelUpdateOrderLayout(true);
            }
        }
    }

    // 数据变化时通知刷新界面
    public void notifyData() {
        if (mBillingContentView != null) {
            mBillingContentView.notifyData();
        }
    }

    @Override
    protected void initListener() {
        // The top and bottom views share one dispatcher; the commit button gets its own listener.
        mBillingTopView.setOnItemViewClickListener(onItemViewClickListener);
        mBillingBottomView.setOnItemViewClickListener(onItemViewClickListener);
        mBillingContentView.setOnCommitClickListener(mCommitClickListener);
        // Confirmed cancel runs clear(), which drops the edited order along with all lines.
        mCancelUpdateOrderBtn.setOnClickListener(v -> JhtDialog.showConfirm(getActivity(), "放弃后你的所有修改操作将不会保留", view -> clear()));

        // Closing the banner also posts "app_version_show_no_again" so other listeners can stop
        // offering the update.
        RxJavaComposeKt.preventMultipoint(mUpdateAppVersionIv, getViewLifecycleOwner()).subscribe(view -> {
            ViewEKt.setNewVisibility(mUpdateAppVersionRl, View.GONE);
            RxBus.get().post(new UpdateAppVersionEvent("app_version_show_no_again"));
        });

        RxJavaComposeKt.preventMultipoint(mUpdateAppVersionRl, getViewLifecycleOwner()).subscribe(view -> {
            // Tapping the banner itself posts "net" for the update handler to act on.
            RxBus.get().post(new UpdateAppVersionEvent("net"));
        });

        mShowOpenRecommendDialogBtn.setOnClickListener(view -> {
            RecommendOpenDialog dialog = new RecommendOpenDialog();
            // Whatever the user picks, the button is hidden afterwards; only the "Enable" action
            // adds a tip about logging in again.
            dialog.setOnCommitListener((value1, action1) -> {
                if (action1.equals("Enable")) {
                    JhtDialog.showTip(getActivity(), "已开启推品功能，退出重新登录即可使用", "知道了");
                }
                mShowOpenRecommendDialogBtn.setVisibility(View.GONE);
            });
            dialog.show(getChildFragmentManager(), "");
        });
    }

    /**
     * Runs the submit step for the current bill type: each case checks its own inputs and shows a
     * toast or tip, returning early when something is missing.
     */
    private final View.OnClickListener mCommitClickListener = v -> {
        switch (dataManager.orderType) {
            case PURCHASE_ORDER:
                // 进货单
                beforeDoPurchaseOrderStepFirst();
                break;
            case REQUISITION:
                // 调拨单
                WareHouseEntity fromWarehouseModel = WarehouseManager.getSelectWareHouseEntity();
                if (fromWarehouseModel == null) {
                    showToast("请选择调出仓");
                    return;
                }
                WareHouseEntity toWarehouseModel = mBillingTopView.getToWmsModel();
                if (toWarehouseModel == null) {
                    showToast("请选择调入仓");
                    return;
                }
                if (fromWarehouseModel.isEqualsWarehouse(toWarehouseModel)) {
                    showToast("调出仓和调入仓不能相同");
                    return;
                }
                ArrayList<SkuCheckModel> selectedSkus = BillingDataManager.getInstance().getSelectedSkus();
                if (Lists.notEmpty(selectedSkus)) {
                    // The first call passes true so the stock-overrun check runs; a confirmed
                    // retry passes false.
                    allocateSkuQtyithZero(selectedSkus, true);
                } else {
                    showToast("请先选择要调拨的商品");
                }
                break;
            case BUY_ORDER:
                // 采购单
                createBuyOrder();
                break;
            case STOCKTAKING:
                // A stocktake needs a selected warehouse and at least one selected line.
                if (WarehouseManager.getSelectWareHouseEntity() == null) {
                    showToast("请选择仓库");
                    return;
                }

                ArrayList<SkuCheckModel> skuBeans = BillingDataManager.getInstance().getSelectedSkus();
                if (Lists.notEmpty(skuBeans)) {
                    doCreatePanDian(skuBeans);
                } else {
                    showToast("请先选择要盘点的商品");
                }
                break;
            case BOOK_ORDER:
            case SALE_ORDER:
                // Sale bills need at least one of the two sale permissions. Express-only
                // permission also needs express mode enabled. Book orders skip both checks.
                boolean isCanUseNewOrder = MenuConfigManager.isMenuPermissions("@开单-销售单-现场取货");
                boolean isCanUseNewExpressOrder = MenuConfigManager.isMenuPermissions("@开单-销售单-快递");
                if (dataManager.orderType == OrderType.SALE_ORDER && !isCanUseNewOrder && !isCanUseNewExpressOrder) {
                    JhtDialog.showTip(getActivity(), "您无访问「开单-销售单-现场取货」、「开单-销售单-快递」的权限，请联系管理员开通！");
                    return;
                }
                if (dataManager.orderType == OrderType.SALE_ORDER && !isCanUseNewOrder && isCanUseNewExpressOrder && !UserConfigManager.getIsExpressEnable()) {
                    JhtDialog.showTip(getActivity(), "您无访问「开单-销售单-现场取货」的权限并且没有启用快递模式，请联系管理员开通！");
                    return;
                }
                // Both the data manager's customer and the visible customer text must be set;
                // otherwise the picker opens.
                if (BillingDataManager.getInstance().getDrpModel() == null || mBillingTopView.getCustomerText().getText().toString().equals("")) {
                    showToast("请先选择客户");
                    chooseDrpOrSupplier();
                } else {
                    // getPayRequestModel either returns a model to pay at once, or returns null
                    // and calls back with a message. The second listener of that confirm dialog
                    // then pays with the model passed to the callback; the first does nothing.
                    OrderModel orderModel = mDataHelper.getPayRequestModel((jsonObject, message) -> {
                        JhtDialog.showConfirm(getActivity(), message, view -> {
                        }, view -> {
                            doPayActivity((OrderModel) jsonObject);
                        });
                    });
                    if (orderModel != null) {
                        doPayActivity(orderModel);
                    }
                }
                break;
            default:
                break;
        }
    };

    /**
     * Returns true when a purchase-in branch should run: always for "采购进货", and for "无采购进货" only
     * when the current bill is not purchase-in or has a non-empty poId. For example, picking
     * "无采购进货" while on a purchase-in bill with poId "" returns false and does nothing.
     */
    private boolean choosePurchseOrder(String o) {
        boolean selectPoError = false;
        if (o.equals("采购进货")) {
            selectPoError = true;
        } else if (o.equals("无采购进货")) {
            if (dataManager.orderType != OrderType.PURCHASE_ORDER || StringUtil.isNotEmpty(dataManager.poId)) {
                selectPoError = true;
            }
        }
        return selectPoError;
    }

    /**
     * @param o 切换单据类型
     */
    private void beforeSwitchOrderType(String o) {
        // The current type is read before any switching, so later branches compare against the
        // type being left.
        OrderType mbOrderType = dataManager.orderType;
        if (mbOrderType == OrderType.REQUISITION) {
            // 调拨单从 挂单/加载单据 切换时 清空所有
            if (StringUtil.isNotEmpty(dataManager.hangKey)) {
                clear();
            }
        }
        if (o.equals("销售单")) {
            // Nothing happens when the bill is already a sale; the permission check runs only for
            // an actual switch.
            if (mbOrderType != OrderType.SALE_ORDER) {
                if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-销售单")) {
                    return;
                }
                if (mbOrderType == OrderType.STOCKTAKING) {
                    // 盘点界面点开转到销售单
                    dataManager.clear();
                }
                // poId is emptied so later purchase logic does not treat the lines as PO-based,
                // and sort mode is turned off when lines remain.
                dataManager.poId = "";// po号
                if (!dataManager.allSkuArray.isEmpty()) {
                    dataManager.setSkusSort(false);
                }
                // Sale is the one switch that passes needRefreshData true, so lines carried over
                // are repriced for the sale customer.
                switchOrderType(OrderType.SALE_ORDER, true);
            }
        } else if (o.equals("订货单")) {
            if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-订货单")) {
                return;
            }
            // Book orders need the higher version tier; otherwise the version introduction opens
            // instead.
            if (!UserConfigManager.getVersionIsSupper()) {
                VersionDetailManager.gotoVersionIntroduction(getContext(), "高阶版");
                return;
            }
            // Switching to a book order always empties the bill, even when it was already a book
            // order.
            dataManager.clear();
            switchOrderType(OrderType.BOOK_ORDER, false);
        } else if (choosePurchseOrder(o)) {
            // gotoVersionDetailActivity returning true means it opened the version screen, so the
            // switch stops.
            if (VersionDetailManager.gotoVersionDetailActivity(getContext(), "采购进货")) {
                return;
            }
            if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-进货单")) {
                return;
            }
            // Lines are dropped when coming from a stocktake or when decimal-quantity mode is on.
            if ((mbOrderType == OrderType.STOCKTAKING || //是盘点切换到进货单
                    UserConfigManager.getIsUseOrderQtyDecimal())) { //小数模式开单
                dataManager.clear();
            }
            mBillingTopView.doResetSelectDate(OrderType.PURCHASE_ORDER);

            // Non-PO purchase-in first picks a supplier; the switch happens in onActivityResult.
            // PO-based purchase-in clears the bill, sets poId "-1", switches now and opens the PO
            // list.
            if (o.equals("无采购进货")) {
                ChooseSupplierActivity.startActivityForResult(this, REQUEST_CHOOSE_SUPPLIER_PURCHASE_ORDER);
            } else {
                dataManager.clear();// 采购进货需清空
                dataManager.poId = "-1";
                switchOrderType(OrderType.PURCHASE_ORDER, false);
                startActivity(new Intent(getActivity(), PoActivity.class));
            }
        } else if ("采购单".equals(o)) {
            // Already on a buy order means nothing to do; otherwise version and permission checks
            // run, then a supplier is picked and onActivityResult performs the switch.
            if (mbOrderType == OrderType.BUY_ORDER) {
                return;
            }
            if (VersionDetailManager.gotoVersionDetailActivity(getContext(), "采购单")) {
                return;
            }
            if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-采购单")) {
                return;
            }
            if (mbOrderType == OrderType.STOCKTAKING) {
                // 盘点界面点开转到采购单
                dataManager.clear();
            }
            mBillingTopView.doResetSelectDate(OrderType.BUY_ORDER);
            ChooseSupplierActivity.startActivityForResult(this, REQUEST_CHOOSE_SUPPLIER_BUY_ORDER);
        } else if (o.equals("调拨单")) {
            if (mbOrderType == OrderType.REQUISITION) {
                return;
            }
            if (VersionDetailManager.gotoVersionDetailActivity(getContext(), "调拨单")) {
                return;
            }
            if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-调拨单")) {
                return;
            }

            // Lines are kept only when coming from a sale or from a purchase-in with empty poId,
            // and only when sort mode is off; in every other case the bill is cleared and poId
            // emptied first.
            if (mbOrderType != OrderType.SALE_ORDER && (mbOrderType != OrderType.PURCHASE_ORDER || !StringUtil.isEmpty(dataManager.poId))
                    || dataManager.isSkusSortMode()) {
                // The toast only appears when there were lines to lose.
                if (dataManager.isSkusSortMode()) {
                    if (!dataManager.allSkuArray.isEmpty()) {
                        showToast("调拨单不支持按报单排序，直接清空商品数据");
                    }
                }
                dataManager.clear();// 清空数据
                dataManager.poId = "";
            }
            switchOrderType(OrderType.REQUISITION, false);

        } else if ("货运交接".equals(o)) {
            if (VersionDetailManager.gotoVersionDetailActivity(getContext(), "货运交接")) {
                return;
            }
            gotoHandover();

        } else if ("档口收货".equals(o)) {
            gotoDangKouReceiving();
        } else if ("客户签收".equals(o)) {
            gotoCustomerSignature();
        } else if ("盘点单".equals(o)) {
            // A stocktake needs the higher version tier and its permission, and it is refused for
            // a warehouse whose fine-grained stock is switched on.
            if (!UserConfigManager.getVersionIsSupper()) {
                VersionDetailManager.gotoVersionIntroduction(getContext(), "高阶版");
                return;
            }

            if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@开单-盘点单")) {
                return;
            }
            WareHouseEntity warehouse = WarehouseManager.getSelectWareHouseEntity();
            if (warehouse != null) {
                if (WarehouseManager.findWarehousePackActivated(warehouse.wmsCoId, warehouse.getWareHouseName())) {
                    ToastUtil.getInstance().showToast("该仓库已开通精细化库存，不允许创建盘点单。");
                    return;
                }
            }
            // A stocktake always starts from an empty bill.
            dataManager.clear();
            switchOrderType(OrderType.STOCKTAKING, false);
        }
    }

    private void gotoCustomerSignature() {
        // All three goto helpers return when the fragment is detached, because the static starters
        // need a Context.
        if (getContext() == null) {
            return;
        }
        HandoverSearchActivity.startActivity4CustomerSignature(getContext());
    }

    private void gotoDangKouReceiving() {
        if (getContext() == null) {
            return;
        }
        HandoverBatchListActivity.startActivity4DangKou(getContext());
    }

    private void gotoHandover() {
        if (getContext() == null) {
            return;
        }
        HandoverSearchActivity.startActivity4Handover(getContext());
    }

    /**
     * 切换单据类型
     */
    private void switchOrderType(OrderType orderType, boolean needRefreshData) {
        WareHouseEntity[] associatedWareHouse = {null};
        boolean isSelectWarehouse = false;
        boolean currentOrderTypeIfNeedDiaoBaoWarehouse = OrderType.isDiaoBaoWarehouse(orderType);
        boolean lastOrderTypeIfNeedDiaoBaoWarehouse = OrderType.isDiaoBaoWarehouse(BillingDataManager.getInstance().orderType);
        if (UserConfigManager.getVersionIsSupper() && (currentOrderTypeIfNeedDiaoBaoWarehouse != lastOrderTypeIfNeedDiaoBaoWarehouse)) {
            isSelectWarehouse = true;
            // Entering an allocation type fetches that warehouse list asynchronously and picks the
            // entry with the same wmsCoId and whId "1". With no match the slot stays null, and
            // null is still passed on as the warehouse to select.
            if (currentOrderTypeIfNeedDiaoBaoWarehouse) {
                // 调拨单走这里
                WarehouseManager.getDiaoBoWarehouseList(getViewLifecycleOwner(), needDiaoBow -> {
                    // 从仓库切换到调拔仓，或从调拔仓从切换到仓库都需要再查询一次
                    // 取相同总仓wmsCoId下whId为1的仓
                    WareHouseEntity selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
                    if (selectWareHouseEntity != null && needDiaoBow != null) {
                        for (WareHouseEntity wareHouseEntity : needDiaoBow) {
                            if (wareHouseEntity == null) {
                                continue;
                            }
                            if (TextUtils.equals(selectWareHouseEntity.wmsCoId, wareHouseEntity.wmsCoId)
                                    && "1".equals(wareHouseEntity.whId)) {
                                associatedWareHouse[0] = wareHouseEntity;
                                break;
                            }
                        }
                    }
                    switchOrderTypeHandle(orderType, needRefreshData, true, associatedWareHouse[0]);
                    return null;
                });
                // The handler runs from the callback, so nothing runs after it here.
                return;
            } else {
                // 从调拨单切换走这里
                WareHouseEntity selectWareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
                // Leaving an allocation type searches the current warehouse list synchronously: an
                // entry with the same wmsCoId and whId wins, otherwise the first one with that
                // wmsCoId and whId "1".
                ArrayList<WareHouseEntity> list = WarehouseManager.getCurrentWarehouseList();
                if (selectWareHouseEntity != null && list != null) {
                    for (WareHouseEntity wareHouseEntity : list) {
                        // The slot is written before the null check and the match tests, so when
                        // nothing matches it ends holding the last entry visited, not null.
                        associatedWareHouse[0] = wareHouseEntity;
                        if (wareHouseEntity == null) {
                            continue;
                        }
                        if (TextUtils.equals(selectWareHouseEntity.wmsCoId, wareHouseEntity.wmsCoId)) {
                            if (TextUtils.equals(selectWareHouseEntity.whId, wareHouseEntity.whId)) {
                                associatedWareHouse[0] = wareHouseEntity;
                                break;
                            } else {
                                if ("1".equals(wareHouseEntity.whId)) {

                                    associatedWareHouse[0] = wareHouseEntity;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no remap was needed (isSelectWarehouse false) or after the synchronous
        // search.
        switchOrderTypeHandle(orderType, needRefreshData, isSelectWarehouse, associatedWareHouse[0]);
    }

    private void switchOrderTypeHandle(OrderType orderType, boolean needRefreshData, boolean isSelectWarehouse, WareHouseEntity associatedWareHouse) {
        // Only a remap writes the warehouse; a plain switch keeps the current selection.
        if (isSelectWarehouse) {
            WarehouseManager.updateSelectWareHouse(associatedWareHouse);
            mBillingTopView.refreshWareHouseTxt();
        }

        // The type is stored before the per-type UI below, because helpers it calls, such as
        // refreshSkusMsg and the top view, read it back from the data manager.
        BillingDataManager.getInstance().orderType = orderType;
        // Inside MainActivity the status bar is reset, and the top bar gets a drawable for
        // allocations and plain white for every other type.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeStatusBar(0);
            if (OrderType.REQUISITION == orderType) {
                mBillingTopView.setBackgroundResource(R.drawable.vector_kai_dan_diao_bo_bg);
            } else {
                mBillingTopView.setBackgroundColor(Color.WHITE);
            }
        }
        mBillingTopView.showBadgeView(orderType == OrderType.SALE_ORDER);
        switch (orderType) {
            // 2。采购单：采购进货
            case PURCHASE_ORDER:
                // The flag is true when poId is empty, which is the non-PO case: it shows "无采购进货",
                // allows a refresh and allows "确认修改" on an order being edited.
                boolean hasPoOrderId = false;
                hasPoOrderId = StringUtil.isEmpty(dataManager.poId);

                // The supplier is shown for non-PO bills and for PO bills whose poId is a real id;
                // a PO bill still at "-1" shows an empty label.
                if (this.dataManager.getSupplierModel() != null && (hasPoOrderId || !this.dataManager.poId.equals("-1"))) {
                    mBillingTopView.setDrpTextTag(dataManager.getSupplierModel().name, this.dataManager.getSupplierModel().supplierId);
                } else {
                    mBillingTopView.setDrpTextTag("", "");
                }
                // 仓库变化或需要刷新时，更新商品数据
                if (isSelectWarehouse || needRefreshData) {
                    if (hasPoOrderId) {
                        if (!BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                            refreshSkusMsg("", WarehouseManager.getSelectWareHouseEntity());
                        }
                    }
                }
                mBillingTopView.setOrderTypeText(hasPoOrderId ? "无采购进货" : "采购进货");
                if (BillingDataManager.getInstance().hasOrder() && hasPoOrderId) {
                    mBillingContentView.setCommitText("确认修改");
                } else {
                    mBillingContentView.setCommitText("确认开单");
                }
                break;
            case BUY_ORDER:
                // Buy orders show the chosen supplier and reprice existing lines after a warehouse
                // change or when needRefreshData is set.
                if (this.dataManager.getSupplierModel() != null) {
                    mBillingTopView.setDrpTextTag(dataManager.getSupplierModel().name, this.dataManager.getSupplierModel().supplierId);
                } else {
                    mBillingTopView.setDrpTextTag("", "");
                }
                // 仓库变化或需要刷新时，更新商品数据
                if (isSelectWarehouse || needRefreshData) {
                    if (!BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                        refreshSkusMsg("", WarehouseManager.getSelectWareHouseEntity());
                    }
                }
                mBillingTopView.setOrderTypeText("采购单");
                mBillingContentView.setCommitText("确认开单");
                break;
            case REQUISITION:
                mBillingTopView.setOrderTypeText("调拨单");
                mBillingContentView.setCommitText("申请调拨");
                // Allocations refresh the hang list for the new type, and reprice only when the
                // warehouse was remapped.
                mBillingTopView.getHangList();
                // 如果发生了仓库变化，则需要更新商品数据
                if (isSelectWarehouse) {
                    if (!BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                        refreshSkusMsg("", WarehouseManager.getSelectWareHouseEntity());
                    }
                }
                break;
            case BOOK_ORDER:
            case SALE_ORDER: {
                // The customer already chosen is used; with none, sanke mode falls back to the
                // sanke customer for display.
                DrpModel drpModel = dataManager.getDrpModel(); //DrpModel非空，表示当前已选客户
                DrpModel model = null;
                if (drpModel != null) {
                    model = dataManager.getDrpModel();
                } else {
                    if (UserConfigManager.getIsSanKe()) {
                        model = dataManager.getSankeModel();
                        dataManager.setDrpModel(dataManager.getDrpModel());
                    }
                }
                if (orderType == OrderType.BOOK_ORDER) {
                    // A book order may not use the sanke customer: when the chosen model has the
                    // sanke value, both the stored customer and the local reference are cleared,
                    // leaving the label empty.
                    if (model != null && dataManager.getSankeModel() != null && Objects.equals(model.value, dataManager.getSankeModel().value)) {
                        dataManager.setDrpModel(null); // 如果订货单是散客，则先置null
                        model = null; //同时将model的引用置null
                    }
                }
                // A customer to show is also parked in selectedDrpModel, so the next successful
                // price refresh commits it.
                if (model != null) {
                    selectedDrpModel = model;
                    mBillingTopView.setDrpTextTag(model.text, model.value);
                    // Only a refresh-requesting switch with lines and a stored customer reprices
                    // here.
                    if (needRefreshData && !BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                        if (BillingDataManager.getInstance().getDrpModel() != null) {
                            refreshSkusMsg(dataManager.getDrpModel().value, WarehouseManager.getSelectWareHouseEntity());
                        }
                    }
                } else {
                    mBillingTopView.setDrpTextTag("", "");
                }


                mBillingTopView.setOrderTypeText(orderType == OrderType.BOOK_ORDER ? "订货单" : "销售单");
                mBillingContentView.setCommitText(orderType == OrderType.BOOK_ORDER ? "确认订货" : "去结算");

                mBillingTopView.getHangList();
                break;
            }
            case STOCKTAKING: // 盘点单
                // Stocktakes only reprice after a warehouse remap.
                mBillingTopView.setOrderTypeText("盘点单");
                mBillingContentView.setCommitText("确认盘点");
                // 如果发生了仓库变化，则需要更新商品数据
                if (isSelectWarehouse) {
                    if (!BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                        refreshSkusMsg("", WarehouseManager.getSelectWareHouseEntity());
                    }
                }
                break;
            default:
                break;
        }
        // Common tail for every type: redraw the list, update warehouse visibility, record
        // lastOrderType, then reapply bottom-view and page permissions, which depend on the new
        // type.
        mBillingContentView.notifyData();
        mBillingTopView.showOrHideWms();

        dataManager.lastOrderType = orderType;

        if (mBillingBottomView != null) {
            mBillingBottomView.setPermission();
        }

        // 设置权限布局
        onPagePermission();
    }

    /**
     * 扫码
     */
    private void startScanActivity() {
        // Stocktakes use their own scanner screen, and this method returns before the
        // sale-permission check.
        if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
            PanDianScanActivity.startActivityForResult(this);
            return;
        }
        if (MenuConfigManager.hasNoSaleOrderPermission()) {
            showToast("您没有销售跟退货的权限，请联系管理员开通");
            return;
        }
        // The scan screen gets the current bill type and answers with REQUEST_SCAN; result code 7
        // returns the typed text to the scan field.
        Intent i = new Intent(getActivity(), SkuScanActivity.class);
        i.putExtra("from", "js");
        i.putExtra("jsFun", "");
        i.putExtra("billType", mScanEdit.getBillType());
        startActivityForResult(i, REQUEST_SCAN);
        // getActivity() is not checked here, so this runs only while the fragment is attached.
        getActivity().overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

    }

    /**
     * 挂单
     */
    private void hangOrder() {
        // Hanging needs selected lines. Sale bills also need a customer and go through
        // saveHangOrder; every other type goes through the transfer hang path.
        if (BillingDataManager.getInstance().getSelectedSkus().isEmpty()) {
            showToast("挂单失败，没有选择商品");
        } else {
            if (isSaleOrder()) {
                if (BillingDataManager.getInstance().getDrpModel() == null) {
                    chooseDrpOrSupplier();
                    showToast("请先选择客户");
                } else {
                    showProgress();
                    // This branch runs only for sale bills, so the type argument passed here is
                    // null.
                    HangOrderApi.saveHangOrder(dataManager.orderType == OrderType.REQUISITION ? "AllocateInout" : null, new SuccessFailureCallBack<String>() {
                        @Override
                        public void onSuccess(String data) {
                            showToast("挂起成功");
                            // On success the bill and its local cache are cleared and the hang
                            // list is reloaded so the new entry shows.
                            clear();
                            BillingDataManager.getInstance().clearLocalCache();
                            dismissProgress();
                            mBillingTopView.getHangList();
                        }

                        @Override
                        public void onFailure(String msg) {
                            dismissProgress();
                            JhtDialog.showError(getActivity(), msg);
                        }
                    });
                }
            } else {
                try {
                    showProgress();
                    // getAllocateRequestModel throws ServerException when no warehouse is
                    // selected, which the catch below shows as a tip.
                    AllocateHangRequestModel hangRequest = AllocateHangRequestModel.getRequestModel(getAllocateRequestModel(BillingDataManager.getInstance().getSelectedSkus()));
                    hangRequest.hangId = dataManager.hangKey;
                    // Items are replaced by the selected lines, with each line's qty string set
                    // from checkedQty; for example checkedQty 3 becomes "3". This writes into the
                    // line objects themselves.
                    hangRequest.items = new ArrayList<>();
                    hangRequest.items.addAll(dataManager.getSelectedSkus());
                    for (SkuCheckModel bean : hangRequest.items) {
                        bean.qty = bean.checkedQty + "";
                    }
                    // The subscription is tied to the view lifecycle, so a late response after the
                    // view is gone is dropped.
                    HangOrderApi.saveTransferHangOrder(hangRequest)
                            .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                            .subscribe(unused -> {
                                dismissProgress();
                                clear();
                                showToast("挂单成功");
                                mBillingTopView.getHangList();
                            }, err -> {
                                dismissProgress();
                                showToast(err.getMessage());
                            });
                } catch (ServerException e) {
                    dismissProgress();
                    JhtDialog.showTip(getActivity(), e.getMessage());
                }
            }
        }
    }

    /**
     * @param model changeWarehouse 切换仓库
     * @param tag   是否刷新商品数据
     */
    private void changeWarehouse(WareHouseEntity model, boolean tag) {
        // Does nothing when warehouse switching is off or the entity has no wmsCoName, so callers
        // cannot rely on it to set a warehouse.
        if (!WarehouseManager.getIsWareHouseSwitchOpen()) {
            return;
        }
        if (TextUtils.isEmpty(model.wmsCoName)) {
            return;
        }
        // The label is refreshed before the selection is updated, so it may show the previous
        // warehouse until the next refresh.
        mBillingTopView.refreshWareHouseTxt();
        WarehouseManager.updateSelectWareHouse(model);
        // With tag true and lines present, prices and stock are refetched for the new warehouse
        // with the customer's value, or "0" without a customer.
        if (tag && dataManager.allSkuArray.size() > 0) {
            String drp = "0";
            if (BillingDataManager.getInstance().getDrpModel() != null) {
                drp = BillingDataManager.getInstance().getDrpModel().value;
            }
            showProgress();
            this.refreshSkusMsg(drp, WarehouseManager.getSelectWareHouseEntity());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the scan field takes focus; the hang list is refetched
        // once per resume, and hasOnResume is then cleared so later visibility changes do not
        // refetch.
        if (isVisibleToUser) {
            if (mScanEdit != null) {
                mScanEdit.setFocus();

                if (hasOnResume) {
                    mBillingTopView.getHangList();
                    hasOnResume = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and consumed by setUserVisibleHint.
        hasOnResume = true;
        if (mScanEdit != null) {
            mScanEdit.setFocus();
        }
        if (mBillingTopView != null) {
            mBillingTopView.onResume();
        }
        if (mBillingBottomView != null) {
            mBillingBottomView.setPermission();
        }
        if (mBillingContentView != null) {
            mBillingContentView.onResume();
        }

        // Permissions are reapplied on every resume, since they can change while the user is on
        // other screens.
        onPagePermission();
        // A dialog is shown whenever the static BillingPageDialog.putModels is non-null at resume.
        if (BillingPageDialog.putModels != null) {
            new BillingPageDialog(getActivity()).show();
        }
    }


    /**
     * 引导界面
     */
    private void showGuideDialog() {
        // Once the guide is dismissed a preference is set, and this method returns at once from
        // then on.
        boolean isHideBillingPageGuide = SpConfigHelper.getIsHideBillingPageGuide();
        if (isHideBillingPageGuide) {
            return;
        }
        // The 300 ms delay lets the top and content views lay out before the guide anchors to
        // them, and the guide only appears on an empty bill.
        mBillingBottomView.postDelayed(() -> {
                    // 没有已选商品时才显示引导
                            if (BillingDataManager.getInstance().allSkuArray.isEmpty()) {
                                BillingPageGuideDialog dialog = new BillingPageGuideDialog(getActivity());
                                dialog.setOnDismissListener(() -> SpConfigHelper.setBillingPageGuideHide());
                                dialog.showAsDropDown((View) mBillingTopView.getTypeBtn().getParent());
                                dialog.setDropView(mBillingContentView.getDropView());
                                dialog.setTopView(mBillingTopView.getCustomTextview());
                            }
                        },
            300);
    }

    /**
     * 控制 当前单据展示权限
     */
    private void onPagePermission() {
        // The overlay is visible unless the three base permissions (select goods, either search or
        // scan, and billing) and the current type's own permission are all granted.
        if (mNoPermissionLayout == null) {
            return;
        }

        boolean isHasAllPermission = true;
        boolean isHasSelectPermission = MenuConfigManager.isMenuPermissions("@选款");
        boolean isHasSearchPermission = MenuConfigManager.isMenuPermissions("@选款-按款搜") || MenuConfigManager.isMenuPermissions("@选款-扫描开单");
        boolean isHasSelectingPermission = MenuConfigManager.isMenuPermissions("@开单");
        if (isHasSelectPermission && isHasSearchPermission && isHasSelectingPermission) {
            isHasAllPermission = true;
        } else {
            isHasAllPermission = false;
        }

        if (dataManager.orderType == OrderType.SALE_ORDER) {
            boolean isCanUseSaleOrder = MenuConfigManager.isMenuPermissions("@开单-销售单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUseSaleOrder) ? View.GONE : View.VISIBLE);
        } else if (dataManager.orderType == OrderType.BOOK_ORDER) {
            boolean isCanUseBookOrder = MenuConfigManager.isMenuPermissions("@开单-订货单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUseBookOrder) ? View.GONE : View.VISIBLE);
        } else if (dataManager.orderType == OrderType.PURCHASE_ORDER) {
            boolean isCanUsePurchaseOrder = MenuConfigManager.isMenuPermissions("@开单-进货单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUsePurchaseOrder) ? View.GONE : View.VISIBLE);
        } else if (dataManager.orderType == OrderType.BUY_ORDER) {
            boolean isCanUseBuyOrder = MenuConfigManager.isMenuPermissions("@开单-采购单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUseBuyOrder) ? View.GONE : View.VISIBLE);
        } else if (dataManager.orderType == OrderType.REQUISITION) {
            boolean isCanUseBookOrder = MenuConfigManager.isMenuPermissions("@开单-调拨单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUseBookOrder) ? View.GONE : View.VISIBLE);
        } else if (dataManager.orderType == OrderType.STOCKTAKING) {
            boolean isCanUseBookOrder = MenuConfigManager.isMenuPermissions("@开单-盘点单");
            mNoPermissionLayout.setVisibility((isHasAllPermission && isCanUseBookOrder) ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isSaleOrBookOrder() {
        return BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER;
    }

    private boolean isSaleOrder() {
        return BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER;
    }

    // ----------选货----------//

    private boolean isFromChooseDrpAndHangData;
    /**
     * Set by onResume and cleared by setUserVisibleHint after one hang-list refetch.
     */
    private boolean hasOnResume = false;
    /**
     * Per-SKU price lists built during one hang-order load; return lines use a separate "##id##"
     * key. Cleared at the end of loadHangData.
     */
    private final HashMap<String, ArrayList<String>> sameSkuPriceMap = new HashMap<>();
    /**
     * Holds remarks across the clear() inside loadHangData and is emptied right after they are
     * restored.
     */
    private final HashMap<String, String> goodsRemarkMap = new HashMap<>();
    /**
     * True when local lines were merged into a loaded hang order; onRefreshSkusMsgSuccess then
     * calls updateDrpPrice with true.
     */
    private boolean hasAddLocalDataToHangData = false;
    /**
     * Set when a hang order loads while the mode is JIEDAN, so the load is refreshed as
     * JIEDAN_AND_HANGORDER and shows the cancel bar.
     */
    private boolean isJiedanAndLoadHangOrder;

    /**
     * 选择客户或供应商
     */
    public void chooseDrpOrSupplier() {
        // Sale and book bills open the customer picker only when no order is being edited.
        // Purchase-in may be blocked by an update in progress or by a quantity tip, and buy orders
        // are blocked while an order is loaded.
        if (getActivity() == null) {
            return;
        }
        if (isSaleOrBookOrder()) {
            if (!BillingDataManager.getInstance().hasOrder()) {
                ChooseDrpActivity.startActivityForResult(this, true);
            } else {
                if (orderBillingEnum != null && orderBillingEnum == OrderBillingEnum.UPDATE) {
                    showToast("请先操作[去结算]或[" + (dataManager.isBookOrder ? "取消开单" : "取消修改") + "]后，才可修改采购商");
                } else {
                    showToast("请先完成该订单或重置");
                }
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            String tipForUpdateOrderQty = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();
            if (BillingDataManager.getInstance().isUpdateConfirmPurchaseOrder()) {
                showToast("请先操作[确认开单]或[取消修改]后，才可修改供应商");
            } else if (BillingDataManager.getInstance().isUpdateWaitConfirmPurchaseOrder() && StringUtil.isNotEmpty(tipForUpdateOrderQty)) {
                JhtDialog.showTip(getActivity(), tipForUpdateOrderQty);
            } else {
                ChooseSupplierActivity.startActivityForResult(this, REQUEST_CHOOSE_SUPPLIER_PURCHASE_ORDER);
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.BUY_ORDER) {
            if (BillingDataManager.getInstance().hasOrder()) {
                showToast("请先操作[确认开单]或[取消修改]后，才可修改供应商");
            } else {
                ChooseSupplierActivity.startActivityForResult(this, REQUEST_CHOOSE_SUPPLIER_BUY_ORDER);
            }

        }
    }

    /**
     * 清除清空选择的商品
     */
    private void doRest() {
        // With no supplier, no customer and no lines there is nothing to lose, so clear runs
        // without asking; otherwise the second listener of the confirm clears and toasts.
        if (BillingDataManager.getInstance().getSupplierModel() == null && BillingDataManager.getInstance().getDrpModel() == null && BillingDataManager.getInstance().allSkuArray.isEmpty()) {
            clear();
        } else {
            JhtDialog.showConfirm(getActivity(), "确认清空数据", view -> {
            }, (view) -> {
                clear();
                showToast("清空成功");
            });
        }
    }

    /**
     * Sent as the no-repeat key on purchase-in and buy saves. It is replaced after every save
     * result and on clear(), so a retry of the same attempt reuses it and a new bill gets a new
     * one.
     */
    private String mPurchaseOrderTimeStamp = DateUtil.timeStamp();

    /**
     * 清空数据
     */
    private void clear() {
        // Resets the page mode, the no-repeat key and the pending customer, then the data manager
        // and the price-password cache, before the views are redrawn.
        orderBillingEnum = null;
        mPurchaseOrderTimeStamp = DateUtil.timeStamp();
        selectedDrpModel = null;
        BillingDataManager.getInstance().clear();
        PricePwdCheckHelper.getInstance().clear();
        mBillingContentView.notifyData();
        showOrHideCancelUpdateOrderLayout(false);
        ((BaseActivity) getActivity()).playTip();//清空语音提示
        // The warehouse is reinitialised after the top view reset, so the reset does not leave the
        // warehouse label empty.
        mBillingTopView.doReset();
        mBillingTopView.initWarehouse();// 仓库初始化
        // Sale bills keep and show whatever customer the data manager still holds; book orders
        // always drop the customer.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (BillingDataManager.getInstance().getDrpModel() != null) {
                mBillingTopView.setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            } else {
                mBillingTopView.setDrpTextTag("", "");
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER) {
            BillingDataManager.getInstance().setDrpModel(null);
            mBillingTopView.setDrpTextTag("", "");
        } else if (BillingDataManager.getInstance().orderType == OrderType.PURCHASE_ORDER) {
            mBillingTopView.showPurchaseIODateLayout();
            mBillingContentView.setCommitText("确认开单");
            // A purchase-in bill with any poId goes back to poId "-1" with an empty supplier
            // label; one with an empty poId keeps its supplier.
            if (!StringUtil.isEmpty(dataManager.poId)) {
                mBillingTopView.setDrpTextTag("", "");
                dataManager.poId = "-1";
            }
        } else if (BillingDataManager.getInstance().orderType == OrderType.BUY_ORDER) {
            // Buy orders drop the supplier and set poId to an empty string.
            BillingDataManager.getInstance().setSupplierModel(null);
            mBillingTopView.showPurchaseIODateLayout();
            mBillingContentView.setCommitText("确认开单");
            mBillingTopView.setDrpTextTag("", "");
            dataManager.poId = "";
        }
        //清空数据时，发送清除搜索页的广播
        LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_CLEAR_SEARCHPAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The quantity type data is rebound before any other result handling, whatever the request
        // or result code.
        if (mBillingBottomView != null) {
            mBillingBottomView.bindQTyTypeData();
        }

        super.onActivityResult(requestCode, resultCode, data);
        // 扫码界面返回时，将输入框的文字带回来重新扫描
        if (requestCode == REQUEST_SCAN && resultCode == 7) {
            // data is used without a null check, so the scan screen must send an Intent with
            // "text" when it returns result code 7.
            String text = data.getStringExtra("text");// 输入框的文字
            mScanEdit.scanQRCode(text);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_DRP:
                // A customer result with no intent or no "drpModel" extra is ignored.
                if (data == null) {
                    return;
                }
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                if (drpModel == null) {
                    return;
                }
                onChooseDrpResult(drpModel);
                break;
            case REQUEST_CHOOSE_SUPPLIER_PURCHASE_ORDER:
            case REQUEST_CHOOSE_SUPPLIER_BUY_ORDER:
                // Choosing a supplier drops gift lines and poId. Coming from a sale with lines,
                // decimal mode clears the bill while sort mode only warns.
                dataManager.clearGiftGoods();
                dataManager.poId = "";
                if (dataManager.orderType == OrderType.SALE_ORDER) {
                    if (!dataManager.allSkuArray.isEmpty()) {
                        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                            dataManager.clear();
                            showToast("小数模式开单切换采购单，直接清空商品数据");
                        } else if (dataManager.isSkusSortMode()) {
                            showToast("非小数模式开单，采购单不支持按报单排序，直接清空商品数据");
                        }
                    }
                }
                SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                BillingDataManager.getInstance().setSupplierModel(supplierModel);
                // The request code chooses between purchase-in and buy order, and needRefreshData
                // true reprices the remaining lines for that supplier.
                switchOrderType(requestCode == REQUEST_CHOOSE_SUPPLIER_PURCHASE_ORDER ? OrderType.PURCHASE_ORDER : OrderType.BUY_ORDER, true);
                break;
            case REQUEST_GET_HANG:
                // 加载挂单、调拔单
                OrderDetailModel drOrderDetailModel = (OrderDetailModel) data.getSerializableExtra("SAVEDATA");
                // The flag set when the list was opened decides whether current lines are merged
                // into the loaded hang order.
                loadHangData(drOrderDetailModel, isFromChooseDrpAndHangData);
                break;
            case 910:
                // Request code 910 returns a keyword under "text", which is searched like typed
                // input.
                String keyword = data.getStringExtra("text");
                if (mBillingBottomView == null) {
                    return;
                }
                mBillingBottomView.searchGoods(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * 选择客户回调 1、要先判断 先前存有的本地数据，以及从单据选择客户带回订单加载后的选择的客户是否和上次缓存的客户同一家，同一家暂时不加载客户名 2、如果选择的不是上次的客户则 走拉单据接口
     *
     * @param drpModel
     */
    private void onChooseDrpResult(DrpModel drpModel) {
        // Runs only when no customer is set or the new customer's value differs; picking the same
        // customer again changes nothing.
        if (dataManager.getDrpModel() == null || (this.dataManager.getDrpModel() != null && !this.dataManager.getDrpModel().value.equals(drpModel.value))) {
            // A copy loses its COPY mode once a different customer is chosen, so the later price
            // refresh follows the ordinary customer rules.
            if (orderBillingEnum == OrderBillingEnum.COPY) {
                orderBillingEnum = null;
            }
            // Book orders skip the hang-order lookup and take the customer directly.
            if (dataManager.orderType == OrderType.BOOK_ORDER) {
                loadDrp(drpModel);
                return;
            }
            showProgress();
            HangOrderApi.getHangOrders(null, drpModel.value, new SuccessFailureCallBack<ResponseModel<List<HangListItemModel>>>() {
                @Override
                public void onSuccess(ResponseModel<List<HangListItemModel>> data) {
                    dismissProgress();
                    PageModel pageModel = data.getPage();
                    // With at least one hang order for this customer the user is asked whether to
                    // load it; otherwise the customer is applied through loadDrp.
                    if (pageModel != null && pageModel.getCount() > 0) {
                        showConfirmLoadHangDialog(drpModel, data.getData());
                    } else {
                        loadDrp(drpModel);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    dismissProgress();
                    BillingPageFragment.this.showToast(msg);
                }
            });
        }
    }

    private void showConfirmLoadHangDialog(DrpModel drpModel, List<HangListItemModel> data) {
        // The first listener declines: it applies the customer unless the mode is JIEDAN. The
        // second loads: one hang order loads directly, several open the hang list filtered by this
        // customer with the merge flag set.
        JhtDialog.showConfirm(getActivity(), data.size() == 1 ? "该客户存在挂单数据，是否加载该客户的挂单数据？" : "该客户有多条挂单数据，是否加载？",
                view -> {
                    if (orderBillingEnum != OrderBillingEnum.JIEDAN) {
                        loadDrp(drpModel);
                    }
                },
                view -> {
                    if (data.size() == 1) {
                        getSaveDataByKey(data.get(0).hangId);
                    } else {
                        isFromChooseDrpAndHangData = true;
                        Intent intent = new Intent(getActivity(), HangListActivity.class);
                        intent.putExtra("drpModel", drpModel);
                        startActivityForResult(intent, REQUEST_GET_HANG);
                    }
                });

    }

    /**
     * On an empty bill the customer is set at once. With lines it is parked in selectedDrpModel
     * and committed only after refreshSkusMsg reprices the lines for it.
     */
    private void loadDrp(DrpModel drpModel) {
        if (BillingDataManager.getInstance().allSkuArray.size() == 0) {
            BillingDataManager.getInstance().setDrpModel(drpModel);
            mBillingTopView.setDrpTextTag(drpModel.text, drpModel.value);
        } else {
            selectedDrpModel = drpModel;
            refreshSkusMsg(drpModel.value, WarehouseManager.getSelectWareHouseEntity());
        }
    }

    /**
     * 加载挂单数据
     *
     * @param orderDetailModel
     * @param isFromChooseDrpAndHangData
     */
    private void loadHangData(OrderDetailModel orderDetailModel, boolean isFromChooseDrpAndHangData) {
        // Remarks are copied out first, because the clear() below empties the data manager's copy.
        goodsRemarkMap.putAll(BillingDataManager.getInstance().goodsRemarkMap); // 改单据需要保留备注
        if (orderBillingEnum != null) {
            if (orderBillingEnum == OrderBillingEnum.JIEDAN) {
                isJiedanAndLoadHangOrder = true;
            }
        }

        hasAddLocalDataToHangData = false;
        ArrayList<SkuCheckModel> localSkus = new ArrayList<>();
        // Current lines are saved only when merging is wanted, since clear() drops them.
        if (isFromChooseDrpAndHangData) {
            localSkus.addAll(BillingDataManager.getInstance().allSkuArray);
        }
        try {
            OrderDetailModel currentDrOrderDetailModel = BillingDataManager.getInstance().getOrderDetailModel();
            boolean isUpdateOrder = false;
            // A current order with a hangId means an already loaded hang order is being replaced;
            // its lines are then not merged.
            if (currentDrOrderDetailModel != null) {
                if (!StringUtil.isEmpty(currentDrOrderDetailModel.hangId)) {
                    isUpdateOrder = true;
                }
            }

            // clear() also resets orderBillingEnum, so the JIEDAN check above must run before this
            // call.
            clear();// 清空
            // A hang order with a warehouse selects it; changeWarehouse is called with false
            // because the lines are reloaded below anyway.
            if (!StringUtil.isEmpty(orderDetailModel.wmsCoId)) {
                WareHouseEntity wareHouseEntity = new WareHouseEntity();
                wareHouseEntity.wmsCoId = orderDetailModel.wmsCoId;
                wareHouseEntity.wmsCoName = orderDetailModel.wmsCoName;
                WarehouseManager.updateSelectWareHouse(wareHouseEntity);
                changeWarehouse(wareHouseEntity, false);
            }
            // The loaded items are rebuilt as a DrpSkusModel JSON string, the form that
            // parseHangOrder takes.
            DrpSkusModel drpSku = new DrpSkusModel();
            drpSku.skus = new ArrayList<>();
            drpSku.cusId = orderDetailModel.cusId;
            drpSku.cusName = orderDetailModel.cusName;
            drpSku.remark = orderDetailModel.remark;
            drpSku.orderId = orderDetailModel.oId;

            // 组装sameSkuPriceMap
            if (!dataManager.isSkusSortMode()) {
                for (OrderDetailModel.OrderSkuItem item : orderDetailModel.items) {
                    putSkuPriceToSameSkuPriceMap(item);
                }
            }
            for (OrderDetailModel.OrderSkuItem orderItem : orderDetailModel.items) {
                // Each item is copied to a SkuCheckModel by a JSON round trip, which copies the
                // fields whose JSON names match.
                SkuCheckModel skuCheckModel = JSONObject.parseObject(JSON.toJSONString(orderItem), SkuCheckModel.class);
                skuCheckModel.checkedQty = orderItem.qty;
                skuCheckModel.packQty = orderItem.perCarton;
                // 同一sku取缓存中的最高价格
                String id = orderItem.skuId;
                // Return items, with negative qty, use the "##skuId##" key so their prices never
                // mix with sale prices.
                if (orderItem.qty < 0) {
                    // 退货商品和正常的区分
                    id = "##" + orderItem.skuId + "##";
                }
                // A changed price wins; otherwise a fixed-price rule is dropped and the fixed
                // price used, with the rule fields blanked on the line.
                if (StringUtil.toFloat(orderItem.checkedPrice) > 0) {
                    // 有改价取改的价格
                    orderItem.price = orderItem.checkedPrice;
                } else if (!TextUtils.isEmpty(orderItem.fixedPriceDesc)) {
                    // 有禁用规则取原价格
                    orderItem.fixedPriceDesc = "";
                    orderItem.price = orderItem.fixedPrice;
                    skuCheckModel.fixedPriceDesc = "";
                    skuCheckModel.fixedPrice = "";
                }
                // getSameSkuMaxPrice returns "" unless the SKU has two or more prices; the item's
                // own price is then used.
                String priceCache = getSameSkuMaxPrice(id);
                if (!dataManager.isSkusSortMode()) {
                    // 有存缓存价格用缓存价格，没有存缓存取原来的
                    if (StringUtil.isEmpty(priceCache)) {
                        priceCache = orderItem.price;
                    }
                    skuCheckModel.price = priceCache;
                } else {
                    skuCheckModel.price = orderItem.price;
                }
                // With a tax rate and a positive item price, the price is made tax-exclusive as
                // price / (1 + rate); for example 113 with rate 0.13 becomes 100.
                if (StringUtil.isNotEmpty(orderDetailModel.taxRate)) {
                    if (StringUtil.toFloat(orderItem.price) > 0) {
                        // 换算为不含税价格
                        skuCheckModel.price = NumberUtils.div(skuCheckModel.price, NumberUtils.add("1", orderDetailModel.taxRate));
                    }
                }
                drpSku.skus.add(skuCheckModel);
            }
            String skus = JSON.toJSONString(drpSku);
            final OrderDetailModel orderDetailModel1 = orderDetailModel;
            BillingDataManager preModel = BillingDataManager.getInstance();
            // The data manager is cleared again before parsing, so only the hang order's lines
            // remain.
            preModel.clear();
            preModel.parseHangOrder(orderDetailModel1.hangId, skus);
            if (StringUtil.isNotEmpty(orderDetailModel1.taxRate)) {
                preModel.setTaxRate(orderDetailModel.taxRate);
            }
            BillingDataManager.getInstance().goodsRemarkMap.putAll(goodsRemarkMap);
            goodsRemarkMap.clear();
            // 修改挂单不加载以前的数据
            if (isFromChooseDrpAndHangData && localSkus.size() > 0 && !isUpdateOrder) {
                BillingDataManager.getInstance().addSkus(localSkus);
                hasAddLocalDataToHangData = true;
            }
            // The reload refreshes prices under JIEDAN_AND_HANGORDER or HANG_ORDER, which
            // onRefreshSkusMsgSuccess uses to choose its updateDrpPrice argument.
            refreshOrder(isJiedanAndLoadHangOrder ? OrderBillingEnum.JIEDAN_AND_HANGORDER : OrderBillingEnum.HANG_ORDER);

            if (isJiedanAndLoadHangOrder) {
                showOrHideCancelUpdateOrderLayout(true);
                isJiedanAndLoadHangOrder = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on every path, so prices from one load never carry into the next.
        sameSkuPriceMap.clear();
    }

    /**
     * Gift items are skipped. Each call appends one price to the SKU's list: the changed price if
     * positive, else the fixed price when a rule applies, else the list price.
     */
    public void putSkuPriceToSameSkuPriceMap(OrderDetailModel.OrderSkuItem item) {
        if (item.isGift) {
            return;
        }
        if (sameSkuPriceMap != null) {
            String skusId = item.skuId;
            if (item.qty < 0) {
                // 退货商品和正常的区分
                skusId = "##" + item.skuId + "##";
            }
            ArrayList<String> list;
            if (sameSkuPriceMap.containsKey(skusId)) {
                list = sameSkuPriceMap.get(skusId);
            } else {
                list = new ArrayList<>();
            }
            if (StringUtil.toFloat(item.checkedPrice) > 0) {
                // 有改价取改后的价格
                list.add(item.checkedPrice);
            } else if (StringUtil.isNotEmpty(item.fixedPriceDesc)) {
                // 有禁用规则取原价格
                list.add((item.fixedPrice));
            } else {
                list.add(item.price);
            }
            sameSkuPriceMap.put(skusId, list);
        }
    }

    public void showOrHideCancelUpdateOrderLayout(boolean isShow) {
        // Hiding only toggles visibility; the texts are set only when showing.
        mCancelUpdateOrderLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) {
            return;
        } else {
            // A warehouse-mode stocktake in ADD mode shows append wording; every other case shows
            // edit wording, or book-order wording when isBookOrder is set.
            if (BillingDataManager.getInstance().orderType == OrderType.STOCKTAKING) {
                if (BillingDataManager.getInstance().stocktakingTypeEnum == StocktakingTypeEnum.WAREHOUSE) {
                    if (BillingDataManager.getInstance().stocktakingAddTypeEnum == StocktakingAddTypeEnum.ADD) {
                        mTvCancelUpdateOrder.setText("正在追加中...");
                        mCancelUpdateOrderBtn.setText("取消追加");
                        return;
                    }
                }
            }
        }
        mTvCancelUpdateOrder.setText(dataManager.isBookOrder ? "正在按订货单开单中..." : "正在修改中...");
        mCancelUpdateOrderBtn.setText(dataManager.isBookOrder ? "取消开单" : "取消修改");
    }

    /**
     * Sorts the SKU's price list from highest to lowest by float value and returns the first. For
     * ["12.5","15","9"] it returns "15"; a list with one price, or no list, gives "".
     */
    private String getSameSkuMaxPrice(String skuId) {
        if (sameSkuPriceMap != null && sameSkuPriceMap.containsKey(skuId)) {
            ArrayList<String> list = sameSkuPriceMap.get(skuId);
            if (list != null && list.size() > 1) {
                // The comparator never returns 0, so equal prices keep no defined order; any of
                // them is returned, and they are equal anyway.
                Collections.sort(list, (o1, o2) -> StringUtil.toFloat(o1) - StringUtil.toFloat(o2) > 0 ? -1 : 1);
                Timber.d("^^^^" + list);
                return list.get(0);
            }
        }
        return "";
    }

    /**
     * 根据hangId获取挂单数据
     *
     * @param hangId
     */
    public void getSaveDataByKey(String hangId) {
        // The loaded hang order goes through DeleteForbidSkusHelper, and whatever model its
        // callback passes back is loaded with merging turned on.
        showProgress();
        HangOrderApi.loadHangOrder(hangId, new OkHttpCallback<OrderDetailModel>() {
            @Override
            public void onResponse(int code, OrderDetailModel data, int cacheState) {
                new DeleteForbidSkusHelper((BaseActivity) getActivity(), DeleteForbidSkusTypeEnum.HANG_ORDER, data, (jsonObject, message) -> {
                    loadHangData((OrderDetailModel) jsonObject, true);
                });

            }

            @Override
            public void onError(int code, String errorMessage, int cache, OkHttpRequest request) {
                super.onError(code, errorMessage, cache, request);
                // The error is shown before progress is dismissed; both run on failure.
                DialogJst.showError(getActivity(), errorMessage);
                dismissProgress();
            }
        });
    }

    /**
     * 按当前商品的款号重新加载商品数据
     *
     * @param billingEnumKey
     */
    public void refreshOrder(OrderBillingEnum billingEnumKey) {
        // Stores the mode, then joins the distinct style numbers of every goods entry, with the
        // gift marker stripped, into a comma list. Goods "A1", "A1#赠品#" and "B2" give "A1,B2".
        orderBillingEnum = billingEnumKey;
        StringBuilder iids = new StringBuilder();

        List<String> dataList = new ArrayList<>();
        for (GoodsModel gBean : BillingDataManager.getInstance().goodsArray) {
            String iId = gBean.iId;
            iId = iId.replace("#赠品#", "");
            if (!dataList.contains(iId)) {
                dataList.add(iId);
                iids.append(iId).append(",");
            }
        }
        String originString = iids.toString();
        // Only one trailing comma is removed, since each id is appended with exactly one.
        if (originString.endsWith(",")) {
            iids = new StringBuilder(originString.substring(0, originString.length() - 1));
        }
        getSkus(iids.toString());
    }

    /**
     * 获取款号数据
     *
     * @param iids
     */
    private void getSkus(String iids) {
        // A sale bill without a customer is not loaded, unless the mode is CHOOSE_SKUS, which is
        // consumed here so it affects only this one load.
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (BillingDataManager.getInstance().getDrpModel() == null && orderBillingEnum != OrderBillingEnum.CHOOSE_SKUS) {
                return;
            }
        }
        if (orderBillingEnum == OrderBillingEnum.CHOOSE_SKUS) {
            orderBillingEnum = null;
        }
        // Without a customer, id "0" is sent.
        String drpId = "0";
        if (BillingDataManager.getInstance().getDrpModel() != null) {
            drpId = BillingDataManager.getInstance().getDrpModel().value;
        }

        // The company id comes from the selected warehouse for allocation warehouse types, or when
        // warehouse switching is on. The warehouse id is sent only for allocation warehouse types.
        String coId = "";
        if (OrderType.isDiaoBaoWarehouse()) {
            if (WarehouseManager.getSelectWareHouseEntity() != null) {
                coId = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
            }
        } else if (WarehouseManager.getIsWareHouseSwitchOpen() && WarehouseManager.getSelectWareHouseEntity() != null) {
            coId = WarehouseManager.getSelectWareHouseEntity().wmsCoId;
        }

        String whId = "";
        if (OrderType.isDiaoBaoWarehouse()
                && WarehouseManager.getSelectWareHouseEntity() != null) {
            whId = WarehouseManager.getSelectWareHouseEntity().whId;
        }
        // With no style numbers nothing is fetched and the list is only redrawn.
        if (TextUtils.isEmpty(iids)) {
            mBillingContentView.notifyData();
            return;
        }
        // Progress is posted to the top view's queue, so it shows on the main thread.
        mBillingTopView.post(this::showProgress);
        ItemApi.searchItemSkus(StringUtil.stringToList(iids, ","), drpId, coId, whId, new OkHttpCallback<ArrayList<SkuModel>>() {
            @Override
            public void onResponse(int code, ArrayList<SkuModel> data, int cacheState) {
                // Building the form runs on the io thread; the bill's lines and the views are
                // updated back on the main thread.
                Single.fromCallable(() -> getFormJson(data)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(formJson -> mDataHelper.formGoods(formJson))
                        .subscribe(aBoolean -> {
                            dismissProgress();
                            afterGetSkus();
                        }, err -> {
                            dismissProgress();
                            Timber.tag("BillingPageFragment").e(err, "getFormJson异常");
                        });
            }

            @Override
            public void onError(int code, String errorMessage, int cacheState, OkHttpRequest request) {
                super.onError(code, errorMessage, cacheState, request);
                dismissProgress();
                // An error starting with "款号" and containing "商品信息不存在" is treated as an empty
                // result, so the rest of the load continues. Any other error clears the bill.
                if (errorMessage.startsWith("款号") && errorMessage.contains("商品信息不存在")) {
                    JSONObject formJson = new JSONObject();
                    mDataHelper.formGoods(formJson);
                    dismissProgress();
                    afterGetSkus();
                } else {
                    JhtDialog.showError(getActivity(), errorMessage);
                    clear();
                }
            }
        });

    }

    /**
     * @param datas formJson
     * @return datas formJson去本地请求所需的数据格式
     */
    public JSONObject getFormJson(ArrayList<SkuModel> datas) {
        // Groups SKUs by style number into one object each with "sizeList", "colorList" and
        // "skus". Sizes start from the SKU's own sizeList, and each SKU's color and size are added
        // if not already present. Each SKU is also handed to setSkuColorAndSize on the data
        // manager.
        JSONObject objects = new JSONObject();
        ArrayList<String> colorList;
        ArrayList<String> sizeList;
        JSONArray skus;
        for (SkuModel bean : datas) {
            BillingDataManager.getInstance().setSkuColorAndSize(bean);
            String iId = bean.iId;
            if (!objects.containsKey(iId)) {
                JSONObject allSkus = new JSONObject();
                sizeList = new ArrayList<>();
                if (bean.sizeList != null && !bean.sizeList.isEmpty()) {
                    sizeList.addAll(bean.sizeList);
                }
                colorList = new ArrayList<>();
                skus = new JSONArray();
                objects.put(iId, allSkus);
                allSkus.put("sizeList", sizeList);
                allSkus.put("colorList", colorList);
                allSkus.put("skus", skus);
            } else {
                // A later SKU of the same style reads its group's lists back out of the object by
                // key.
                JSONObject allSkus = objects.getJSONObject(iId);
                colorList = allSkus.getObject("colorList", ArrayList.class);
                sizeList = allSkus.getObject("sizeList", ArrayList.class);
                skus = allSkus.getJSONArray("skus");
            }
            if (!colorList.contains(bean.color)) {
                colorList.add(bean.color);
            }
            if (!sizeList.contains(bean.size)) {
                sizeList.add(bean.size);
            }
            // Each SKU is stored as a JSON string, not as a nested object.
            skus.add(JSON.toJSONString(bean));
        }
        return objects;
    }

    // 挂单或订货单调用
    private void afterGetSkus() {
        // Nothing runs once the fragment is detached, since the tips below need an activity.
        if (getActivity() == null) {
            return;
        }
        if (BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
            if (BillingDataManager.getInstance().getDrpModel() != null) {
                mBillingTopView.setDrpTextTag(BillingDataManager.getInstance().getDrpModel().text, BillingDataManager.getInstance().getDrpModel().value);
            }
        }

        if (!BillingDataManager.getInstance().hasOrder()) {
            if (orderBillingEnum != OrderBillingEnum.HANG_ORDER && BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER) {
                selectedDrpModel = BillingDataManager.getInstance().getDrpModel();
                WarehouseManager.getCopyWarehouseEntity();
                WarehouseManager.getIsWareHouseSwitchOpen();
            }
        }
        // Sale bills with a customer reprice for that customer; an order being edited or any poId
        // reprices with an empty id; otherwise the list is only redrawn.
        if (BillingDataManager.getInstance().getDrpModel() != null && dataManager.orderType == OrderType.SALE_ORDER) {
            refreshSkusMsg(BillingDataManager.getInstance().getDrpModel().value, WarehouseManager.getSelectWareHouseEntity());
        } else if (dataManager.hasOrder() || StringUtil.isNotEmpty(dataManager.poId)) {
            refreshSkusMsg("", WarehouseManager.getSelectWareHouseEntity());
        } else {
            mBillingContentView.notifyData();
        }

        // Quantity tips for edited sale or purchase orders, when present, are shown after the
        // reload.
        String tipForUpdateOrderQty = UpdateOrderUtil.getUpdateOrderQtyTipString();
        if (!StringUtil.isEmpty(tipForUpdateOrderQty)) {
            JhtDialog.showTip(getActivity(), tipForUpdateOrderQty);
        }
        String tipForUpdatePurchaseQty = UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString();
        if (!StringUtil.isEmpty(tipForUpdatePurchaseQty)) {
            JhtDialog.showTip(getActivity(), tipForUpdatePurchaseQty);
        }
    }

    /**
     * 刷新款号数据
     */
    public void refreshSkusMsg(String drpId, WareHouseEntity entity) {
        // With no SKU ids left, the lines are treated as deleted or changed: an error shows and
        // the bill is cleared.
        if (StringUtil.isEmpty(BillingDataManager.getInstance().getSkuIds())) {
            JhtDialog.showError(getActivity(), "请检查商品是否被删除或修改");
            clear();
            return;
        }

        // The warehouse id is sent only for REQUISITION, unlike getSkus, which uses the
        // allocation-warehouse check.
        String coId = "";
        if (entity != null && !TextUtil.isEmpty(entity.wmsCoId)) {
            coId = entity.wmsCoId;
        }

        String whId = "";
        if (OrderType.REQUISITION == BillingDataManager.getInstance().orderType) {
            if (entity != null && !TextUtil.isEmpty(entity.whId)) {
                whId = entity.whId;
            }
        }

        showProgress();
        // An empty customer id is sent as "0".
        ItemApi.refreshSkus(BillingDataManager.getInstance().getSkuIdArray(),
                StringUtil.isEmpty(drpId) ? "0" : drpId,
                coId,
                whId,
                new OkHttpCallback<ArrayList<SkuModel>>() {
                    @Override
                    public void onResponse(int code, ArrayList<SkuModel> data, int cacheState) {
                        onRefreshSkusMsgSuccess(data);
                    }

                    @Override
                    public void onError(int code, String errorMessage, int cacheState, OkHttpRequest request) {
                        super.onError(code, errorMessage, cacheState, request);
                        dismissProgress();
                        JhtDialog.showError(getActivity(), errorMessage);
                    }
                });
    }

    /**
     * @param data 刷新款号数据成功后处理
     */
    public void onRefreshSkusMsgSuccess(ArrayList<SkuModel> data) {
        // A pending customer is committed first and then cleared, so it is applied only once per
        // refresh.
        dismissProgress();
        String tip = "";
        if (selectedDrpModel != null) {
            BillingDataManager.getInstance().setDrpModel(selectedDrpModel);
            mBillingTopView.setDrpTextTag(selectedDrpModel.text, selectedDrpModel.value);
            selectedDrpModel = null;
            // This reads as ((sale or book) and an order is loaded) or COPY or COPY_BOOK_ORDER.
            // Those cases call updateDrpPrice with false; other pending-customer cases pass true.
            // COPY is consumed here.
            if ((BillingDataManager.getInstance().orderType == OrderType.SALE_ORDER
                    || BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER)
                    && BillingDataManager.getInstance().hasOrder()
                    || orderBillingEnum == OrderBillingEnum.COPY
                    || orderBillingEnum == OrderBillingEnum.COPY_BOOK_ORDER) {
                if (orderBillingEnum == OrderBillingEnum.COPY) {
                    orderBillingEnum = null;
                }
                tip = mDataHelper.updateDrpPrice(data, false);
            } else {
                tip = mDataHelper.updateDrpPrice(data, true);
            }
        } else if (orderBillingEnum == OrderBillingEnum.HANG_ORDER && hasAddLocalDataToHangData) {
            tip = mDataHelper.updateDrpPrice(data, true);
        } else {
            tip = mDataHelper.updateDrpPrice(data, false);
        }
        if (!StringUtil.isEmpty(tip)) {
            JhtDialog.showTip(getActivity(), tip);
        }
        mBillingContentView.notifyData();
        //如果订单的标签含有唯一码
        if (dataManager.hasOrder() && dataManager.getOrderDetailModel() != null &&
                dataManager.getOrderDetailModel().labels != null &&
                dataManager.getOrderDetailModel().labels.contains("唯一码")) {
            dataManager.uniqueCodeArray.add("-1");
        }
        // In JIEDAN mode the customer's hang orders are checked after each refresh, and the load
        // prompt is offered when any exist.
        if (orderBillingEnum == OrderBillingEnum.JIEDAN && BillingDataManager.getInstance().getDrpModel() != null) {
            showProgress();
            HangOrderApi.getHangOrders(null, BillingDataManager.getInstance().getDrpModel().value, new SuccessFailureCallBack<ResponseModel<List<HangListItemModel>>>() {
                @Override
                public void onSuccess(ResponseModel<List<HangListItemModel>> data) {
                    dismissProgress();
                    PageModel pageModel = data.getPage();
                    if (pageModel != null && pageModel.getCount() > 0) {
                        showConfirmLoadHangDialog(BillingDataManager.getInstance().getDrpModel(), data.getData());
                    }
                }

                @Override
                public void onFailure(String msg) {
                    dismissProgress();
                    BillingPageFragment.this.showToast(msg);
                }
            });
        }
    }

    /**
     * 打印sku条码
     */
    private void printSkus() {
        // Builds {"skus":[{"sku_id", "copies"}]}, one label per unit of each line's checked
        // quantity, for example checked quantity "3" gives copies 3, and sends it to the tag
        // printer.
        ArrayList<SkuCheckModel> allSkuData = BillingDataManager.getInstance().allSkuArray;
        if (allSkuData == null || allSkuData.isEmpty()) {
            showToast("请先选择商品");
            return;
        }
        JSONArray array = new JSONArray();
        if (allSkuData != null) {
            for (SkuCheckModel bean : allSkuData) {
                JSONObject skuObject = new JSONObject();
                skuObject.put("sku_id", bean.skuId);
                skuObject.put("copies", StringEKt.parseInt(bean.getCheckQtyStr()));
                array.add(skuObject);
            }
        }
        JSONObject data = new JSONObject();
        data.put("skus", array);
        new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.TAGS).print((data));
        UMengEvent.addPrintTagsEvent(getActivity(), "开单打印条码");
    }

    @Override
    public void doCommon() {
        printSkus();
    }

    /**
     * 创建采购单
     */
    private void createBuyOrder() {
        // A buy order needs a supplier and at least one selected line.
        SupplierModel supplierModel = BillingDataManager.getInstance().getSupplierModel();
        if (supplierModel == null) {
            showToast("请先选择供应商");
            return;
        }
        ArrayList<SkuCheckModel> selectedSkus = BillingDataManager.getInstance().getSelectedSkus();
        if (selectedSkus == null || selectedSkus.isEmpty()) {
            showToast("请先选择商品");
            return;
        }
        showProgress();
        //采购单确认开单
        Maybe.just("")
                .observeOn(Schedulers.computation())
                .map((value) -> {
                    BuyOrderRequestModel requestModel = new BuyOrderRequestModel();
                    requestModel.setSupplierId(supplierModel.supplierId);
                    requestModel.setSupplierName(supplierModel.name);
                    requestModel.setRemark(BillingDataManager.getInstance().remark);
                    requestModel.setNoRepeat(mPurchaseOrderTimeStamp);
                    String purchaseIODate = mBillingTopView.getPurchaseIODate();
                    if (!purchaseIODate.isEmpty()) {
                        requestModel.setPoDate(purchaseIODate);
                    }
                    // 数量取选中数量，价格取成本价
                    for (SkuCheckModel skuCheckModel : selectedSkus) {
                        // Each selected line is changed in place: qty becomes the checked quantity
                        // and price becomes the cost price. The bill's own lines therefore carry
                        // cost prices afterwards.
                        skuCheckModel.qty = skuCheckModel.getCheckQtyStr();
                        skuCheckModel.price = skuCheckModel.costPrice;
                    }
                    requestModel.setItems(selectedSkus);
                    if (WarehouseManager.getSelectWareHouseEntity() != null) {
                        requestModel.setWmsCoId(WarehouseManager.getSelectWareHouseEntity().wmsCoId);
                    }
                    return requestModel;
                })
                .flatMap(PurchaseOrderApi::savePurchase)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(saveResponseModel -> {
                    dismissProgress();
                    showToast("创建采购单成功");
                    // The success screen gets the new PO id and the full response before clear()
                    // empties the bill.
                    CommonSuccessActivity.startActivity(getContext(), "采购单", saveResponseModel.getPoId(), saveResponseModel);
                    clear();
                }, err -> {
                    dismissProgress();
                    showToast(err.getMessage());

                    if (mBillingTopView != null) {
                        // After a failure the no-repeat key is replaced after 500 ms, so the next
                        // attempt is sent as a new request.
                        mBillingTopView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                            }
                        }, 500);
                    }


                });
    }

    /**
     * 创建盘点单
     *
     * @param datas
     */
    private void doCreatePanDian(ArrayList<SkuCheckModel> datas) {
        // Builds the stocktake request off the main thread. It throws ServerException -99999 when
        // no warehouse is selected, or when a line has an empty skuId; the error then lists those
        // lines' style numbers joined by commas.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        showProgress();
        Maybe.just("")
                .observeOn(Schedulers.computation())
                .map(s -> {
                    WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
                    if (wareHouseEntity == null) {
                        throw new ServerException(-99999, "获取选中仓位失败，请重试");
                    }
                    PanDianRequestModel requestModel = new PanDianRequestModel();
                    BillingDataManager instance = BillingDataManager.getInstance();
                    // 仓位盘点模式下带上追加盘点动作
                    if (instance.stocktakingTypeEnum == StocktakingTypeEnum.WAREHOUSE) {
                        requestModel.setAction(instance.stocktakingAddTypeEnum.getDes());
                    }
                    // 已有盘点单时带上单号
                    if (instance.orderType == OrderType.STOCKTAKING && instance.hasAllocateOrderIOID()) {
                        requestModel.setIoId(instance.getAllocateOrderIOID());
                    }
                    requestModel.setRemark(instance.remark);
                    requestModel.setWmsCoId(wareHouseEntity.wmsCoId);
                    ArrayList<PanDianItemRequestModel> items = new ArrayList<>();
                    Set<String> jumpSkus = new HashSet<>();
                    for (SkuCheckModel skuCheckModel : datas) {
                        if (skuCheckModel.skuId.isEmpty()) {
                            jumpSkus.add(skuCheckModel.iId);
                        }
                        PanDianItemRequestModel itemRequestModel = PanDianItemRequestModel.convertModel(skuCheckModel);
                        // Every item carries the stocktake id as well, even when the request
                        // itself has none.
                        itemRequestModel.setIoId(instance.getAllocateOrderIOID());
                        items.add(itemRequestModel);
                    }
                    if (!jumpSkus.isEmpty()) {
                        String errorMsg = "当前款有问题请修改后再提交，问题款：" + String.join(",", jumpSkus);
                        throw new ServerException(-99999, errorMsg);
                    }
                    requestModel.setItems(items);
                    return requestModel;
                })
                .flatMap(InOutApi::saveStockInout)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe((saveStockInoutModel) -> {
                    // The action is copied onto the response so the success screen can show it.
                    saveStockInoutModel.action = BillingDataManager.getInstance().stocktakingAddTypeEnum.getDes();
                    dismissProgress();
                    if (orderBillingEnum == OrderBillingEnum.UPDATE) {
                        showToast("修改盘点成功");
                    } else {
                        showToast("创建盘点成功");
                    }

                    CommonSuccessActivity.startActivity(getContext(), "盘点", saveStockInoutModel.ioId, saveStockInoutModel);

                    clear();

                }, err -> {
                    dismissProgress();
                    showToast(err.getMessage());
                });
    }

    /**
     * 跳转到支付结算
     */
    private void doPayActivity(OrderModel orderModel) {
        // The checkout calculation runs through PayRequestHelper. Server and response errors show
        // in a dialog, and any other error as a toast.
        if (orderModel == null)
            return;
        showProgress();
        PayRequestHelper.getBillPageCalCheckoutOrder(orderModel, mBillingTopView)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(orderModelOrderEntityPair -> {
                    dismissProgress();
                    showHandleTipMsg(orderModelOrderEntityPair);
                }, throwable -> {
                    dismissProgress();
                    if (throwable instanceof ServerException || throwable instanceof ResponseException) {
                        DFIosStyleHint.showIKnow(getChildFragmentManager(), throwable.getMessage());
                    } else {
                        showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Any message with modalOperateType 1 blocks checkout: only that message is shown and the flow
     * stops. Otherwise every message is stepped through, and with none the return-quantity check
     * follows.
     */
    private void showHandleTipMsg(Pair<OrderModel, OrderEntity> orderModelOrderEntityPair) {
        OrderEntity orderEntity = orderModelOrderEntityPair.getSecond();
        ArrayList<OrderEntity.BusinessMsg> list = orderEntity.busMsgs;
        if (list == null || list.isEmpty()) {
            showDFReturnExceedsStandard(orderModelOrderEntityPair);
            return;
        }
        for (OrderEntity.BusinessMsg msgBean : list) {
            if (msgBean.modalOperateType == 1) {
                DFIosStyleHint.showIKnow(getChildFragmentManager(), msgBean.msg);
                return;
            }
        }
        handleTipMsg(list, orderModelOrderEntityPair);
    }

    /**
     * Takes messages one at a time from the front of the list, which is changed in place. Type "0"
     * shows the billing-period reminder, and any other type shows a confirm dialog. Each one
     * continues to the next only when the user goes on, and the empty list leads to the return
     * check.
     */
    private void handleTipMsg(ArrayList<OrderEntity.BusinessMsg> list, Pair<OrderModel, OrderEntity> orderModelOrderEntityPair) {
        OrderEntity orderEntity = orderModelOrderEntityPair.getSecond();
        if (list == null || list.isEmpty()) {
            showDFReturnExceedsStandard(orderModelOrderEntityPair);
            return;
        }
        OrderEntity.BusinessMsg msgBean = list.remove(0);
        if ("0".equals(msgBean.type)) {
            DFBillingPeriodReminder.showNow(getChildFragmentManager(), orderEntity.cusId, msgBean.msg, () -> {
                handleTipMsg(list, orderModelOrderEntityPair);
                return null;
            });
        } else {
            new JhtDialog(getActivity())
                    .setType(JhtDialog.TYPE.CONFIRM)
                    .setContent(msgBean.msg)
                    .setSureText("继续开单")
                    .setOnSureClickListener(
                            view -> {
                                handleTipMsg(list, orderModelOrderEntityPair);
                            })
                    .show();
        }
    }

    private void showDFReturnExceedsStandard(Pair<OrderModel, OrderEntity> orderModelOrderEntityPair) {
        OrderEntity orderEntity = orderModelOrderEntityPair.getSecond();
        // A confirm-required response with messages shows the over-return dialog; otherwise
        // payment opens directly.
        if (orderEntity.needConfirm && orderEntity.msgs != null && !orderEntity.msgs.isEmpty()) {
            ReturnGoodsOverQtyDialog returnGoodsOverQtyDialog = new ReturnGoodsOverQtyDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("models", orderEntity.msgs);
            bundle.putSerializable("hideContinueReturnGoods", orderEntity.hideContinueReturnGoods);
            returnGoodsOverQtyDialog.setArguments(bundle);
            returnGoodsOverQtyDialog.showNow(getParentFragmentManager(), "");
            returnGoodsOverQtyDialog.setOnCommitListener((value, action) -> {
                if (Objects.equals(action, "去修改")) {
                    //退货超出标准数量
                    if (!BillingDataManager.getInstance().isSkusSortMode()) {
                        for (SkuCheckModel skuCheckModel : BillingDataManager.getInstance().allSkuArray) {
                            //退货商品
                            if (skuCheckModel.billType == BillType.RETURN) {
                                for (SkuCheckModel fixSkuCheckModel : orderEntity.msgs) {
                                    if (skuCheckModel.skuId.equals(fixSkuCheckModel.skuId)) {
                                        skuCheckModel.canReturnQty = fixSkuCheckModel.canReturnQty;
                                        fixSkuCheckModel.checkedQty = Math.abs(skuCheckModel.checkedQty);
                                        fixSkuCheckModel.pic = skuCheckModel.pic;
                                        fixSkuCheckModel.name = skuCheckModel.name;
                                    }
                                }
                            }
                        }
                        showFixOverReturnQtyDialog(orderEntity.msgs);
                    }
                } else if (Objects.equals(action, "继续退货")) {
                    // "继续退货" sets forceConfirm on the entity before payment opens.
                    orderEntity.forceConfirm = true;
                    gotoPayActivity(orderModelOrderEntityPair);
                }
            });
        } else {
            gotoPayActivity(orderModelOrderEntityPair);
        }
    }

    /**
     * 更新退数量
     *
     * @param msgs
     */
    private void showFixOverReturnQtyDialog(ArrayList<SkuCheckModel> msgs) {
        // The fix dialog gets the messages edited above; its commit listener does nothing here.
        FixReturnGoodsQtyDialog fixReturnGoodsQtyDialog = new FixReturnGoodsQtyDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("models", msgs);
        fixReturnGoodsQtyDialog.setArguments(bundle);
        fixReturnGoodsQtyDialog.showNow(getParentFragmentManager(), "");
        fixReturnGoodsQtyDialog.setOnCommitListener((value, action) -> {

        });
    }

    private void gotoPayActivity(Pair<OrderModel, OrderEntity> orderModelOrderEntityPair) {
        Intent intent = new Intent(getActivity(), NewOrderPayActivity.class);
        // The entry time is sent as a "yyyy-MM-dd HH:mm:ss" string. The order pair is handed over
        // through DataControllerManager instead of the intent, and the bill type is always sent as
        // SALE.
        intent.putExtra("enterPageTime", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
        intent.putExtra("billType", BillType.SALE);
        // The pay screen is started through the host BaseActivity, so the fragment must be in one.
        DataControllerManager.getInstance().setPassData(orderModelOrderEntityPair);
        ((BaseActivity) getActivity()).startActivityForResultAni(intent, REQUEST_PAY);
    }

    // -----------进货单-----------//

    /**
     * 进货单保存
     */
    private void beforeDoPurchaseOrderStepFirst() {
        // Every selected line must have a cost price above 0. A null line or a cost of 0 or less
        // asks whether to continue, and an empty selection only toasts.
        final ArrayList<SkuCheckModel> skusArray = BillingDataManager.getInstance().getSelectedSkus();
        if (skusArray != null && skusArray.size() > 0) {
            Observable.fromIterable(skusArray)


                    .all((skuCheckModel) -> {
                        boolean isEffective = true;
                        if (skuCheckModel == null) {
                            isEffective = false;
                        } else {
                            if (StringUtil.toDouble(skuCheckModel.costPrice) <= 0) {
                                isEffective = false;
                            }
                        }
                        return isEffective;
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                    .subscribe((isOK) -> {
                        if (isOK) {
                            beforeDoPurchaseStepSecond(skusArray);
                        } else {
                            JhtDialog.showConfirm(
                                    mFragmentActivity,
                                    "存在价格为0的商品，是否继续开单？",
                                    (view) -> {

                                    },
                                    (view) -> {
                                        beforeDoPurchaseStepSecond(skusArray);
                                    });
                        }
                    });
        } else {
            showToast("请选择商品");
        }
    }

    /**
     * Lines whose cost differs from the original are offered in the price rule dialog. The first
     * button saves cost history and the second does not; with no such lines the save goes ahead
     * without saving history.
     */
    private void beforeDoPurchaseStepSecond(final ArrayList<SkuCheckModel> skuModels) {
        final ArrayList<SkuCheckModel> skus = this.getCostPriceUpdatedSkuArray(skuModels);
        if (skus.size() > 0) {
            mPriceRuleSelector = new PriceRuleSelector(this.getActivity(), skus, true);
            mPriceRuleSelector.showDialog();
            mPriceRuleSelector.setOnRuleClickListener(new PriceRuleSelector.OnRuleClickListener() {
                @Override
                public void leftClick() {
                    doPurchaseOrder(skuModels, true);
                }

                @Override
                public void rightClick() {
                    doPurchaseOrder(skuModels, false);
                }
            });
        } else {
            doPurchaseOrder(skuModels, false);
        }
    }

    /**
     * 保存进货单
     *
     * @param skus
     */
    private void doPurchaseOrder(final ArrayList<SkuCheckModel> skus, boolean isSaveHis) {
        // Without a supplier the save silently stops, and progress is not shown.
        if (BillingDataManager.getInstance().getSupplierModel() == null) {
            return;
        }
        showProgress();
        final PurchaseOrderSaveInOutRequestModel purchaseRequestModel = new PurchaseOrderSaveInOutRequestModel();
        purchaseRequestModel.setSellerId(BillingDataManager.getInstance().getSupplierModel().supplierId);
        purchaseRequestModel.setSeller(BillingDataManager.getInstance().getSupplierModel().name);
        purchaseRequestModel.setRemark(BillingDataManager.getInstance().remark);
        // The same timestamp serves as both the no-repeat key and the soId.
        purchaseRequestModel.setNoRepeat(mPurchaseOrderTimeStamp);
        purchaseRequestModel.setSoId(mPurchaseOrderTimeStamp);
        purchaseRequestModel.setPoId(dataManager.poId);
        String purchaseIODate = mBillingTopView.getPurchaseIODate();
        if (!purchaseIODate.isEmpty()) {
            purchaseRequestModel.setIoDate(purchaseIODate);
        }
        purchaseRequestModel.setItems(skus);
        if (WarehouseManager.getSelectWareHouseEntity() != null) {
            purchaseRequestModel.setWmsCoId(WarehouseManager.getSelectWareHouseEntity().wmsCoId);
            purchaseRequestModel.setWhId(WarehouseManager.getSelectWareHouseEntity().whId);
        }
        purchaseRequestModel.setSaveHisCostPrice(isSaveHis);
        String totalInAmount = "0";
        String totalInQty = "0";
        String totalOutAmount = "0";
        String totalOutQty = "0";
        boolean hasInSku = false;
        // Each item's qty is set to the checked quantity and its value to cost × |qty|. Positive
        // quantities add to the in totals, all others to the out totals. Cost 10 qty 3 with cost 5
        // qty -2 gives in 30 for 3 and out 10 for 2.
        for (int i = 0; i < skus.size(); i++) {
            purchaseRequestModel.getItems().get(i).qty = skus.get(i).getCheckQtyStr();

            String itemValue = CurrencyUtil.multiplyBigDecimal(skus.get(i).costPrice, skus.get(i).getCheckQtyStr().replace("-", ""));
            if (NumberUtils.compareTo(skus.get(i).getCheckQtyStr(), "0") > 0) {
                hasInSku = true;
                // 总进货数量
                totalInQty = NumberUtils.add(totalInQty, purchaseRequestModel.getItems().get(i).qty.replace("-", ""));
                // 总进货金额
                totalInAmount = CurrencyUtil.addBigDecimal(totalInAmount, itemValue);
            } else {
                totalOutQty = NumberUtils.add(totalOutQty, purchaseRequestModel.getItems().get(i).qty.replace("-", ""));
                totalOutAmount = CurrencyUtil.addBigDecimal(totalOutAmount, itemValue);
            }
            if (NumberUtils.compareTo(skus.get(i).getCheckQtyStr(), "0") > 0) {
                hasInSku = true;
            }
        }
        // A purchase-in opened from an existing record carries its ioId, and the type follows
        // whether any positive line exists.
        if (BillingDataManager.getInstance().getRukuOrderDetailModel() != null) {
            purchaseRequestModel.setIoId(BillingDataManager.getInstance().getRukuOrderDetailModel().getIoId());
            purchaseRequestModel.setType(hasInSku ? "采购进仓" : "采购退货");
        }

        final String user = purchaseRequestModel.getSeller();
        // A new bill takes its status from the "create_purchase_order_type" setting, default
        // "Confirmed"; "WaitConfirm" also forbids automatic status change. An edited WaitConfirm
        // order keeps that status.
        if (!dataManager.hasOrder()) {
            String type = JustSP.getInstance().getJustSetting("create_purchase_order_type", "Confirmed");
            purchaseRequestModel.setStatus(type);
            if (type.equalsIgnoreCase("WaitConfirm")) {
                purchaseRequestModel.setForbidAutoChangeStatus(true);
            }
        } else {
            if (dataManager.isUpdateWaitConfirmPurchaseOrder()) {
                purchaseRequestModel.setStatus("WaitConfirm");
                purchaseRequestModel.setForbidAutoChangeStatus(true);
            }
        }


        // Totals are copied into final variables for use in the callback.
        String finalTotalInAmount = totalInAmount;
        String finalTotalInQty = totalInQty;
        String finalTotalOutAmount = totalOutAmount;
        String finalTotalOutQty = totalOutQty;
        boolean finalHasInSku = hasInSku;
        PurchaseOrderApi.saveInOut(purchaseRequestModel, new OkHttpCallback<List<PurchaseOrderSaveInOutResponseModel>>() {
            @Override
            public void onResponse(int code, List<PurchaseOrderSaveInOutResponseModel> data, int cacheState) {
                mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                dismissProgress();
                // A single result with messages and an empty or "0" ioId means stock went over. A
                // dialog lists the messages and its commit resubmits from the first step.
                if (data.size() == 1) {
                    if (data.get(0).getMsgs() != null && (StringUtil.isEmpty(data.get(0).getIoId()) || "0".equals(data.get(0).getIoId()))) {
                        PurchaseOrderStockOverDialog dialog = new PurchaseOrderStockOverDialog(getContext());
                        dialog.show();
                        dialog.setOnCommitListener(value -> {
                            mBillingContentView.notifyData();
                            beforeDoPurchaseOrderStepFirst();
                        });
                        dialog.bindData(data.get(0).getMsgs());
                        return;
                    }
                }
                PricePwdCheckHelper.getInstance().clear();
                Intent intent = new Intent(getActivity(), PurchaseOrderSuccessActivity.class);
                intent.putExtra("user", user);
                if (!data.isEmpty()) {
                    // 取到IoId
                    intent.putExtra("id", data.get(0).getIoId());
                    // Each result gets the in totals when its type contains "进仓" and the out
                    // totals otherwise.
                    for (PurchaseOrderSaveInOutResponseModel model : data) {
                        if (model.getType().contains("进仓")) {
                            model.setAmount(finalTotalInAmount);
                            model.setQty(finalTotalInQty);
                        } else {
                            model.setAmount(finalTotalOutAmount);
                            model.setQty(finalTotalOutQty);
                        }
                    }
                }
                intent.putExtra("purchaseModels", (ArrayList) data);
                intent.putExtra("remark", BillingDataManager.getInstance().remark);
                showToast("操作成功");
                // The success screen shows in totals and the in print type when any line was
                // positive, and out totals otherwise.
                if (finalHasInSku) {
                    // 总进货金额
                    intent.putExtra("totalAmount", finalTotalInAmount);
                    intent.putExtra("totalQty", finalTotalInQty + "");// 总进货数量
                    intent.putExtra("printTypeEnum", PrintTypeEnum.PURCHASE_IN);
                    startActivity(intent);
                } else {
                    intent.putExtra("totalAmount", finalTotalOutAmount);
                    intent.putExtra("totalQty", finalTotalOutQty + "");
                    intent.putExtra("printTypeEnum", PrintTypeEnum.PURCAASE_OUT);
                    startActivity(intent);
                }
                clear();
            }

            @Override
            public void onError(int code, String errorMessage, int cacheState, OkHttpRequest request) {
                super.onError(code, errorMessage, cacheState, request);
                mPurchaseOrderTimeStamp = DateUtil.timeStamp();
                JhtDialog.showError(getActivity(), errorMessage);
                dismissProgress();

            }
        });
    }

    // -----------价格对话框-----------//
    private PriceRuleSelector mPriceRuleSelector;

    /**
     * Picks lines whose cost price changed from the original, but only for SALE-type lines with a
     * positive quantity when saving cost history is enabled.
     */
    private ArrayList<SkuCheckModel> getCostPriceUpdatedSkuArray(ArrayList<SkuCheckModel> models) {
        ArrayList<SkuCheckModel> array = new ArrayList<>();
        for (SkuCheckModel model : models) {
            if (model.billType == BillType.SALE && NumberUtils.compareTo(model.getCheckQtyStr(), "0") > 0 && UserConfigManager.getIsSaveHisCostPrice()) {
                if (StringUtil.toFloat(model.costPrice) != StringUtil.toFloat(model.costPriceOrigin)) {
                    array.add(model);
                }
            }
        }
        return array;
    }

    // ----------调拨单保存----------//
    /**
     * 判断调拨单数量是否为0，或者调拨数量大于库存少于0
     *
     * @param list
     */
    private void allocateSkuQtyithZero(ArrayList<SkuCheckModel> list, boolean isFirstCall) {
        // The checks run off the main thread and report by throwing ServerException -99999, with
        // the message text telling the error branch what to do. Lines with checked quantity 0 or
        // less block the allocation. Stock overrun is checked only on the first call and only when
        // not turned off before.
        if (list == null || list.isEmpty()) return;
        ArrayList<SkuCheckModel> positiveSkus = new ArrayList<>();
        String[] allocateOrderId = {""};
        showProgress();
        Maybe.just("")
                .observeOn(Schedulers.computation())
                .map(s -> {
                    // Once the user ticks the box in the overrun dialog, this preference skips the
                    // overrun prompt for good.
                    boolean hasCompareStockQty = JustSP.getInstance().getJustSettingBoolean("diaobo_over_stock_tip", false);// 已经选择过不弹窗提醒
                    boolean needShowTensionDialog = false;
                    for (SkuCheckModel model : list) {
                        if (model == null)
                            continue;
                        if (model.checkedQty <= 0)
                            positiveSkus.add(model);
                        if (isFirstCall) {
                            if (!needShowTensionDialog && NumberUtils.compareTo(model.checkedQty + "", model.getStockQty()) > 0)
                                needShowTensionDialog = true;
                        }
                    }
                    if (!positiveSkus.isEmpty())
                        throw new ServerException(-99999, "含有退货负的 不能进行调拨");
                    if (needShowTensionDialog && !hasCompareStockQty) {
                        throw new ServerException(-99999, "调拨数量将超出商品库存，是否继续调拨？");
                    }
                    if (dataManager.orderType == OrderType.REQUISITION && dataManager.hasAllocateOrderIOID()) {
                        // The allocation id is read here so it is still available after clear()
                        // when the detail screen opens.
                        allocateOrderId[0] = dataManager.getAllocateOrderIOID();
                    }
                    return getAllocateRequestModel(list);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(allocateRequestModel -> {
                    // UPDATE mode edits the existing allocation's items; every other mode creates
                    // a new one.
                    return orderBillingEnum == OrderBillingEnum.UPDATE ? TransferApi.updateAllocateOutItems(allocateRequestModel) : TransferApi.createAllocateOut(allocateRequestModel);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(o -> {
                    dismissProgress();
                    boolean isUpdate = orderBillingEnum == OrderBillingEnum.UPDATE;
                    if (isUpdate) {
                        showToast("修改调拨成功");
                    } else {
                        showToast("申请调拨成功");
                    }

                    clear();
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    // After an update the detail of that allocation opens; after a create the
                    // allocation list opens.
                    if (isUpdate) {
                        TransferDetailActivity.startActivityForResult(this, allocateOrderId[0], 2, 2);
                    } else {
                        TransferListActivity.startActivity(activity);
                    }

                }, err -> {
                    dismissProgress();
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    if (err instanceof ServerException) {
                        ServerException exception = (ServerException) err;
                        if (exception.getCode() == -99999 && err.getMessage() != null) {
                            // The blocking lines open the return selector; the overrun message
                            // opens a confirm that retries with isFirstCall false. Any other error
                            // shows in a dialog.
                            if (err.getMessage().contains("不能进行调拨") && !positiveSkus.isEmpty()) {
                                showAllocteBackGoodsDialog("", positiveSkus);
                                return;
                            }
                            if (err.getMessage().contains("是否继续调拨")) {
                                DFIonStyleCheckHint.showNow(ActivityUtils.getCurrentActivity().getSupportFragmentManager(), "调拨数量将超出商品库存，是否继续调拨？", "取消", "确定", new DFIosStyleHint.Callback() {
                                    @Override
                                    public void rightClick() {
                                        allocateSkuQtyithZero(list, false);
                                    }

                                    @Override
                                    public void leftClick() {

                                    }
                                }, isCheck -> {
                                    if (isCheck) {
                                        JustSP.getInstance().addJustSettingBoolean("diaobo_over_stock_tip", true);
                                    }
                                });
                                return;
                            }
                        }
                    }
                    JhtDialog.showError(activity, err.getMessage());
                });
    }

    /**
     * 获取调拨单传递的参数
     *
     * @return
     */
    private CreateAllocateRequestModel getAllocateRequestModel(ArrayList<SkuCheckModel> list) throws ServerException {
        // Throws ServerException -99999 when no out warehouse is selected. The in warehouse comes
        // from the top view and is left unset when none is chosen. The hang key, remark and, for
        // requisitions, the existing allocation id are copied from the data manager.
        CreateAllocateRequestModel allocateRequestModel = new CreateAllocateRequestModel();
        WareHouseEntity wareHouseEntity = WarehouseManager.getSelectWareHouseEntity();
        if (wareHouseEntity == null) {
            throw new ServerException(-99999, "获取选中仓位失败，请重试");
        }
        allocateRequestModel.OutCoId = wareHouseEntity.wmsCoId;
        allocateRequestModel.OutWhId = wareHouseEntity.whId;
        allocateRequestModel.OwnerCoId = UserInfoManager.getUCoId();
        // 调入仓
        if (mBillingTopView.getToWmsModel() != null) {
            allocateRequestModel.InCoId = mBillingTopView.getToWmsModel().wmsCoId;
            allocateRequestModel.InWhId = mBillingTopView.getToWmsModel().whId;
        }
        allocateRequestModel.hangId = dataManager.hangKey;
        allocateRequestModel.Remark = BillingDataManager.getInstance().remark;
        if (dataManager.orderType == OrderType.REQUISITION && dataManager.hasAllocateOrderIOID()) {
            allocateRequestModel.ioId = dataManager.getAllocateOrderIOID();
        }

        List<CreateAllocateRequestModel.CreateAllocateParm> allocateParmsList = allocateRequestModel.items = new ArrayList<>();
        for (SkuCheckModel model : list) {
            // UPDATE mode converts each line with the update variant and other modes with the
            // create variant.
            CreateAllocateRequestModel.CreateAllocateParm createAllocateParm = orderBillingEnum == OrderBillingEnum.UPDATE ? CreateAllocateRequestModel.CreateAllocateParm.convertSkuCheckModelForCreateUpdate(model) : CreateAllocateRequestModel.CreateAllocateParm.convertSkuCheckModel(model);
            allocateParmsList.add(createAllocateParm);
        }
        return allocateRequestModel;
    }

    /**
     * 调拨界面可以选择退货
     */
    private void showAllocteBackGoodsDialog(String wmsId, ArrayList<SkuCheckModel> checkList) {
        // Opens the selector only when there are lines; the single call site passes an empty
        // wmsId.
        if (Lists.notEmpty(checkList)) {
            AllocateDialogSelector selectorDialog = new AllocateDialogSelector(mFragmentActivity, wmsId, checkList);
            selectorDialog.showDialog();
        }
    }
}
