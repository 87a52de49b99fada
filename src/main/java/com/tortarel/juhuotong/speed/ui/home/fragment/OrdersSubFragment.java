/*
 * Shows one page-by-page list of sales orders and lets the user narrow it, act on single orders
 * and run batch jobs on a selection. Every filter control writes into one shared
 * OrderSearchRequestModel, read through getmRequestModel, then resets pagetIndex to 1 and calls
 * getOrderList. getOrderList fetches a page, builds each row's action button ids on the device,
 * and then either replaces the adapter data or appends to it. The adapter's show type picks the
 * mode: in NORMAL a row tap opens detail, and in the batch modes a tap toggles a checkbox and the
 * bottom bar's button commits the selection. A pull-to-refresh does not fetch directly; it sends a
 * local broadcast that onReceiveBroadcast turns into a page-1 reload.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding4.view.RxView;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.dialog.DFModelTopIconBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.model.DFModelIconBeanImpl;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.ActivityUtils;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.constant.DfModelIconBeanImplConstants;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.contract.OrderStatusEnum;
import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelMultipleSelectPop;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AutoPartDeliveryModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.share.ShareUrlModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.netcallback.SuccessFailureCallBack;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.ui.OrderScanActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.widget.shareview.ShareAppletOrderView;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt;
import com.tortarel.juhuotong.speed.ui.VersionDetailManager;
import com.tortarel.juhuotong.speed.ui.customer.CustomerDetailActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.goods.activity.SetSupplierActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.CheckOriginalOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.CustomWxNotifyBindActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ManualDeliveryActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.SentSuccessActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;
import com.tortarel.juhuotong.speed.ui.home.popu.OrderFilterSortPopu;
import com.tortarel.juhuotong.speed.ui.order.activity.OrderSkuBindActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.ChooseExpressCompanyActivity;
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayMoneyActivity;
import com.tortarel.juhuotong.speed.ui.order.model.PushOrderSkuBindControllerManager;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

/**
 * Also serves as the click listener for the filter-bar buttons, the sort button and the
 * purchase-order button; onClick tells them apart by comparing view identity against the stored
 * fields.
 */
public class OrdersSubFragment extends BaseFragment implements View.OnClickListener {
    /**
     * A page returned with fewer rows than this is taken as the last one, and loadMoreEnd stops
     * further paging. For example, 37 rows on any page ends paging, while exactly 50 keeps it
     * open.
     */
    private final int pagetSize = 50;
    /**
     * One-shot flag: when it is true and the fragment becomes visible, setUserVisibleHint loads
     * the current page once and clears it.
     */
    public boolean prepared;
    DatePickerWindow datePickerWindow;
    private RecyclerView mRecycleView;
    private SmartRefreshLayout mRefreshLayout;
    private OrdersAdapter mOrdersAdapter;

    private Button mCancelBtn;
    private Button mShareBtn;
    private Button mPrintBtn;
    private View mBottomLayout;

    /**
     * The shared search criteria. Read it through getmRequestModel, which creates it on demand and
     * recomputes preset date ranges on every call.
     */
    private OrderSearchRequestModel mRequestModel;
    /**
     * The tab used when getmRequestModel has to create a fresh request model.
     */
    private OrderTabEnum mOrderTabEnum = OrderTabEnum.ALL;
    /**
     * Holds the refresh setting until mRefreshLayout exists; initView applies it.
     */
    private boolean mEnableRefresh = true;
    /**
     * Counts of selected rows per warehouse id, kept only in PRINT_MERGE mode. A key is removed
     * when its count drops to 0, so size() is the number of distinct warehouses in the selection.
     * It is cleared on a page-1 reload and on every select-all toggle.
     */
    private final HashMap<String, Integer> mWareHouseNameMap = new HashMap<>();
    /**
     * Page number starting at 1. Every filter change resets it to 1, doLoadMore increments it, and
     * a failed load-more steps it back.
     */
    private int pagetIndex = 1;
    private CheckBox mAllCheckBox;
    private TextView mSelectedQtyText;
    private EditText mScanEdit;
    private View mMoreFilterBtn;
    private TextView mMoreFilterText;
    private View mDateChooseBtn;
    private TextView mDateText;
    private View mOrderTypeChooseBtn;
    private TextView mOrderTypeText;
    private DropMenuPopu mOrderTypePopu;
    private DropMenuPopu mDatePopu;
    private DropMenuPopu mSortPopu;
    private View mSortBtn;
    private View mStatusChooseBtn;
    private TextView mStatusText;
    private View mContentLayout;
    private View mNoInforView;
    /**
     * Records which print flow the printer-settings dialog was opened for, so doCommon knows what
     * to print. Null, or any value other than SALEORDERSUMMARY, means a single order.
     */
    private PrintTypeEnum mSelectPrintType = null;
    /**
     * The order id that doCommon prints when mSelectPrintType is not SALEORDERSUMMARY; it is set
     * by a long press on the single-order print item.
     */
    private String mSelectOId = "";
    /**
     * Status options rebuilt each time the status popup is opened, with counts when the count
     * request succeeds.
     */
    private ArrayList<TopModelSingleSelectPopModel> mSendStatusShowList = new ArrayList<TopModelSingleSelectPopModel>();
    /**
     * The user's chosen status options, kept across popup openings. On first use it is seeded with
     * the first four options, which leaves the cancelled status out.
     */
    private ArrayList<TopModelSingleSelectPopModel> mSendStatusSelectList = new ArrayList<TopModelSingleSelectPopModel>();

    private View mChooseDrpBtn;
    private TextView mDrpText;
    private OrderFilterSortPopu mOrderFilterPopu;
    /**
     * Holds the customer filter (id and label text) saved on entry to the merge-print, merge-share
     * or batch-pay mode; notifyShowType puts it back and clears it when the mode returns to
     * NORMAL.
     */
    private DrpModel mLastDrpModel;    //拼单时，需要清除的筛选条件
    /**
     * Pay-status filter saved on entry to batch-pay mode, which overwrites it. It is restored and
     * nulled in notifyShowType on return to NORMAL.
     */
    private ArrayList<String> mLastPayLabels;
    private View mTopLayout;
    /**
     * Remembers a hideTopLayout call made before initView, so initView can still hide the bar.
     */
    private boolean mHideTopLayout;
    /**
     * Set by the refresh broadcast once the first load has happened. setUserVisibleHint or
     * onResume consume it with a doRefresh.
     */
    private boolean needRefresh;
    /**
     * Row index of the last item child click, used when a detail screen returns an edited remark.
     */
    private int clickPosition = -1;
    /**
     * Labels for the document-type popup. "全部" matches no branch in mDropItemClickListener, so
     * picking it only clears the type labels.
     */
    private final String[] mOrderTyeArray = {"全部", "代客下单", "采购推单", "自助下单", "预约退货", "订货开单"};
    private final String[] mDateArray = {"今天", "昨天", "近7天", "近30天", "自定义"};
    /**
     * The sort popup's item texts must equal the strings tested in showSortPopu; setSortView can
     * replace them.
     */
    String[] mSortArray = {"下单时间 (从近到远)", "下单时间 (从远到近)", "发货时间 (从近到远)", "发货时间 (从远到近)", "订单金额 (从高到低)", "订单金额 (从低到高)"};

    private View mCaiBtn;
    private View mLockCaiIv;


    /**
     * Shared by the document-type and date popups. propertyName is the tag given in
     * getDropMenuPopu, and it picks which part of the request model to change.
     */
    private final DropMenuPopu.onItemClickListener mDropItemClickListener = new DropMenuPopu.onItemClickListener() {
        @Override
        public void onItemClick(String tag, String propertyName) {
            // Covers a click arriving before any model exists; the ALL tab is used here rather
            // than mOrderTabEnum.
            if (mRequestModel == null) {
                mRequestModel = new OrderSearchRequestModel(OrderTabEnum.ALL);
            }
            if (propertyName.equals("单据类型")) {
                // All five type labels are removed first, so at most one type label remains, and
                // the new one goes to index 0. For example, picking 采购推单 when labels are [X, 代客下单]
                // leaves [采购推单, X], where other labels such as X survive.
                ArrayList<String> labels = getmRequestModel().labels;
                labels.remove("代客下单");
                labels.remove("采购推单");
                labels.remove("自助下单");
                labels.remove("预约退货");
                labels.remove("订货开单");
                // This tag, like "全部", adds nothing, so the type filter ends up cleared.
                if (tag.equals("未发货")) {

                } else if (tag.equals("代客下单")) {
                    labels.add(0, "代客下单");
                } else if (tag.equals("采购推单")) {
                    labels.add(0, "采购推单");
                } else if (tag.equals("自助下单")) {
                    labels.add(0, "自助下单");
                } else if (tag.equals("预约退货")) {
                    labels.add(0, "预约退货");
                } else if (tag.equals("订货开单")) {
                    labels.add(0, "订货开单");
                }
                setOrderTypeText();
            } else if (propertyName.equals("日期")) {
                // The preset name or "自定义" is stored first. For "自定义" the method returns without
                // loading, and the date picker's callback does the fetch.
                getmRequestModel().dateStr = tag;
                if (tag.equals("自定义")) {
                    showDatePickerWindow();
                    return;
                }
                // Fills begin and end dates for the preset; getmRequestModel would also recompute
                // them from dateStr on its next call.
                bindDate(tag);
            }
            // Any filter change restarts from the first page, so getOrderList replaces the list
            // rather than appending to it.
            pagetIndex = 1;
            getOrderList(1);
        }
    };

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_order_sub;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Replaces the criteria object without resetting the page or loading; the caller triggers the
     * next fetch.
     */
    public void setRequestModel(OrderSearchRequestModel requestModel) {
        mRequestModel = requestModel;
    }

    /**
     * Starts from a blank model for the given tab, which drops any existing filters.
     */
    public void setOrderTabEnum(OrderTabEnum orderTabEnum) {
        mOrderTabEnum = orderTabEnum;
        mRequestModel = new OrderSearchRequestModel(orderTabEnum);
    }

    /**
     * 获取 订单分批发货的 出库单
     */
    private void getSplitOrders(OrderItemModel itemModel, int position) {
        showProgress();
        SaleOrderApi.loadDeliveryIo(itemModel.oId, new OkHttpCallback<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onResponse(int code, ArrayList<DeliveryOrderItemModel> deliveryOrderItemModels, int ret) {
                if (!(deliveryOrderItemModels == null || deliveryOrderItemModels.isEmpty())) {
                    if (deliveryOrderItemModels.size() == 1) {
                        beginPickInout(deliveryOrderItemModels.get(0).ioId, itemModel, position);
                    } else {
                        Intent intent = new Intent(getActivity(), DeliveryOrdersActivity.class);
                        intent.putExtra("models", deliveryOrderItemModels);
                        startActivity(intent);
                    }
                } else {
                    showToast("未找到出库单");
                }
                dismissProgress();
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Starts picking one outbound document. The result is either a stock-data object or a String
     * code. An object marks the current user as the claimer, adds a cancel-claim button where
     * allowed, redraws the row, hands the data over through DataControllerManager and opens the
     * pick screen with request code 10. The String codes "ONLY_RETURN" and "WaitFConfirm" show a
     * dialog; any other String does nothing.
     */
    private void beginPickInout(String ioId, OrderItemModel itemModel, int pos) {
        showProgress();
        InOutApi.beginPickInout(ioId, getSortType()).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(result -> {
            dismissProgress();
            boolean isHasStockData = !(result instanceof String);
            if (isHasStockData) {
                itemModel.confirmName = UserInfoManager.getUName();
                // Despite the name, isHaveCancel is true when the cancel-claim button is absent,
                // so this guard keeps it from being added twice.
                boolean isHaveCancel = !itemModel.labelsBtn.contains("取消领取");
                // Orders labelled 供销+ never get a cancel-claim button; a null or empty labelsMap
                // counts as not 供销+.
                boolean isNotGongxiaoPlus = !Lists.notEmpty(itemModel.labelsMap) || !itemModel.labelsMap.contains("供销+");
                if (!StringUtil.isEmpty(itemModel.confirmName) && isHaveCancel && isNotGongxiaoPlus) {
                    itemModel.labelsBtn.add(DfModelIconBeanImplConstants.get取消领取().getId());
                }
                itemModel.initSystemLabelArray();
                // Adapter positions include header views, so the data index is offset by the
                // header count to redraw the correct row.
                mOrdersAdapter.notifyItemChanged(pos + mOrdersAdapter.getHeaderLayoutCount());
                DataControllerManager.getInstance().setPassData(result);
                // Request code 10 makes onActivityResult refresh the list when the pick screen
                // returns RESULT_OK without a remark.
                PickOrderActivity.startActivity((AppCompatActivity) getActivity(), null, true, 10);
            } else {
                if (((String) result).equalsIgnoreCase("ONLY_RETURN")) {
                    JhtDialog.showConfirm(getActivity(), "单据中包含退货商品，退货商品不需要配发货！", v -> {

                    });
                } else if (((String) result).equalsIgnoreCase("WaitFConfirm")) {
                    JhtDialog.showWarmTip(getActivity(), "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                }
            }
        }, t -> {
            dismissProgress();
            JhtDialog.showError(getActivity(), t.getMessage());
        });
    }

    @Override
    protected void initView(View view) {

        mTopHintLl = findViewById(R.id.hint_ll);
        mTopHintIv = findViewById(R.id.hint_close_iv);
        mTopHintIv.setImageResource(R.drawable.vector_close_line);
        mTopHintTv = findViewById(R.id.hint_tv);
        mTopHintTv.setText("发货数显示绿色条时，表示正在发货中");
        mTopHintEnsureTv = findViewById(R.id.hint_click_tv);
        ViewEKt.setNewVisibility(mTopHintEnsureTv, View.GONE);
        // The flag defaults to true, so the banner shows on first use and after any reset of the
        // stored settings.
        boolean isFirstTimeTip = JustSP.getInstance().getJustSettingBoolean("f_order_sub_status_sending_hint", true);
        if (isFirstTimeTip) {
            ViewEKt.setNewVisibility(mTopHintLl, View.VISIBLE);
        }
        mTopHintIv.setOnClickListener(v -> {
            JustSP.getInstance().addJustSettingBoolean("f_order_sub_status_sending_hint", false);
            ViewEKt.setNewVisibility(mTopHintLl, View.GONE);
        });

        mScanEdit = findViewById(R.id.scan_edit);
        mNoInforView = findViewById(R.id.ll_noinfo);
        mContentLayout = findViewById(R.id.layout_orders);
        ViewUtil.forbidSoft(mScanEdit, mFragmentActivity);
        mSelectedQtyText = findViewById(R.id.tv_qty_selected);
        mSortBtn = findViewById(R.id.view_sort);
        mCaiBtn = findViewById(R.id.view_cai);
        mLockCaiIv = findViewById(R.id.cai_lock_iv);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mShareBtn = findViewById(R.id.btn_share);
        mPrintBtn = findViewById(R.id.btn_print);
        mBottomLayout = findViewById(R.id.layout_bottom);
        mAllCheckBox = findViewById(R.id.check_all);
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        // Applies a refresh setting made through setEnableRefresh before this view existed.
        setEnableRefresh(mEnableRefresh);
        mOrdersAdapter = new OrdersAdapter();
        mOrdersAdapter.bindToRecyclerView(mRecycleView);

        // The empty-state view is set to match_parent so the placeholder fills the list area when
        // there are no rows.
        View noData = getLayoutInflater().inflate(R.layout.layout_no_data, null);
        noData.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOrdersAdapter.setEmptyView(noData);
        // Taps on the content area either open the detail screen (NORMAL mode) or toggle the row's
        // selection (batch modes). A tap on the remark button edits the remark, and a tap on any
        // other child view opens the more-actions sheet.
        mOrdersAdapter.setOnItemChildClickListener((adapter, v, position) -> {
            // Stored before branching so onActivityResult can patch the remark of this row when a
            // detail screen returns one.
            clickPosition = position;
            if (v.getId() == R.id.layout_content) {
                if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.NORMAL) {
                    if (mOrdersAdapter.getData() == null || mOrdersAdapter.getData().size() < position || mOrdersAdapter.getData().get(position) == null) {
                        return;
                    }
                    // Lacking the detail-menu permission blocks navigation with a toast, even in
                    // NORMAL mode.
                    if (!MenuConfigManager.isShow("@单据-销售单-单据详情")) {
                        showToast("您没有该项权限，可以联系管理员开通");
                        return;
                    }
                    OrderDetailActivity.startActivityForResult(OrdersSubFragment.this, mOrdersAdapter.getData().get(position).oId);
                } else {
                    // The remaining modes treat the tap as a selection toggle, and each mode first
                    // applies its own rule about which orders may be chosen.
                    OrderItemModel clickModel = (OrderItemModel) adapter.getData().get(position);
                    // 计算欠款判断
                    if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
                        // The unconfirmed-order rule applies only when the
                        // purchase-push-calculates-arrears setting is off.
                        if (!UserConfigManager.getIsPurchasePushCalcAr()) {
                            if (clickModel.labelsMap != null && clickModel.labelsMap.contains("订单未确认")) {
                                JhtDialog.showTip(getActivity(), "已开启推送单据不计算欠款，结算后计算欠款，不能选择推单未确认订单");
                                return;
                            }
                        }
                    }
                    // 批量收款判断  ——> 未确认的订单，不能选择收款
                    if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PAY_LOT) {
                        if (clickModel.labelsMap != null && clickModel.labelsMap.contains("订单未确认")) {
                            JhtDialog.showTip(getActivity(), "未确认的订单，不能收款");
                            return;
                        }
                    }

                    // In purchase-order mode, unconfirmed or voided orders are ignored silently,
                    // with no message.
                    if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PURCHASE_ORDER) {
                        if ((clickModel.labelsMap != null && clickModel.labelsMap.contains("订单未确认")) || clickModel.labelsMap.contains("已作废")) {
                            return;
                        }
                    }
                    // The model and the visible checkbox are updated directly instead of notifying
                    // the adapter, so the row is not rebound.
                    boolean ischecked = !clickModel.isSelected;
                    clickModel.isSelected = ischecked;
                    CheckBox cb = (CheckBox) adapter.getViewByPosition(position, R.id.check_item);
                    cb.setChecked(ischecked);
                    setSelectedQtyText();
                    // Keeps per-warehouse counts for merge printing. For example, selecting two
                    // orders from warehouse A gives {A:2}; deselecting one gives {A:1};
                    // deselecting the other removes A.
                    if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
                        int wmsIdQty = 0;

                        if (mWareHouseNameMap.containsKey(clickModel.wmsCoId)) {
                            wmsIdQty = mWareHouseNameMap.get(clickModel.wmsCoId);
                        }
                        if (clickModel.isSelected) {
                            wmsIdQty += 1;
                        } else {
                            wmsIdQty -= 1;
                        }
                        if (wmsIdQty > 0) {
                            mWareHouseNameMap.put(clickModel.wmsCoId, wmsIdQty);
                        } else {
                            mWareHouseNameMap.remove(clickModel.wmsCoId);
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_edit_remark) {
                showAddRemarkDialog(position);
            } else {
                OrderItemModel itemModel = mOrdersAdapter.getData().get(position);
                showDfMore(itemModel, position);
            }
        });
        mChooseDrpBtn = findViewById(R.id.layout_choose_drp);
        mOrderTypeChooseBtn = findViewById(R.id.layout_order_type);
        mStatusChooseBtn = findViewById(R.id.layout_status);
        mDateChooseBtn = findViewById(R.id.layout_date);
        mMoreFilterBtn = findViewById(R.id.layout_more_filter);
        mDrpText = findViewById(R.id.tv_drp);
        mOrderTypeText = findViewById(R.id.tv_order_type);
        mStatusText = findViewById(R.id.tv_status);
        mDateText = findViewById(R.id.tv_date);
        mMoreFilterText = findViewById(R.id.tv_more_filter);

        mTopLayout = findViewById(R.id.layout_orders_top);
        // Covers hideTopLayout having been called before the view was created.
        if (mHideTopLayout) {
            mTopLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a multi-line input prefilled with the current remark; confirming sends the text to
     * addRemark.
     */
    private void showAddRemarkDialog(int position) {
        OrderItemModel model = mOrdersAdapter.getItem(position);
        JhtDialog.showHighInputText(getActivity(), "修改备注", model.remark, s -> {
            addRemark(position, s);
        });
    }

    /**
     * Saves the remark on the server. On success only the local model and that one row are
     * updated, without reloading the list. The position is the same data index that was clicked.
     */
    private void addRemark(int position, String remark) {
        showProgress();
        OrderItemModel model = mOrdersAdapter.getItem(position);
        SaleOrderApi.editRemark(model.oId, remark, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String s, int ret) {
                dismissProgress();
                model.remark = remark;
                mOrdersAdapter.notifyItemChanged(position);
                showToast("编辑成功");
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Builds and shows the more-actions sheet for one order from its labelsBtn ids. Each id is
     * mapped to its icon bean, the beans are sorted by getSort, and the sheet is shown on the main
     * thread. Clicks are dispatched to the matching action method.
     */
    private void showDfMore(OrderItemModel orderItemModel, int position) {
        List<String> labelsBtn = orderItemModel.labelsBtn;
        // 分销Plus的单子没有 直接发货 和 配货的按钮，只能查看原单、打印销售单
        if (isDrpOrderPlus(orderItemModel)) {
            labelsBtn.clear();
            labelsBtn.add("查看原单");
            labelsBtn.add("打印销售单");
        }
        // An order with no buttons opens no sheet at all.
        if (labelsBtn == null || labelsBtn.size() == 0) {
            return;
        }
        // Mapping runs on the computation scheduler. The subscription is tied to the view
        // lifecycle, so a sheet is not shown after the view is destroyed.
        Observable.fromIterable(labelsBtn).map(btnEnum -> {
                    DFModelIconBeanImpl model;
                    if (DfModelIconBeanImplConstants.get确认接单().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get确认接单();
                    } else if (DfModelIconBeanImplConstants.get配发货().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get配发货();
                    } else if (DfModelIconBeanImplConstants.get配货().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get配货();
                    } else if (DfModelIconBeanImplConstants.get直接发货().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get直接发货();
                    } else if (DfModelIconBeanImplConstants.get收款().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get收款();
                    } else if (DfModelIconBeanImplConstants.get批量收款().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get批量收款();
                    } else if (DfModelIconBeanImplConstants.get取消领取().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get取消领取();
                    } else if (DfModelIconBeanImplConstants.get查看原单().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get查看原单();
                    } else if (DfModelIconBeanImplConstants.get打印销售单().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get打印销售单();
                    } else if (DfModelIconBeanImplConstants.get批量打印().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get批量打印();
                    } else if (DfModelIconBeanImplConstants.get合并打印().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get合并打印();
                    } else if (DfModelIconBeanImplConstants.get合并分享().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get合并分享();
                    } else if (DfModelIconBeanImplConstants.get自动按库存配发货().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get自动按库存配发货();
                    } else if (DfModelIconBeanImplConstants.get手动安排配发货().getId().equals(btnEnum)) {
                        model = DfModelIconBeanImplConstants.get手动安排配发货();
                    } else {
                        // An unmapped id aborts the whole stream, and the error consumer below
                        // only shows a toast. Every id that getHandleArray or getOrderList adds
                        // therefore needs a branch here.
                        throw new RuntimeException("订单列表 获取更多菜单未知类型：" + btnEnum + "请在showDfMore中添加");
                    }
                    return model;
                })
                .toSortedList((o1, o2) -> o1.getSort() - o2.getSort())
                .map(list -> {
                    return new ArrayList<>(list);
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(source -> {
                    DFModelTopIconBottom.show(getChildFragmentManager(),
                            orderItemModel.cusName + "（" + orderItemModel.oId + "）", "长按「打印销售单」按钮可操作打印设置", source,
                            new DFModelTopIconBottom.LongCallback<DFModelIconBeanImpl>() {
                                // A long press on "print sales order" opens printer settings and
                                // records the type and order id so doCommon can print this order
                                // afterwards. Returning true consumes the press; every other item
                                // returns false.
                                @Override
                                public boolean onItemLongClick(DFModelIconBeanImpl model) {
                                    if (model.getId().equals(DfModelIconBeanImplConstants.get打印销售单().getId())) {
                                        //设置打印机
                                        new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE)
                                                .showPrintersDialog();
                                        mSelectPrintType = PrintTypeEnum.SALE;
                                        mSelectOId = orderItemModel.oId;
                                        return true;
                                    }

                                    return false;
                                }

                                @Override
                                public void onItemClick(DFModelIconBeanImpl model) {
                                    if (model.getId().equals(DfModelIconBeanImplConstants.get直接发货().getId())) {
                                        sendOrder(orderItemModel, position); //直接发货
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get配发货().getId()) || model.getId().equals(DfModelIconBeanImplConstants.get配货().getId())) {
                                        // Both shipping actions first pass the version gate and
                                        // then the menu permission; either check can stop the
                                        // action.
                                        if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "配货验货")) {
                                            return;
                                        }
                                        if (!(MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-销售单-配发货"))) {
                                            return;
                                        }
                                        // Orders shipped in batches that already have a nonzero
                                        // outbound id go through their outbound documents. All
                                        // others start picking by order id. toInt of a missing id
                                        // is assumed to give 0 and take the second path.
                                        if (orderItemModel.getLabels2List().contains("分批发货") && StringUtil.toInt(orderItemModel.ioId) != 0) {
                                            getSplitOrders(orderItemModel, position);
                                        } else {
                                            pickOrOrder(orderItemModel, position);
                                        }
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get自动按库存配发货().getId())) {
                                        doAutoSentByStock(orderItemModel);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get手动安排配发货().getId())) {
                                        if (orderItemModel != null) {
                                            Intent intent = new Intent(getActivity(), ManualDeliveryActivity.class);
                                            intent.putExtra("orderId", orderItemModel.oId);
                                            intent.putExtra("wmsId", orderItemModel.wmsCoId);
                                            intent.putExtra("wmsName", orderItemModel.wmsCoName);
                                            startActivityForResult(intent, 10);
                                        }
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get取消领取().getId())) {
                                        // Batch-shipped orders with an outbound id release by
                                        // order id; others release the single outbound document in
                                        // ioId.
                                        if (orderItemModel.getLabels2List().contains("分批发货") && !StringUtil.isEmpty(orderItemModel.ioId)) {
                                            releaseSaleOutByOId(orderItemModel, position);
                                        } else {
                                            releaseSaleOut(orderItemModel, position);
                                        }

                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get收款().getId())) {
                                        gotoPayActivity(orderItemModel.oId, false);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get确认接单().getId())) {
                                        getOrderDetail(orderItemModel.oId);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get合并打印().getId())) {
                                        // Saves the current customer filter first, because cusId
                                        // and the label are overwritten next. The list is then
                                        // narrowed to this customer, the mode switched, and page 1
                                        // reloaded. notifyShowType restores the saved filter when
                                        // the mode returns to NORMAL.
                                        mLastDrpModel = new DrpModel(getmRequestModel().cusId, mDrpText.getText().toString());
                                        pagetIndex = 1;
                                        getmRequestModel().cusId = orderItemModel.cusId;
                                        mDrpText.setText(orderItemModel.cusName);
                                        notifyShowType(OrdersAdapter.ShowTypeEnum.PRINT_MERGE);
                                        getOrderList(1);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get合并分享().getId())) {
                                        mLastDrpModel = new DrpModel(getmRequestModel().cusId, mDrpText.getText().toString());
                                        pagetIndex = 1;
                                        getmRequestModel().cusId = orderItemModel.cusId;
                                        mDrpText.setText(orderItemModel.cusName);
                                        notifyShowType(OrdersAdapter.ShowTypeEnum.SHARE_MERGE);
                                        getOrderList(1);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get批量打印().getId())) {
                                        notifyShowType(OrdersAdapter.ShowTypeEnum.PRINT_LOT);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get打印销售单().getId())) {
                                        new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE)
                                                .printOrder(orderItemModel.oId);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get查看原单().getId())) {
                                        Intent intent = new Intent(getActivity(), CheckOriginalOrderActivity.class);
                                        intent.putExtra("orderId", orderItemModel.oId);
                                        intent.putExtra("orderDate", orderItemModel.orderDate);
                                        startActivity(intent);
                                    } else if (model.getId().equals(DfModelIconBeanImplConstants.get批量收款().getId())) {
                                        // Batch payment needs the customer-settlement permission.
                                        // It then saves the customer and pay filters, limits the
                                        // list to this customer's orders in the Arrears and
                                        // WaitRefund pay states, and syncs the filter popup if it
                                        // exists.
                                        if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@更多-客户管理-采购商清账")) {
                                            return;
                                        }
                                        mLastDrpModel = new DrpModel(getmRequestModel().cusId, mDrpText.getText().toString());
                                        pagetIndex = 1;
                                        getmRequestModel().cusId = orderItemModel.cusId;
                                        mLastPayLabels = new ArrayList<>();
                                        mLastPayLabels.addAll(mRequestModel.payLabels);
                                        mRequestModel.payLabels.clear();
                                        mRequestModel.payLabels.add("Arrears");
                                        mRequestModel.payLabels.add("WaitRefund");
                                        mDrpText.setText(orderItemModel.cusName);
                                        if (mOrderFilterPopu != null) {
                                            mOrderFilterPopu.setPayLabel(mRequestModel.payLabels);
                                        }
                                        notifyShowType(OrdersAdapter.ShowTypeEnum.PAY_LOT);
                                        getOrderList(1);

                                    }
                                }
                            });
                }, throwable -> {
                    showToast(throwable.getMessage());
                });
    }

    /**
     * 自动按库存配发货
     */
    private void doAutoSentByStock(OrderItemModel orderItemModel) {
        if (!(MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-销售单-按库存安排配发货")))
            return;
        doSentHasStockGoods(orderItemModel);
    }

    /**
     * Asks the server to ship whatever is in stock for the order. On success it reloads page 1 and
     * opens the success screen with a SentResultModel filled from both the response and the row.
     * isPaid is true when waitPayAmount parses to 0; for example, "0.00" counts as paid.
     */
    private void doSentHasStockGoods(OrderItemModel itemModel) {
        showProgress();
        SaleOrderApi.autoPartDelivery(itemModel.oId, new OkHttpCallback<AutoPartDeliveryModel>() {
            @Override
            public void onResponse(int code, AutoPartDeliveryModel model, int extra) {
                pagetIndex = 1;
                getOrderList(1);
                dismissProgress();
                SentResultModel resultModel = new SentResultModel();
                resultModel.wmsCoId = itemModel.wmsCoId;
                resultModel.totalItemsQty = model.orderQty;
                resultModel.curSentQty = model.curSentQty;
                resultModel.oId = model.oId;
                resultModel.ioId = model.ioId;
                resultModel.lId = model.lId;
                resultModel.cusName = model.drpCoName;
                resultModel.cusId = itemModel.cusId;
                resultModel.status = "sent";
                resultModel.isPaid = StringUtil.toFloat(itemModel.waitPayAmount) == 0;

                Intent intent = new Intent(getActivity(), SentSuccessActivity.class);
                intent.putExtra("SentResultModel", resultModel);
                startActivity(intent);
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Ships the whole order in one call, then reloads page 1 so the row shows its new status;
     * failures show the server message.
     */
    private void sendOrder(OrderItemModel orderItemModel, int position) {
        showProgress();
        SaleOrderApi.sendOrder(orderItemModel.oId).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(object -> {
            dismissProgress();
            ToastUtil.getInstance().showSuccess("发货成功");
            pagetIndex = 1;
            getOrderList(1);
        }, t -> {
            dismissProgress();
            DFIosStyleHint.showIKnow(getChildFragmentManager(), t.getMessage());
        });
    }

    /**
     * 设置批量你选择个数
     */
    private void setSelectedQtyText() {
        List<OrderItemModel> list = mOrdersAdapter.getData();
        int count = 0;
        if (list != null) {
            for (OrderItemModel model : list) {
                if (model.isSelected) {
                    count++;
                }
            }
            mAllCheckBox.setChecked(count == list.size() ? true : false);
        }
        mSelectedQtyText.setText(count + "");
    }

    /**
     * Safe to call before or after initView: the flag covers the earlier case and the null check
     * covers the view.
     */
    public void hideTopLayout() {
        mHideTopLayout = true;
        if (mTopLayout != null) {
            mTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the adapter between NORMAL and the batch modes. On a return to NORMAL from
     * merge-print, merge-share or batch-pay with a saved customer, the saved customer and pay
     * filters are restored and page 1 reloaded. Then every row is redrawn, the bottom button's
     * label set and the bottom bar shown or hidden. MainActivity is told by broadcast to hide its
     * own bottom bar while a batch mode is active.
     */
    private void notifyShowType(OrdersAdapter.ShowTypeEnum showTypeEnum) {
        // 恢复展示类型 --》筛选跟着恢复
        if (((mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE ||
                mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.SHARE_MERGE ||
                mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PAY_LOT)
                && showTypeEnum == OrdersAdapter.ShowTypeEnum.NORMAL)
                && mLastDrpModel != null) {
            if (showTypeEnum == OrdersAdapter.ShowTypeEnum.PAY_LOT) {
                getmRequestModel().payLabels.clear();
            }
            if (showTypeEnum == OrdersAdapter.ShowTypeEnum.NORMAL) {
                if (mLastPayLabels != null) {
                    getmRequestModel().payLabels.clear();
                    getmRequestModel().payLabels.addAll(mLastPayLabels);
                    mLastPayLabels = null;
                    if (mOrderFilterPopu != null) {
                        mOrderFilterPopu.setPayLabel(mRequestModel.payLabels);
                    }
                }
            }
            getmRequestModel().cusId = mLastDrpModel.value;
            mDrpText.setText(mLastDrpModel.text);
            pagetIndex = 1;
            getOrderList(1);
            mLastDrpModel = null;
        }
        mOrdersAdapter.setmShowTypeEnum(showTypeEnum);
        mOrdersAdapter.notifyDataSetChanged();

        // The separate share button is hidden in every mode; merge sharing goes through mPrintBtn
        // instead.
        ViewEKt.setNewVisibility(mShareBtn, View.GONE);
        switch (showTypeEnum) {
            case NORMAL:
                // Clearing the selected state keeps the purchase-order toggle in step when the
                // mode is reset by other means, such as the cancel button.
                mCaiBtn.setSelected(false);
                break;
            case PRINT_MERGE: //按钮显示 合并打印
                mPrintBtn.setText("合并打印");
                break;
            case PRINT_LOT: //按钮显示 批量打印
                mPrintBtn.setText("批量打印");
                break;
            case SHARE_MERGE: //按钮显示 合并分享
                mPrintBtn.setText("合并分享");
                break;
            case PURCHASE_ORDER:
                mPrintBtn.setText("生成采购单");
                break;
            case PAY_LOT:
                mPrintBtn.setText("批量收款");
                break;
            default:
                break;
        }
        // 校验是否显示下面的批量栏，如果是正常模式则隐藏，反之为显示
        boolean batchBool = showTypeEnum != OrdersAdapter.ShowTypeEnum.NORMAL;
        mBottomLayout.setVisibility(batchBool ? View.VISIBLE : View.GONE);
        // The bottom-navigation broadcast is sent only when the foreground activity is
        // MainActivity.
        if (ActivityUtils.getCurrentActivity() instanceof MainActivity) {
            Intent intent = new Intent();
            intent.setAction(ActionConstant.ACTION_MAIN_HIDE_BOTTOM);
            intent.putExtra("hide", batchBool);
            LocalBroadcasts.sendLocalBroadcast(intent);
        }
    }

    /**
     * 仓库更换后重置本地
     */
    public void resetWarehouse() {
        // Runs when the bound warehouse changes. It only clears the warehouse filter and does not
        // reload.
        if (getmRequestModel() != null) { //搜索的时候，仓库显示全部
            getmRequestModel().wmsCoId = "";
        }
    }

    /**
     * Before the view exists the value is stored for initView; afterwards it goes straight to the
     * layout and the field is left unchanged.
     */
    public void setEnableRefresh(boolean enable) {
        if (mRefreshLayout == null) {
            mEnableRefresh = enable;
        } else {
            mRefreshLayout.setEnableRefresh(enable);
        }
    }

    /**
     * Does not fetch itself. It broadcasts the current request model, and onReceiveBroadcast
     * reloads page 1 for the instance whose tab matches. Calling getmRequestModel here also brings
     * preset date ranges up to today.
     */
    public void doRefresh() {
        Intent intent = new Intent();
        intent.putExtra("requestModel", getmRequestModel());
        intent.setAction(ActionConstant.ACTION_ORDER_REFRESH_FILTER);
        LocalBroadcasts.sendLocalBroadcast(intent);
    }

    /**
     * Moves to the next page before fetching; getOrderList steps pagetIndex back if that fetch
     * fails.
     */
    public void doLoadMore() {
        pagetIndex += 1;
        getOrderList(pagetIndex);
    }

    @Override
    protected void initListener() {

        mScanEdit.setOnEditorActionListener((v, actionId, event) -> {
            // On enter, the text is taken and the box cleared before searching, so the next scan
            // starts empty.
            if (isKeyEnter(actionId, event)) {
                String scanCode = mScanEdit.getText().toString();
                mScanEdit.setText("");
                setOrderScan(scanCode);
                return true;
            }

            return false;
        });

        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            doRefresh();
        });

        mOrdersAdapter.setOnLoadMoreListener(() -> {
            doLoadMore();
        }, mRecycleView);

        // Unchecks select-all and runs notifyCheck first, which deselects every row and clears the
        // warehouse counts, before leaving the batch mode.
        mCancelBtn.setOnClickListener(v -> {
            mAllCheckBox.setChecked(false);
            notifyCheck();
            notifyShowType(OrdersAdapter.ShowTypeEnum.NORMAL);
        });

        mShareBtn.setOnClickListener(v -> {
            doShareBtnCommit();
        });

        mPrintBtn.setOnClickListener(v -> {
            doPrintBtnCommit();
        });

        // Returns true in merge-print mode, so a long press only opens the printer dialog and is
        // not also handled as a click.
        mPrintBtn.setOnLongClickListener((v -> {
            // 点击合并打印的时候才显示
            if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
                new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY)
                        .showPrintersDialog();
                mSelectPrintType = PrintTypeEnum.SALEORDERSUMMARY; //合并打印销售单
                return true;
            }
            return false;
        }));

        mAllCheckBox.setOnClickListener(v -> {
            notifyCheck();
        });

        // The filter buttons share onClick, which tells them apart by view identity.
        mChooseDrpBtn.setOnClickListener(this);

        mOrderTypeChooseBtn.setOnClickListener(this);
        mStatusChooseBtn.setOnClickListener(this);
        mDateChooseBtn.setOnClickListener(this);
        mMoreFilterBtn.setOnClickListener(this);
        mSortBtn.setOnClickListener(this);
        mCaiBtn.setOnClickListener(this);

        //打开扫描页面
        RxView.clicks(findViewById(R.id.view_scan))
                .compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe((action) -> {
                    OrderScanActivity.startActivity(this, "扫描销售单上打印的二维码或订单号对应的二维码");
                });

        //打开微信通知绑定
        RxView.clicks(findViewById(R.id.view_custom_wx_notify_bind))
                .compose(RxJavaCompose.preventMultipoint())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe((action) -> {
                    CustomWxNotifyBindActivity.startActivity((BaseActivity) getSelfActivity());
                });
    }

    /**
     * Collects the ids of the selected rows and, only in PRINT_MERGE mode, opens the
     * electronic-receipt share dialog for them. With nothing selected it shows a toast.
     */
    private void doShareBtnCommit() {
        List<OrderItemModel> itemModelList = mOrdersAdapter.getData();
        if (itemModelList == null || itemModelList.isEmpty()) return;
        ArrayList<String> oids = new ArrayList<>();
        for (OrderItemModel model : itemModelList) {
            if (model.isSelected) {
                oids.add(model.oId);
            }
        }
        if (oids.isEmpty()) {
            showToast("请至少选择一个订单");
            return;
        }
        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
            DFShareElectronicReceipt.showN(getChildFragmentManager(), oids, "", "合并分享");
        }
    }

    /**
     * Offers two ways to share merged orders: a mini-program order card, or an electronic receipt
     * for the ids joined with commas.
     */
    private void showMergeDialog(ArrayList<String> oids) {
        ArrayList<DFModelBeanImpl> beanList = new ArrayList<>();
        beanList.add(new DFModelBeanImpl("分享订单"));
        beanList.add(new DFModelBeanImpl("分享电子小票"));
        DFModelBottom.show(getChildFragmentManager(), "更多", beanList, model -> {
            if (model.getName().equals("分享订单")) {
                share(oids);
            } else {
                DFShareElectronicReceipt.showPrintType(getChildFragmentManager(), StringUtil.listToString(oids, ","), "SaleOrdersSummary");
            }
        });
    }

    /**
     * Loads the share link and the combined order detail in parallel. An empty link is turned into
     * a ServerException, so it follows the same error path as a failed request. On success the
     * order view is rendered and shared to WeChat with a title like "(订单数:3)" plus the customer
     * name.
     */
    private void share(ArrayList<String> oids) {
        showProgress();
        Maybe.zip(ShareApi.loadShareUrl2MulOrderToMp(oids), SaleOrderApi.loadMulOrder(oids), (shareUrlModel, orderDetailModel) -> {
            if (TextUtils.isEmpty(shareUrlModel.getShareUrl())) {
                throw new ServerException(-99999, "获取链接失败");
            }
            return new Pair<>(shareUrlModel, orderDetailModel);
        }).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(pair -> {
            ShareUrlModel shareUrlModel = pair.getFirst();
            OrderDetailModel model = pair.getSecond();
            ShareAppletOrderView.createOrder(getContext(), model, true, view -> {
                WechatShareManager weChatShareManager = new WechatShareManager(getContext());
                String title = "(订单数:" + model.oIds.size() + ")" + model.cusName + "的单据";
                WechatShareManager.ShareContentApplet shareContentWebpage = (WechatShareManager.ShareContentApplet) weChatShareManager.getShareContentApplet(title, title, shareUrlModel, view);

                weChatShareManager.shareByWebchat(shareContentWebpage, 0);
                return null;
            });
            // Progress is dismissed right after createOrder is called, which may be before its
            // view callback runs.
            dismissProgress();
        }, t -> {
            dismissProgress();
            DFIosStyleHint.showIKnow(getChildFragmentManager(), t.getMessage());
        });
    }

    /**
     * Commits the bottom bar's action for the current mode. It collects the selected ids and sums
     * their unpaid amounts as decimal strings; for example, "10.50" and "2.25" give "12.75". It
     * then prints each, prints merged, opens payment, shows share choices, or creates purchase
     * orders, depending on the mode.
     */
    private void doPrintBtnCommit() {
        List<OrderItemModel> itemModelList = mOrdersAdapter.getData();
        if (itemModelList == null || itemModelList.isEmpty()) return;
        ArrayList<String> oids = new ArrayList<>();
        String totalWaitPayAmount = "0";// 勾选金额总计
        for (OrderItemModel model : itemModelList) {
            if (model.isSelected) {
                oids.add(model.oId);
                totalWaitPayAmount = CurrencyUtil.addBigDecimal(totalWaitPayAmount, model.waitPayAmount);
            }
        }
        if (oids.isEmpty()) {
            showToast("请至少选择一个订单");
            return;
        }
        // After printing each order, the callback presses cancel, which clears the selection and
        // returns to NORMAL.
        if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_LOT) {
            PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALE);
            printManager.setCallBack((printType, result) -> {
                mCancelBtn.callOnClick();
            });
            printManager.printOrder(oids);
        } else if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PRINT_MERGE) {
            // More than one warehouse key means the selection spans warehouses, so the user
            // confirms before the merged print.
            if (mWareHouseNameMap.size() > 1) {
                JhtDialog.showConfirm(getActivity(),
                        "当前勾选订单中包含多个仓库，请确认是否合并打印",
                        view -> new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY)
                                .printOrder(oids)
                );
            } else {
                PrintManager printManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.SALEORDERSUMMARY);
                printManager.printOrder(oids);
            }
        } else if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PAY_LOT) {
            String finalTotalWaitPayAmount = totalWaitPayAmount;
            // The customer for payment is read from the first row, since batch-pay mode narrowed
            // the list to one customer when it was entered. The lambda returns null because the
            // callback expects a value.
            CustomerClearModelManager.getClearModelNet(false, getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    JhtDialog.showConfirm(getActivity(), "仅支持多选订单进行收款，对应的清账记录需要到销售清账模式下才能查看。", v -> {
                        showPayDialog(finalTotalWaitPayAmount, itemModelList.get(0).cusId, itemModelList.get(0).cusName, oids);
                    });
                } else {
                    showPayDialog(finalTotalWaitPayAmount, itemModelList.get(0).cusId, itemModelList.get(0).cusName, oids);
                }
                return null;
            });
        } else if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.SHARE_MERGE) {
            showMergeDialog(oids);
        } else {
            showProgress();
            if (UserConfigManager.isOrderSplitPurchase()) {
                PurchaseOrderApi.createPurchaseByOrder(oids)
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                        .subscribe(purchaseModel -> {
                            dismissProgress();
                            // When no SKU lacks a supplier the purchase list opens at once;
                            // otherwise the user assigns suppliers first.
                            if (purchaseModel.getNoSupplierSkus() == null || purchaseModel.getNoSupplierSkus().isEmpty()) {
                                gotoPoActivity();
                            } else {
                                gotoSetSupplierActivity(oids, purchaseModel.getNoSupplierSkus());
                            }
                        }, throwable -> {
                            dismissProgress();
                            DFIosStyleHint.showIKnow(getChildFragmentManager(), throwable.getMessage());
                        });
            } else {
                ItemApi.getSkuAndSupplierById(StringUtil.listToString(oids, ","), "订单", new OkHttpCallback<ArrayList<PurchaseSkuModel>>() {
                    @Override
                    public void onResponse(int code, ArrayList<PurchaseSkuModel> purchaseSkuModels, int ret) {
                        dismissProgress();
                        if (purchaseSkuModels == null || purchaseSkuModels.isEmpty()) {
                            showToast("无可生成采购单的商品");
                        } else {
                            doPurchaseOrder(oids, purchaseSkuModels);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, int extra, OkHttpRequest request) {
                        super.onError(code, msg, extra, request);
                        dismissProgress();
                        JhtDialog.showError(getActivity(), msg);
                    }
                });
            }
        }
    }

    /**
     * One SKU without a supplier is enough to send the user to the supplier screen; only when
     * every SKU has one are purchase orders created directly.
     */
    private void doPurchaseOrder(ArrayList<String> oids, ArrayList<PurchaseSkuModel> purchaseSkuModels) {
        //先检测是否都有设置供应商
        boolean isAllSetSupplier = true;
        for (PurchaseSkuModel model : purchaseSkuModels) {
            if (!model.isSetSupplier) {
                isAllSetSupplier = false;
                break;
            }
        }
        if (isAllSetSupplier) {
            createPurchaseOrders(purchaseSkuModels);
        } else {
            gotoSetSupplierActivity(oids, purchaseSkuModels);
        }
    }

    private void gotoSetSupplierActivity(ArrayList<String> oids, ArrayList<PurchaseSkuModel> purchaseSkuModels) {
        Intent intent = new Intent(getActivity(), SetSupplierActivity.class);
        intent.putExtra("skuModels", purchaseSkuModels);
        intent.putExtra("oids", oids);
        startActivity(intent);
    }

    /**
     * Creates one purchase order per supplier. On success it opens the purchase list; on error it
     * only dismisses progress, with no message of its own.
     */
    private void createPurchaseOrders(ArrayList<PurchaseSkuModel> purchaseSkuModels) {
        PurchaseOrderApi.createPurchaseAndItem(getPurchaseOrderModels(purchaseSkuModels), new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object o, int ret) {
                dismissProgress();
                gotoPoActivity();
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
            }
        });
    }

    private void gotoPoActivity() {
        PoActivity.startActivity(getActivity(), true);
    }

    /**
     * Groups SKUs by supplierId into one purchase order each, keeping input order inside every
     * group. For example, A(s1), B(s2), C(s1) gives s1:[A, C] and s2:[B]. The order of the groups
     * follows HashMap iteration, not the input.
     */
    private ArrayList<PurchaseOrderItemModel> getPurchaseOrderModels(ArrayList<PurchaseSkuModel> models) {
        HashMap<String, PurchaseOrderItemModel> map = new HashMap<>();
        for (PurchaseSkuModel model : models) {

            PurchaseOrderItemModel supplierModel;

            if (!map.containsKey(model.supplierId)) {
                supplierModel = new PurchaseOrderItemModel();
                supplierModel.supplierId = model.supplierId;
                supplierModel.supplierName = model.supplierName;
                supplierModel.itemList = new ArrayList<>();
                map.put(model.supplierId, supplierModel);
            } else {
                supplierModel = map.get(model.supplierId);
            }

            PurchaseOrderItemModel.ItemModel item = new PurchaseOrderItemModel.ItemModel();
            item.skuId = model.skuId;
            item.qty = model.qty;
            item.price = model.costPrice;
            supplierModel.itemList.add(item);
        }

        ArrayList<PurchaseOrderItemModel> models2 = new ArrayList<>();

        for (String key : map.keySet()) {
            models2.add(map.get(key));
        }

        return models2;
    }

    @Override
    public void onClick(View v) {
        if (v == mSortBtn) {
            showSortPopu();
        } else if (v == mCaiBtn) {
            // Accounts below the top version are sent to the version introduction, and the toggle
            // does not change.
            if (!UserConfigManager.getVersionIsSupper()) {
                VersionDetailManager.gotoVersionIntroduction(getContext(),"高阶版");
                return;
            }
            // Each tap flips the button, entering or leaving purchase-order selection mode.
            v.setSelected(!v.isSelected());
            notifyShowType(v.isSelected() ? OrdersAdapter.ShowTypeEnum.PURCHASE_ORDER : OrdersAdapter.ShowTypeEnum.NORMAL);
        } else if (v == mChooseDrpBtn) {
            gotoChooseDrp();
        } else if (v == mOrderTypeChooseBtn) {
            mOrderTypeText.setSelected(true);
            showOrderTypePopu();
        } else if (v == mStatusChooseBtn) {
            mStatusText.setSelected(true);
            netShowStatusPopu();
        } else if (v == mDateChooseBtn) {
            mDateText.setSelected(true);
            showDatePopu();
        } else if (v == mMoreFilterBtn) {
            mMoreFilterText.setSelected(true);
            showMoreFilterPopu();
        }
    }

    /**
     * The sort popup is built once with the items current at that moment, so new items take effect
     * only if this is called before the first showSortPopu.
     */
    public void setSortView(View mSortBtn, String... mSortArray) {
        this.mSortBtn = mSortBtn;
        this.mSortArray = mSortArray;
    }

    /**
     * 显示排序弹出框
     */
    public void showSortPopu() {
        if (mSortPopu == null) {
            mSortPopu = new DropMenuPopu(getActivity());
            mSortPopu.initItems(mSortArray);
            mSortPopu.addDimView(mRefreshLayout);
            mSortPopu.addDimView(mTopHintLl);
            // The host's bottom bar is looked up in the activity window and may be absent, so it
            // is dimmed only when found.
            View mDropView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
            if (mDropView != null) {
                mSortPopu.addDimView((ViewGroup) mDropView);
            }
            mSortPopu.setOnDismissListener(() -> {
                mSortBtn.setSelected(getmRequestModel().orderBy == null ||
                        !getmRequestModel().orderBy.fieldName.equals("order_date") ||
                        !getmRequestModel().orderBy.sortType.equals("desc"));
            });
            // Maps the chosen text to a field name and direction, then reloads page 1. Text that
            // matches no branch leaves both OrderBy fields at their defaults.
            mSortPopu.setOnItemClickListener((item, propertyName) -> {
                OrderSearchRequestModel.OrderBy order = new OrderSearchRequestModel.OrderBy();
                if (item.equals("下单时间 (从近到远)")) {
                    order.fieldName = "order_date";
                    order.sortType = "desc";
                } else if (item.equals("下单时间 (从远到近)")) {
                    order.fieldName = "order_date";
                    order.sortType = "asc";
                } else if (item.equals("订单金额 (从高到低)")) {
                    order.fieldName = "pay_amount";
                    order.sortType = "desc";
                } else if (item.equals("订单金额 (从低到高)")) {
                    order.fieldName = "pay_amount";
                    order.sortType = "asc";
                } else if (item.equals("发货时间 (从近到远)")) {
                    order.fieldName = "send_date";
                    order.sortType = "desc";
                } else if (item.equals("发货时间 (从远到近)")) {
                    order.fieldName = "send_date";
                    order.sortType = "asc";
                }
                getmRequestModel().orderBy = order;
                pagetIndex = 1;
                getOrderList(1);
            });
        }
        mSortPopu.showAsDropDown(mSortBtn);
        // Highlighted while the popup is open; the dismiss listener then decides the lasting
        // state.
        mSortBtn.setSelected(true);
    }

    /**
     * 进入选择客户界面
     */
    private void gotoChooseDrp() {
        boolean isMultiSelect = mOrdersAdapter.getShowTypeEnum() != OrdersAdapter.ShowTypeEnum.PRINT_MERGE
                && mOrdersAdapter.getShowTypeEnum() != OrdersAdapter.ShowTypeEnum.PAY_LOT;
        ChooseDrpActivity.startActivityForResult(this, true, isMultiSelect, isMultiSelect);
    }

    /**
     * Picks the row to check in the type popup. An empty list, or one holding the first four type
     * labels, gives "全部". Otherwise the first match in fixed order wins; for example, [自助下单, 订货开单]
     * gives "自助下单".
     */
    private String getOrderTypeCheckItemStr() {
        String cutItem = "全部";
        if (getmRequestModel() == null ||
                getmRequestModel().labels == null ||
                getmRequestModel().labels.isEmpty()
        ) {
            return cutItem;
        }
        ArrayList<String> list = getmRequestModel().labels;
        boolean has0 = list.contains("代客下单");
        boolean has1 = list.contains("采购推单");
        boolean has2 = list.contains("自助下单");
        boolean has3 = list.contains("预约退货");
        boolean has4 = list.contains("订货开单");
        if (has0 && has1 && has2 && has3) {
            return "全部";
        } else if (has0) {
            return "代客下单";
        } else if (has1) {
            return "采购推单";
        } else if (has2) {
            return "自助下单";
        } else if (has3) {
            return "预约退货";
        } else if (has4) {
            return "订货开单";
        }
        return cutItem;
    }

    /**
     * Custom ranges are stored as "MM.dd-MM.dd" text, and the '-' between the two dates maps them
     * back to the "自定义" row. Preset names contain no '-' and pass through unchanged.
     */
    private String getDateCheckItemStr() {
        String cutItem = "";
        if (getmRequestModel() == null) {
            return cutItem;
        }
        cutItem = getmRequestModel().dateStr;
        if (cutItem.contains("-")) {
            cutItem = "自定义";
        }
        return cutItem;
    }


    /**
     * The popup is cached; only its checked row is refreshed before each showing.
     */
    private void showOrderTypePopu() {
        if (mOrderTypePopu == null) {
            mOrderTypePopu = getDropMenuPopu(mOrderTyeArray, "单据类型");
        }
        mOrderTypePopu.setCheckItem(getOrderTypeCheckItemStr());
        mOrderTypePopu.showAsDropDown(mOrderTypeChooseBtn);
    }

    /**
     * Fetches per-status counts and then opens the status popup. On success the labels carry red
     * counts as HTML; on failure the same five options are built without counts. Either way the
     * popup still opens.
     */
    private void netShowStatusPopu() {
        showProgress();
        SaleOrderApi.getStatusCount().observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(res -> {
            dismissProgress();
            mSendStatusShowList.clear();
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Delivering", "未发货<font color='#F95757'>(" + res.getDeliveringQty() + ")</font>", true, "未发货(" + res.getDeliveringQty() + ")"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Sending", "发货中<font color='#20CD69'>(绿色条表示)</font><font color='#F95757'>(" + res.getSendingQty() + ")</font>", true, "发货中(" + res.getSendingQty() + ")"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("PartSent", "部分发货<font color='#F95757'>(" + res.getPartSentQty() + ")</font>", true, "部分发货(" + res.getPartSentQty() + ")"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Sent", "全部发货", true, "全部发货"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Cancelled", "已作废", false, "已作废"));
            // The default selection is seeded only once, so later choices survive a reopening.
            if (mSendStatusSelectList.isEmpty()) {
                mSendStatusSelectList.add(mSendStatusShowList.get(0));
                mSendStatusSelectList.add(mSendStatusShowList.get(1));
                mSendStatusSelectList.add(mSendStatusShowList.get(2));
                mSendStatusSelectList.add(mSendStatusShowList.get(3));
            }
            showStatusPopu();
        }, t -> {
            dismissProgress();
            showToast(t.getMessage());
            mSendStatusShowList.clear();
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Delivering", "未发货", true, "未发货"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Sending", "发货中<font color='#20CD69'>(绿色条表示)</font>", true, "发货中"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("PartSent", "部分发货", true, "部分发货"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Sent", "全部发货", true, "全部发货"));
            mSendStatusShowList.add(new TopModelSingleSelectPopModel("Cancelled", "已作废", false, "已作废"));
            if (mSendStatusSelectList.isEmpty()) {
                mSendStatusSelectList.add(mSendStatusShowList.get(0));
                mSendStatusSelectList.add(mSendStatusShowList.get(1));
                mSendStatusSelectList.add(mSendStatusShowList.get(2));
                mSendStatusSelectList.add(mSendStatusShowList.get(3));
            }
            showStatusPopu();
        });


    }

    /**
     * On confirm, the chosen options replace the saved selection and rewrite statuss as their ids,
     * then page 1 reloads. An empty choice leaves statuss empty, and the dismiss listener then
     * sets the generic label.
     */
    private void showStatusPopu() {
        TopModelMultipleSelectPop pop = TopModelMultipleSelectPop.create(getContext(), mSendStatusShowList, mSendStatusSelectList, selectListModel -> {
            mSendStatusSelectList.clear();
            mSendStatusSelectList.addAll(selectListModel);
            getmRequestModel().statuss.clear();
            for (TopModelSingleSelectPopModel topModelSingleSelectPopModel : selectListModel) {
                getmRequestModel().statuss.add(topModelSingleSelectPopModel.getId());
                setStatusText();
            }
            pagetIndex = 1;
            getOrderList(pagetIndex);
        });
        pop.addDimView(mRefreshLayout);
        pop.addDimView((ViewGroup) mBottomLayout);
        View mDropView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (mDropView != null) {
            pop.addDimView((ViewGroup) mDropView);
        }
        pop.setOnDismissListener(() -> {
            setStatusText();
        });
        // Anchored under the type button, as the date popup is.
        pop.showAsDropDown(mOrderTypeChooseBtn);
    }

    private void showDatePopu() {
        if (mDatePopu == null) {
            mDatePopu = getDropMenuPopu(mDateArray, "日期");
        }
        mDatePopu.setCheckItem(getDateCheckItemStr());
        mDatePopu.showAsDropDown(mOrderTypeChooseBtn);
    }

    /**
     * Builds a drop-down shared by the type and date filters. The tag set here comes back to
     * mDropItemClickListener as propertyName, and dismissing the popup refreshes the matching
     * label.
     */
    private DropMenuPopu getDropMenuPopu(String[] items, String propertyName) {
        DropMenuPopu popu = new DropMenuPopu(getActivity());
        popu.addDimView(mRefreshLayout);
        popu.addDimView((ViewGroup) mBottomLayout);
        View mDropView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
        if (mDropView != null) {
            popu.addDimView((ViewGroup) mDropView);
        }
        popu.setTag(propertyName);
        popu.setOnItemClickListener(mDropItemClickListener);
        popu.setOnDismissListener(() -> {
            if (propertyName.equals("单据类型")) {
                setOrderTypeText();
            } else if (propertyName.equals("日期")) {
                setDateText();
            }

        });

        popu.initItems(items);
        return popu;
    }

    /**
     * Offsets are counted back from today and include today: "近7天" starts 6 days back, so 6 + 1 =
     * 7 days, and "近30天" starts 29 days back. Any other string leaves the dates unchanged.
     */
    private void bindDate(String dateStr) {
        if (getmRequestModel() != null) {
            if (dateStr.equals("今天")) {
                getmRequestModel().beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
                getmRequestModel().endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            } else if (dateStr.equals("昨天")) {
                getmRequestModel().beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
                getmRequestModel().endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
            } else if (dateStr.equals("近7天")) {
                getmRequestModel().beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
                getmRequestModel().endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            } else if (dateStr.equals("近30天")) {
                getmRequestModel().beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
                getmRequestModel().endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            }
        }
    }

    /**
     * The picker is created once. Its callback stores the chosen range and reloads page 1. The
     * label drops the first five characters of each date and swaps '-' for '.', so a "yyyy-MM-dd"
     * value becomes "MM.dd", and the two are joined with '-'.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(getActivity(), getmRequestModel().beginDate, getmRequestModel().endDate,
                    new DatePickerWindow.OnDateSelectedListener() {

                        @Override
                        public void onDateSelected(String beginStr, String endStr) {
                            getmRequestModel().beginDate = beginStr;
                            getmRequestModel().endDate = endStr;
                            pagetIndex = 1;
                            // Dates of five characters or fewer keep their previous label, but the
                            // range is still stored and the list reloaded.
                            if (beginStr.length() > 5 && endStr.length() > 5) {
                                getmRequestModel().dateStr = beginStr.substring(5, beginStr.length()).replace("-", ".") + "-" + endStr.substring(5, endStr.length()).replace("-", ".");
                                setDateText();
                            }
                            getOrderList(1);
                        }
                    });
        }
        datePickerWindow.show();
        // Called after show so a reused picker opens on the range currently in the model.
        datePickerWindow.initDate(getmRequestModel().beginDate, getmRequestModel().endDate);
    }

    /**
     * An empty dateStr is shown as the default "近7天", which is the only value that leaves the
     * label unhighlighted.
     */
    private void setDateText() {
        String dateStr = getmRequestModel().dateStr;
        if (StringUtil.isEmpty(dateStr)) {
            dateStr = "近7天"; //默认近7天
        }
        // 只有选择了不是近七天的时候才展示 ，否则为选中状态
        mDateText.setSelected(!dateStr.equals("近7天"));
        mDateText.setText(dateStr);
    }

    /**
     * Uses the same precedence as getOrderTypeCheckItemStr. With no type label among the labels,
     * it shows the placeholder unhighlighted.
     */
    private void setOrderTypeText() {
        // 展示给接口传递时要的
        if (getmRequestModel().labels == null || getmRequestModel().labels.isEmpty()) {
            mOrderTypeText.setText("单据类型");
            mOrderTypeText.setSelected(false);
        } else {
            if (getmRequestModel().labels.contains("代客下单")) {
                mOrderTypeText.setText("代客下单");
                mOrderTypeText.setSelected(true);
            } else if (getmRequestModel().labels.contains("采购推单")) {
                mOrderTypeText.setText("采购推单");
                mOrderTypeText.setSelected(true);
            } else if (getmRequestModel().labels.contains("自助下单")) {
                mOrderTypeText.setText("自助下单");
                mOrderTypeText.setSelected(true);
            } else if (getmRequestModel().labels.contains("预约退货")) {
                mOrderTypeText.setText("预约退货");
                mOrderTypeText.setSelected(true);
            } else if (getmRequestModel().labels.contains("订货开单")) {
                mOrderTypeText.setText("订货开单");
                mOrderTypeText.setSelected(true);
            } else {
                mOrderTypeText.setText("单据类型");
                mOrderTypeText.setSelected(false);
            }
        }
    }

    /**
     * The label is not highlighted for exactly the four default statuses. With one status it shows
     * that option's data text (with its count when loaded); with several it shows the generic
     * title. It reads mSendStatusSelectList, which showStatusPopu keeps in step with statuss.
     */
    private void setStatusText() {
        ArrayList<String> status = getmRequestModel().statuss;
        if (status == null || status.isEmpty()) {
            mStatusText.setSelected(false);
            mStatusText.setText("发货状态");
            return;
        }
        if (status.size() == 4 && status.contains("Delivering") && status.contains("Sending") && status.contains("PartSent") && status.contains("Sent")) {
            mStatusText.setSelected(false);
        } else {
            mStatusText.setSelected(true);
        }
        if (status.size() == 1) {
            mStatusText.setText((String) mSendStatusSelectList.get(0).getData());
        } else {
            mStatusText.setText("发货状态");
        }
    }

    /**
     * Labels are part of the test as well, so choosing a document type also highlights the "more
     * filters" label.
     */
    private void setFilterSelect() {
        OrderSearchRequestModel model = getmRequestModel();
        if (model == null) {
            mMoreFilterText.setSelected(false);
            return;
        }
        // 按照业务逻辑，如果筛选的筛选框中有一个有数据则筛选按钮选中，没有则不选中
        if (!StringUtil.isEmpty(model.iId) ||
                !StringUtil.isEmpty(model.skuId) ||
                !StringUtil.isEmpty(model.creator) ||
                !StringUtil.isEmpty(model.receiverMobile) ||
                !StringUtil.isEmpty(model.receiverName) ||
                !model.otherLabels.isEmpty() ||
                !model.payLabels.isEmpty() ||
                (model.shopIds != null && !model.shopIds.isEmpty()) ||
                (model.oIds != null && !model.oIds.isEmpty()) ||
                (model.labels != null && !model.labels.isEmpty()) ||
                !model.hasStockArray.isEmpty()) {
            mMoreFilterText.setSelected(true);
        } else {
            mMoreFilterText.setSelected(false);
        }
    }

    /**
     * The first call creates the popup asynchronously and shows it from the creation callback;
     * later calls reuse it after sort(). The second callback opens the goods chooser for
     * "gotoGood" or the carrier chooser for "gotoLcIds"; anything else is an applied filter.
     */
    private void showMoreFilterPopu() {
        if (mOrderFilterPopu != null) {
            mOrderFilterPopu.sort();
            mOrderFilterPopu.showAsDropDown(mMoreFilterBtn);
        } else {
            OrderFilterSortPopu.create(getActivity(), getChildFragmentManager(), mRequestModel, popu -> {
                mOrderFilterPopu = popu;
                mOrderFilterPopu.addDimView(mRefreshLayout);
                mOrderFilterPopu.addDimView((ViewGroup) mBottomLayout);
                View mDropView = getActivity().getWindow().getDecorView().findViewById(R.id.layout_bottom_main);
                if (mDropView != null) {
                    mOrderFilterPopu.addDimView((ViewGroup) mDropView);
                }
                mOrderFilterPopu.setOnDismissListener(() -> {
                    setFilterSelect();
                });
                mOrderFilterPopu.showAsDropDown(mMoreFilterBtn);
                return null;
            }, (model, s) -> {
                if ("gotoGood".equals(s)) {
                    chooseGoods();
                } else if ("gotoLcIds".equals(s)) {
                    //去物流列表
                    chooseExpressCompanyActivity();
                } else {
                    // The popup's model object replaces the shared one, and page 1 is reloaded
                    // with it.
                    mRequestModel = (OrderSearchRequestModel) model;
                    pagetIndex = 1;
                    getOrderList(pagetIndex);
                }
            });
        }
    }

    private void chooseExpressCompanyActivity() {
        ChooseExpressCompanyActivity.startActivityForResult(this);
    }

    private void chooseGoods() {
        startActivityForResult(new Intent(getActivity(), ChooseGoodsOrSkuActivity.class), 105);
    }

    /**
     * 点击“全选”
     */
    private void notifyCheck() {
        List<OrderItemModel> list = mOrdersAdapter.getData();
        mWareHouseNameMap.clear();
        int count = 0;
        if (list != null) {//当前被选中的单据不把全选按钮置为true的时候，数量会显示0
            for (OrderItemModel model : list) {
                if (mOrdersAdapter.getShowTypeEnum() == OrdersAdapter.ShowTypeEnum.PURCHASE_ORDER) {
                    if ((model.labelsMap != null && model.labelsMap.contains("订单未确认")) || model.labelsMap.contains("已作废")) {
                        model.isSelected = false;
                        continue;
                    }
                }
                count++;
                model.isSelected = mAllCheckBox.isChecked();
            }
            mSelectedQtyText.setText(mAllCheckBox.isChecked() ? count + "" : "0");

            mOrdersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        doRefresh();
    }

    /**
     * Creates the model on demand and defaults dateStr to "近7天". Because preset ranges are
     * recomputed on every call, they follow the current day, while custom ranges (any other
     * dateStr) keep their stored dates. statuss and orderBy are made non-null, so callers can use
     * them without null checks. "本月" takes its start from getNextMonthFirstDay with offset 0.
     */
    public OrderSearchRequestModel getmRequestModel() {
        if (mRequestModel == null) {
            mRequestModel = new OrderSearchRequestModel(mOrderTabEnum);
        }
        if (StringUtil.isEmpty(mRequestModel.dateStr)) {
            mRequestModel.dateStr = "近7天";
        }
        if ("今天".equals(mRequestModel.dateStr)) {
            mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, 0);
            mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if ("昨天".equals(mRequestModel.dateStr)) {
            mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -1);
            mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        } else if ("近7天".equals(mRequestModel.dateStr)) {
            mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -6);
            mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if ("近30天".equals(mRequestModel.dateStr)) {
            mRequestModel.beginDate = DateUtil.getNextDay(DateUtil.YMD, -29);
            mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if ("本月".equals(mRequestModel.dateStr)) {
            mRequestModel.beginDate = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0);
            mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        }
        if (mRequestModel.statuss == null) {
            mRequestModel.statuss = new ArrayList<String>();
        }
        if (mRequestModel.orderBy == null) {
            mRequestModel.orderBy = new OrderSearchRequestModel.OrderBy();
        }
        return mRequestModel;
    }

    /**
     * 供外部调用
     *
     * @return recyclerView
     */
    public RecyclerView getmRecycleView() {
        return mRecycleView;
    }

    /**
     * Arms the one-shot load that setUserVisibleHint runs the next time the fragment becomes
     * visible.
     */
    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshRolePermission();
        if (getActivity() != null && isVisibleToUser && prepared) {
            getOrderList(pagetIndex);
            prepared = false;
        }
        // 校验是否需要刷新
        if (getActivity() != null && isVisibleToUser && needRefresh) {
            doRefresh();
            needRefresh = false;
        }
        // 扫码
        if (isVisibleToUser) {
            requestScanEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCaiBtn != null) {
            CharSequence createPurchaseType = UserConfigManager.getCreatePurchaseType();
            boolean isHiddenPurchaseMenuForLowVersion = TextUtils.isEmpty(createPurchaseType);
            mCaiBtn.setVisibility(isHiddenPurchaseMenuForLowVersion ? View.GONE : View.VISIBLE);
            ViewEKt.setNewVisibility(mLockCaiIv, !isHiddenPurchaseMenuForLowVersion && !UserConfigManager.getVersionIsSupper() ? View.VISIBLE : View.GONE);
        }
        requestScanEdit();
        if (getActivity() != null && needRefresh) {
            doRefresh();
            needRefresh = false;
        }
    }

    /**
     * Delayed by 100 ms so the focus request lands after pending layout and focus changes; the box
     * is cleared so the next code entered starts empty.
     */
    private void requestScanEdit() {
        if (mScanEdit != null) {
            mScanEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanEdit.setText("");
                    mScanEdit.requestFocus();
                }
            }, 100);
        }
    }

    /**
     * Fetches one page and prepares its rows. The request uses the field pagetIndex as the page
     * number, while pageNum only decides whether the rows replace the list (1) or are appended.
     * Button ids are built on the device from labels and status, and rows hidden in batch-pay mode
     * are dropped.
     */
    private void getOrderList(int pageNum) {
        showProgress();
        SaleOrderApi.searchOrders(getmRequestModel(), pagetIndex, new OkHttpCallback<ArrayList<OrderItemModel>>() {
            @Override
            public void onResponse(int code, ArrayList<OrderItemModel> itemModelList, int ret) {
                ArrayList<OrderItemModel> itemModelList2 = new ArrayList<>();//筛选一下，使得订单信息正确
                OrdersAdapter.ShowTypeEnum showType = mOrdersAdapter.getShowTypeEnum();
                // In batch-pay mode, unconfirmed return bookings and other unconfirmed orders are
                // skipped, so only orders that can take payment are listed.
                for (OrderItemModel model : itemModelList) {
                    //批量收款 --> 预约退货  =》不显示
                    if (showType == OrdersAdapter.ShowTypeEnum.PAY_LOT && (
                                    //预约退货, 过滤不显示
                                    (model.getLabels2List().contains("预约退货")
                                         // 过滤 未确认的预约退货
                                         && !model.getLabels2List().contains("订单确认")
                                    )
                                    // 不是预约退货 且是未确认状态过滤掉
                                    || (model.labelsMap != null &&
                                            model.labelsMap.contains("订单未确认")
                                            && (model.getLabels2List().isEmpty() || !model.getLabels2List().contains("预约退货"))
                                       )
                            ) ){
                        continue;
                    }

                    List<String> labelsMap = model.labelsMap;
                    OrderStatusEnum statusEnum = model.getOrderStatusEnum();
                    // 接口没有给 配发货等 操作，现在本地操作
                    model.labelsBtn = getHandleArray(model);
                    //取消领取
                    boolean condition = !StringUtil.isEmpty(model.confirmName) && (
                            statusEnum == OrderStatusEnum.NO_SENT ||
                                    statusEnum == OrderStatusEnum.PARTIAL ||
                                    statusEnum == OrderStatusEnum.SENDING_NO_SENT ||
                                    statusEnum == OrderStatusEnum.SENDING_PARTIAL
                    );
                    // The cancel-claim button needs a claimer and a not-yet-fully-shipped status.
                    // It is shown to the claimer, a manager or a maintainer, and never on 供销+
                    // orders.
                    if (condition) {
                        // 预约退货 有“确认接单”按钮，确认后，判断是否有“取消领取”按钮
                        String confirmName = model.confirmName;
                        boolean isCurUserConfirmTask = confirmName.equals(UserInfoManager.getUName());
                        if ((isCurUserConfirmTask
                                || UserInfoManager.getIsManager()
                                || JustSP.getInstance().getJustSettingBoolean("isWeihuyuan", false)) &&
                                !(Lists.notEmpty(labelsMap) && labelsMap.contains("供销+"))
                        ) { // 确认接单人和当前登录账号相同 或者是 店铺管理员 或者是店铺维护员
                            model.labelsBtn.add(DfModelIconBeanImplConstants.get取消领取().getId());
                        }
                    }

                    // Voided orders get no merge, share, batch-pay or batch-print buttons; every
                    // order still gets "print sales order" just below.
                    if (statusEnum != OrderStatusEnum.CANCELLED) {//作废订单，不显示
                        //合并打印/批量收款
                        if (statusEnum != OrderStatusEnum.SPLIT && statusEnum != OrderStatusEnum.MERGED) {
                            model.labelsBtn.add(DfModelIconBeanImplConstants.get合并打印().getId());
                            model.labelsBtn.add(DfModelIconBeanImplConstants.get合并分享().getId());
                            //欠款金额非0时，才显示批量收款
                            //1、欠款金额非0,2、没有标签预约退货
                            if ((!model.getLabels2List().contains("预约退货") || model.getLabels2List().contains("订单确认")) &&
                                    StringUtil.toFloat(model.waitPayAmount) != 0 &&
                                    !(model.labelsMap != null && model.labelsMap.contains("订单未确认"))
                            ) {
                                model.labelsBtn.add(DfModelIconBeanImplConstants.get批量收款().getId());
                            }
                        }
                        //批量打印
                        model.labelsBtn.add(DfModelIconBeanImplConstants.get批量打印().getId());
                    }
                    model.labelsBtn.add(DfModelIconBeanImplConstants.get打印销售单().getId());
                    //订单全选时，新增项也要选中状态
                    if (mAllCheckBox.isChecked()) {
                        model.isSelected = true;
                    }

                    //初始欠款的不显示按钮
                    if (model.type.equals("初始欠款")) {
                        model.labelsBtn.clear();
                    }

                    // A null labelsMap counts as not a customer order here.
                    boolean isCustSaleOrder = labelsMap != null && (labelsMap.contains("自助") ||
                            labelsMap.contains("推单") ||
                            labelsMap.contains("未绑定"));
                    // Customer-origin orders get "view original" only after confirmation. Split
                    // and merged orders never get it.
                    if (!isCustSaleOrder || labelsMap.contains("订单确认")
                    ) {
                        if (!model.labelsBtn.contains("查看原单") ) {
                            if (!model.isSplit() && !model.isMerged()) {
                                model.labelsBtn.add(DfModelIconBeanImplConstants.get查看原单().getId());
                            }
                        }
                    }

                    model.initSystemLabelArray();

                    itemModelList2.add(model);
                }
                // 上拉加载 = 2，下拉刷新 = 1
                if (pageNum == 1) {
                    // Page 1 replaces every row, so per-warehouse counts start over.
                    mWareHouseNameMap.clear();
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(itemModelList2);
                    // The test uses the server's row count before filtering. For example, 50
                    // returned with 5 skipped still counts as a full page, and paging continues.
                    if (itemModelList.size() < pagetSize) {
                        mOrdersAdapter.loadMoreEnd();
                    }
                } else {
                    mRefreshLayout.finishLoadMore();
                    if (itemModelList.size() < pagetSize) {
                        mOrdersAdapter.loadMoreEnd();
                    } else {
                        mOrdersAdapter.loadMoreComplete();
                    }
                    mOrdersAdapter.addData(itemModelList2);
                }

                DialogJst.stopLoading();
                // Batch modes refresh the selected count, since new rows may arrive selected.
                if (showType != OrdersAdapter.ShowTypeEnum.NORMAL) {
                    setSelectedQtyText();
                }

            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                DialogJst.stopLoading();
                // A failed later page rolls the index back so the next load-more asks for the same
                // page again. For example, a failure on page 3 leaves the index at 2.
                if (pageNum > 1) {
                    mOrdersAdapter.loadMoreFail();
                    pagetIndex -= 1;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(getActivity(), msg);
            }

        });
    }

    /**
     * Builds an order's action button ids from its labels. No labels, voided, split, merged, or
     * shipped and settled gives no buttons. An unconfirmed customer-origin order gets only
     * "confirm order". Otherwise shipping buttons depend on version and warehouse, and "collect
     * payment" is added unless the order is 供销+.
     */
    private ArrayList<String> getHandleArray(OrderItemModel orderItemModel) {
        List<String> labelsMap = orderItemModel.labelsMap;
        String wmsCoId = orderItemModel.wmsCoId;
        int arrearsQty = orderItemModel.arrearsQty;
        ArrayList<String> handleArray = new ArrayList<>();
        if (labelsMap == null || labelsMap.isEmpty()//如果states为空，按钮全都不显示
                || labelsMap.contains("已作废")
                || labelsMap.contains("被拆分")
                || labelsMap.contains("被合并")
                || (labelsMap.contains("已发货") && labelsMap.contains("已结清"))
        ) {
            return handleArray;
        }
        //如果为自助、未绑定、自动等单子
        boolean isCustSaleOrder = labelsMap.contains("自助") ||
                labelsMap.contains("推单") ||
                labelsMap.contains("未绑定");
        if (isCustSaleOrder && !labelsMap.contains("订单确认")){
            if (!handleArray.contains(DfModelIconBeanImplConstants.get确认接单().getName())) {
                handleArray.add(DfModelIconBeanImplConstants.get确认接单().getId());
            }
            return handleArray;
        }

        // 不是供销+的数据，分销Plus 不给直接发货和 配货，没有欠货，部分发货，并且 全部发货的 不给配发货按钮
        boolean condition = !labelsMap.contains("供销+")
                && !isDrpOrderPlus(orderItemModel)
                && arrearsQty > 0
                && !labelsMap.contains("已发货")
                && !labelsMap.contains("全部发货");
        if (condition) {
            // The free version gets direct shipping only. Paid versions get pick-and-ship, or
            // pick-only when the warehouse has position management, plus the arrange-by-stock and
            // manual-arrange buttons when their settings allow.
            if (UserConfigManager.getVersionIsFree()) {
                handleArray.add(DfModelIconBeanImplConstants.get直接发货().getId());
            } else {
                //确保仓库管理服务对应仓库开通
                boolean isOpen = WarehouseManager.findWarehousePackActivated(wmsCoId, "");
                if (!isOpen) {//是否拥有仓位管理
                    if (!handleArray.contains(DfModelIconBeanImplConstants.get配发货().getName())) {
                        handleArray.remove(DfModelIconBeanImplConstants.get配货().getId());
                        handleArray.add(DfModelIconBeanImplConstants.get配发货().getId());
                    }
                } else {
                    //仓位管理显示配货按钮
                    if (!handleArray.contains(DfModelIconBeanImplConstants.get配货().getName())) {
                        handleArray.remove(DfModelIconBeanImplConstants.get配发货().getId());
                        handleArray.add(DfModelIconBeanImplConstants.get配货().getId());
                    }
                }
                // 按库存安排配发货
                if (!handleArray.contains(DfModelIconBeanImplConstants.get自动按库存配发货().getName()) && isShowSentHasStockBtn(orderItemModel)) {
                    handleArray.add(DfModelIconBeanImplConstants.get自动按库存配发货().getId());
                }

                // 手动安排配发货
                if (!handleArray.contains(DfModelIconBeanImplConstants.get手动安排配发货().getName()) && isShowManualSentBtn()) {
                    handleArray.add(DfModelIconBeanImplConstants.get手动安排配发货().getId());
                }
            }
        }

        if (!labelsMap.contains("供销+") && !handleArray.contains(DfModelIconBeanImplConstants.get收款().getName())) {
            handleArray.add(DfModelIconBeanImplConstants.get收款().getId());
        }
        return handleArray;
    }

    /**
     * 分销Plus
     */
    private boolean isDrpOrderPlus(OrderItemModel bean) {
        return bean != null && !TextUtils.isEmpty(bean.type) && bean.type.contains("分销Plus");
    }

    /**
     * 接受本地执行前调用
     */
    public void getOrderDetail(String orderId) {
        showProgress();
        SaleOrderApi.loadFullOrder(orderId, new SuccessFailureCallBack<OrderDetailModel>() {
            @Override
            public void onSuccess(OrderDetailModel itemModelList) {
                // 查看是否存在未绑定SKU，如果有则跳转至绑定页面
                boolean isNeedGotoSkuBind = needGotoBindActivity(itemModelList, true);
                if (!isNeedGotoSkuBind) {
                    SaleOrderApi.confirmTaking(orderId).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(responseData -> {
                        showToast("订单已确认");
                        doRefresh();
                        dismissProgress();
                    }, t -> {
                        dismissProgress();
                        if (t instanceof ServerException && 120 == ((ServerException) t).getCode()) {
                            DFIosStyleHint.showNow(getChildFragmentManager(), "错误", t.getMessage(), "取消", "去设置", new DFIosStyleHint.Callback() {
                                @Override
                                public void rightClick() {
                                    CustomerDetailActivity.startActivityForResult((BaseActivity) ActivityUtils.getCurrentActivity(), itemModelList.cusId, itemModelList.cusName, 2);
                                }

                                @Override
                                public void leftClick() {

                                }
                            });
                        } else {
                            JhtDialog.showError(getActivity(), t.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(String exception) {
                JhtDialog.showError(getActivity(), exception);
                DialogJst.stopLoading();
            }
        });
    }

    /**
     * Returns true when any SKU's exists text equals "false", ignoring case; an empty list returns
     * false.
     */
    private boolean hasUnbindSku(ArrayList<SkuCheckModel> skuList) {
        for (SkuCheckModel model : skuList) {
            if (model.exists.equalsIgnoreCase("false")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the order into the SKU-check model used by the bind screen. The source customer id is
     * preferred over cusId when present, and each item is copied field by field through a JSON
     * round trip before qty and price are set. Only when an unbound SKU is found is the data
     * handed to the bind manager and the screen opened with request code 10.
     */
    private boolean needGotoBindActivity(OrderDetailModel itemModel, boolean isNeedOrderId) {
        DrpSkusModel drpSkusModel = new DrpSkusModel();
        drpSkusModel.skus = new ArrayList<SkuCheckModel>();

        if (!StringUtil.isEmpty(itemModel.drp_co_id_from)) {
            drpSkusModel.cusId = itemModel.drp_co_id_from;
        } else {
            drpSkusModel.cusId = itemModel.cusId;
        }

        drpSkusModel.cusName = itemModel.cusName;
        drpSkusModel.remark = itemModel.remark;
        if (isNeedOrderId) {
            drpSkusModel.orderId = itemModel.oId;
        }

        //集合转化
        for (OrderDetailModel.OrderSkuItem skuItem : itemModel.items) {
            String jsonString = JSON.toJSONString(skuItem);
            SkuCheckModel model1 = JSONObject.parseObject(jsonString, SkuCheckModel.class);
            model1.checkedQty = skuItem.qty;
            model1.price = skuItem.price;
            model1.cusPrice = model1.price;
            drpSkusModel.skus.add(model1);
        }

        //判断是否有未绑定Sku
        if (hasUnbindSku(drpSkusModel.skus)) {
            Intent intent = new Intent(getActivity(), OrderSkuBindActivity.class);
            WareHouseEntity wareHouseEntity = new WareHouseEntity();
            wareHouseEntity.wmsCoId = itemModel.wmsCoId;
            wareHouseEntity.wmsCoName = itemModel.wmsCoName;
            dismissProgress();
            PushOrderSkuBindControllerManager.getInstance().initData(drpSkusModel, itemModel);
            startActivityForResult(intent, 10);
            return true;
        }
        return false;
    }

    /**
     * Collecting payment needs the menu permission, permission to see sale prices, and a payment
     * method bound to the account. Only then is the order loaded and the payment screen opened.
     */
    private void gotoPayActivity(String oid, boolean isByPass) {
        // 点击收款，需要判断是否有收款权限，如果没有权限，提示，
        if (!(MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-销售单-收款")))
            return;
        if (!UserConfigManager.getIsShowSalePrice()) {//是否有销售价
            ToastUtil.getInstance().showToast("您没有查看销售价的权限，可以联系管理员开通");
        } else if (UserConfigManager.getIsOnlyUseArrears()) {
            DFIosStyleHint.showIKnow(getChildFragmentManager(), "此账号未绑定支付方式，请到【员工管理】绑定支付方式！");
        } else {
            showProgress();
            SaleOrderApi.loadModifyOrder(oid, true).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(responseData -> {
                PayMoneyActivity.startActivityForResult(this, oid);
                dismissProgress();
            }, t -> {
                dismissProgress();
                JhtDialog.showError(getActivity(), t.getMessage());
            });
        }
    }

    /**
     * Follows the split-deliveries setting.
     */
    private boolean isShowManualSentBtn() {
        return UserConfigManager.getIsSplitDeliveries();
    }

    // 扫码 -》 查询
    private void setOrderScan(String scanCode) {
        if (scanCode == null) {
            return;
        }
        String scanCodes[] = null;
        if (scanCode.contains(",")) {
            scanCodes = scanCode.split(",");
        }

        if (mOrderFilterPopu != null) {
            mOrderFilterPopu.setScanOid(scanCode);
        }
        getmRequestModel().oIds.clear();
        if (scanCodes != null) {
            Collections.addAll(getmRequestModel().oIds, scanCodes);
        } else {
            getmRequestModel().oIds.add(scanCode);
        }
        // 按照业务逻辑，如果筛选的筛选框中有一个有数据则筛选按钮选中，没有则不选中
        setFilterSelect();
        pagetIndex = 1;
        getOrderList(pagetIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requestScanEdit();
        if (requestCode == 105 && data != null) {
            if (resultCode == 0) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                if (productModel != null && mOrderFilterPopu != null) {
                    mOrderFilterPopu.setGood(productModel);
                }
            } else if (resultCode == -1) {
                SkuCheckModel model = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mOrderFilterPopu != null && model != null) {
                    mOrderFilterPopu.setGood(model);
                }
            }
            return;
        }

        if (resultCode == -1) {
            if (requestCode == 10) {//刷新列表
                // Without a returned remark the whole list refreshes. With one, only the
                // last-clicked row is patched, and only when its index is still in range.
                if (data == null || !data.hasExtra("remark")) {
                    doRefresh();
                } else {
                    String remark = data.getStringExtra("remark");
                    if (clickPosition > -1
                            && clickPosition < mOrdersAdapter.getData().size()) {
                        mOrdersAdapter.getData().get(clickPosition).remark = remark;
                        mOrdersAdapter.notifyItemChanged(clickPosition);
                    }
                }
            } else if (requestCode == 910) {//扫码结果
                setOrderScan(data.getStringExtra("text"));
            } else if (requestCode == 99) {
                DrpModel drpModel = data == null ? null : (DrpModel) data.getSerializableExtra("drpModel");

                // No selection, or the "all customers" entry, resets the label and sets an empty
                // customer filter.
                if (drpModel == null || drpModel.text.equals("全部客户")) {
                    mDrpText.setText("选择客户");
                } else {
                    mDrpText.setText(drpModel.text);
                }
                getmRequestModel().cusId = (drpModel == null ? "" : drpModel.value);
                pagetIndex = 1;
                getOrderList(pagetIndex);

            } else if (ChooseExpressCompanyActivity.REQUEST_CODE == requestCode) {//选择物流/快递
                LogisticsCompanyModel model = (LogisticsCompanyModel) data.getSerializableExtra(ChooseExpressCompanyActivity.RESULT_KEY);
                mOrderFilterPopu.setLogisticsCompanyModel(model);
            }
        }
    }

    @Override
    public void doCommon() {
        if (mSelectPrintType == PrintTypeEnum.SALEORDERSUMMARY) {
            //合并打印销售单
            doPrintBtnCommit();
        } else {
            new PrintManager((BaseActivity) getActivity(),
                    PrintTypeEnum.SALE).printOrder(mSelectOId);
        }
    }

    /**
     * Reads the saved pick settings JSON and returns its sort tag. With nothing saved it returns
     * "库存仓位排序".
     */
    private String getSortType() {
        String pickOrderSettingJson = JustSP.getInstance().getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(pickOrderSettingJson)) {
            PickOrderSettingModel pickOrderSettingModel = JSON.parseObject(pickOrderSettingJson, PickOrderSettingModel.class);
            return pickOrderSettingModel.sortEnum.tag;
        } else {
            return "库存仓位排序";
        }
    }

    /**
     * Starts picking the whole order. The version gate is checked again, so it also applies here.
     * A stock-data result records its outbound id on the row, flags 供销+ orders, passes the data on
     * and opens the pick screen in batch mode when the order ships in batches. String results show
     * the same dialogs as beginPickInout.
     */
    private void pickOrOrder(OrderItemModel itemModel, int pos) {
        //配货验货/配发货 判断
        if (VersionDetailManager.gotoVersionDetailActivity(getActivity(), "配货验货")) {
            return;
        }
        showProgress();
        SaleOrderApi.beginPickOrder(itemModel.oId, getSortType()).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe(result -> {
            dismissProgress();
            boolean isHasStockData = !(result instanceof String);
            if (isHasStockData) {
                DeliverIntentModel model2 = (DeliverIntentModel) result;
                itemModel.ioId = (model2.drpSkusModel.ioId);
                if (Lists.notEmpty(itemModel.labelsMap)) {
                    model2.setGongxiaoPlus(itemModel.labelsMap.contains("供销+"));
                }
                DataControllerManager.getInstance().setPassData(model2);
                boolean isBatch = itemModel != null && itemModel.getLabels2List().contains("分批发货");
                PickOrderActivity.startActivity((AppCompatActivity) getActivity(), null, isBatch, 10);
            } else {
                if (((String) result).equalsIgnoreCase("ONLY_RETURN")) {
                    JhtDialog.showConfirm(getActivity(), "单据中包含退货商品，退货商品不需要配发货！", v -> {

                    });
                } else if (((String) result).equalsIgnoreCase("WaitFConfirm")) {
                    JhtDialog.showWarmTip(getActivity(), "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                }
            }

            // String results stop here, so the claimer and buttons change only when picking
            // actually started.
            if (!isHasStockData) return;
            // 更新标签
            itemModel.confirmName = UserInfoManager.getUName();
            if (!StringUtil.isEmpty(itemModel.confirmName) && !itemModel.labelsBtn.contains("取消领取")) {
                if (!Lists.notEmpty(itemModel.labelsMap) || !itemModel.labelsMap.contains("供销+")) {
                    itemModel.labelsBtn.add(DfModelIconBeanImplConstants.get取消领取().getId());
                }
            }
            itemModel.initSystemLabelArray();
            mOrdersAdapter.notifyItemChanged(pos + mOrdersAdapter.getHeaderLayoutCount());
        }, t -> {
            dismissProgress();
            JhtDialog.showError(getActivity(), t.getMessage());
        });
    }

    /**
     * 取消领取
     */
    private void releaseSaleOut(OrderItemModel itemModel, int position) {
        showProgress();
        ArrayList<String> ioIds = new ArrayList<>();
        ioIds.add(itemModel.ioId);
        InOutApi.releaseSaleOuts(ioIds, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String s, int i) {
                dismissProgress();
                showToast("取消成功");
                itemModel.labelsBtn.remove(DfModelIconBeanImplConstants.get取消领取().getId());
                itemModel.confirmName = "";
                itemModel.initSystemLabelArray();
                mOrdersAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    /**
     * Releases every claim on the order by its id, and updates the row the same way as
     * releaseSaleOut.
     */
    private void releaseSaleOutByOId(OrderItemModel itemModel, int position) {
        showProgress();
        InOutApi.releaseSaleOutsByoId(itemModel.oId, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String s, int i) {
                dismissProgress();
                showToast("取消成功");
                itemModel.labelsBtn.remove(DfModelIconBeanImplConstants.get取消领取().getId());
                itemModel.confirmName = "";
                itemModel.initSystemLabelArray();
                mOrdersAdapter.notifyItemChanged(position);
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }


    @Override
    protected String[] provideBroadcastActions() {
        String[] actions = super.provideBroadcastActions();
        List<String> mActionList = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(mActionList, actions);
        }
        mActionList.add(ActionConstant.ACTION_ORDER_REFRESH);
        mActionList.add(ActionConstant.ACTION_ORDER_REFRESH_FILTER);
        mActionList.add("action_change_bind_warehouse");
        return mActionList.toArray(new String[mActionList.size()]);
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        //过滤 从其他 Fragment 或者 Activity 中发过来的 刷新单据列表的广播
        if (TextUtils.equals(action, ActionConstant.ACTION_ORDER_REFRESH)) {
            if (isLazyLoaded()) {
                needRefresh = true;
                if (getUserVisibleHint()) {
                    doRefresh();
                }
            }
        } else if (action.equals(ActionConstant.ACTION_ORDER_REFRESH_FILTER)) {// 刷新单据 请求参数 广播
            OrderSearchRequestModel newRequestModel = (OrderSearchRequestModel) intent.getSerializableExtra("requestModel");
            if (newRequestModel != null
                    && mRequestModel != null
                    && newRequestModel.orderTab == mRequestModel.orderTab
            ) {
                // The broadcast model is used only for the tab comparison; the reload runs with
                // this fragment's own model.
                setRequestModel(mRequestModel);
                pagetIndex = 1;
                getOrderList(pagetIndex);
            }
        } else if (action.equals("action_change_bind_warehouse")) {
            //仓库更换后重置本地筛选中的仓库
            Timber.d("OrdersSubFragment");
            resetWarehouse();
        }
    }

    /**
     * The list is shown only with both the documents permission and the sales-order permission;
     * otherwise the no-access view replaces it. The null checks allow calls before initView.
     */
    private void refreshRolePermission() {
        boolean isShow = MenuConfigManager.isShow("@单据");
        // 切换单据时，销售单权限控制
        isShow = MenuConfigManager.isShow("@单据-销售单") && isShow;
        if (isShow) {//有单据-销售单权限
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.GONE);
            }
            if (mContentLayout != null) {
                mContentLayout.setVisibility(View.VISIBLE);
            }
        } else {//缺少权限
            if (mNoInforView != null) {
                mNoInforView.setVisibility(View.VISIBLE);
            }
            if (mContentLayout != null) {
                mContentLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Opens the batch settlement dialog for the summed unpaid amount and the selected order ids,
     * and reloads page 1 when it completes.
     */
    private void showPayDialog(String finalTotalWaitPayAmount, String cusId, String cusName, ArrayList<String> ioIds) {
        DFPay.showBuyersClearAccount(
                getChildFragmentManager(),
                finalTotalWaitPayAmount,
                cusId,
                cusName,
                ioIds,
                false,
                false,
                false,
                () -> {
                    pagetIndex = 1;
                    getOrderList(pagetIndex);
                }
        );
    }


    /**
     * Return bookings never get the arrange-by-stock button. Otherwise the status must be exactly
     * 未发货 (ignoring case) or contain 部分发货 or 发货中, and the split-deliveries setting must be on.
     */
    private boolean isShowSentHasStockBtn(OrderItemModel orderItemModel) {
        if (orderItemModel.labels != null && orderItemModel.labels.contains("预约退货")) {
            return false;
        }
        String statusText = orderItemModel.statusText;
        if (!statusText.equalsIgnoreCase("未发货")
                && !statusText.contains("部分发货")
                && !statusText.contains("发货中")
        ) {//如果不是未发货和部分发货和发货中，不现实按库存安排按钮
            return false;
        }
        return UserConfigManager.getIsSplitDeliveries();
    }

    /**
     * Views of the sending-status hint banner bound in initView; the sort popup also dims the
     * banner.
     */
    private LinearLayout mTopHintLl;
    private ImageView mTopHintIv;
    private TextView mTopHintTv;
    private TextView mTopHintEnsureTv;
}
