/*
 * Shows a paged, filterable list of warehouse in/out orders for the order type given to the
 * constructor. From the list the user can claim an order and start picking it, ship or release
 * selected orders, void or cancel distribution, and print order or handover sheets. initView
 * builds the views, creates the single shared mRequestModel in initSearchData and loads page one.
 * The status, date, filter and sort popups wired in initListener each change that model, reset
 * page_index to 1 and call getOrderList. Selection lives in each adapter item's isSelected flag,
 * and caculateQty rebuilds mSelectedModels from those flags. Printing finishes through the print
 * broadcast handled in onReceiveBroadcast and through onActivityResult.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.inout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint;
import com.tortarel.jht.basemodule.dialog.DFModelBottom;
import com.tortarel.jht.basemodule.model.DFModelBeanImpl;
import com.tortarel.jht.basemodule.old.base.ActionConstant;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager;
import com.tortarel.jht.midappfeaturesmodule.dialog.date.DFDateSelect;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPop;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop.TopModelSingleSelectPopModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.InoutOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseDrpActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.DeliveryOrderAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.InoutOrderTabEnum;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;
import com.tortarel.juhuotong.speed.ui.home.popu.InoutFilterSortPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.OrderHandlePopu;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

//出入库单列表
public class InoutOrdersFragment extends BaseFragment {
    private LinearLayout mStatusLl;
    private TextView mStatusTv;
    private LinearLayout mDateLl;
    private TextView mDateTv;
    private LinearLayout mFilterLl;
    /**
     * Holds the send and cancel buttons. It is visible only while the waiting-to-ship status is
     * selected. It is also cast to ViewGroup so popups can dim it.
     */
    private View mBottomLayout;
    private RecyclerView mRecycleView;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Select-all checkbox. It is unchecked again after every list load, send, release or bulk
     * cancel.
     */
    private CheckBox mAllBox;
    private TextView mQtyText;
    /**
     * Its data list is the source of truth for selection: caculateQty scans it for items whose
     * isSelected is true.
     */
    private DeliveryOrderAdapter mAdapter;

    /**
     * Created on the first call to showFilterPop through an asynchronous callback, then reused.
     * Until then it is null, so product, customer and scan results cannot be pushed into it.
     */
    private InoutFilterSortPopu mFilterPopu;
    /**
     * Created lazily in showSortPopu and reused on later calls.
     */
    private DropMenuPopu mSortPopu;


    //待出库
    private final TopModelSingleSelectPopModel mWaitConfirmStatus = new TopModelSingleSelectPopModel("WaitConfirm", "待出库", true, List.of("WaitConfirm"));
    //已出库
    private final TopModelSingleSelectPopModel mConfirmedStatus = new TopModelSingleSelectPopModel("Confirmed", "已出库", false, List.of("Confirmed"));
    //已退货
    private final TopModelSingleSelectPopModel mConfirmedReturnStatus = new TopModelSingleSelectPopModel("Confirmed", "已退货", false, List.of("Confirmed"));
    //已作废
    private final TopModelSingleSelectPopModel mCancelledStatus = new TopModelSingleSelectPopModel("Cancelled", "已作废", false, List.of("Cancelled", "Delete"));
    /**
     * Decides what tapping an item does and how the adapter renders rows. It is kept in step with
     * mSelectStatusModel in showStatusPop and initSearchData.
     */
    private InoutOrderTabEnum mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;
    //筛选弹窗状态
    private final ArrayList<TopModelSingleSelectPopModel> mShowStatusList = new ArrayList<>();
    /**
     * Compared by identity throughout. mConfirmedStatus and mConfirmedReturnStatus carry the same
     * "Confirmed" status data, so only the object reference tells which label is meant.
     */
    private TopModelSingleSelectPopModel mSelectStatusModel = mWaitConfirmStatus;

    //今天
    private final TopModelSingleSelectPopModel mTodayDate = new TopModelSingleSelectPopModel("今天", "今天");
    //昨天
    private final TopModelSingleSelectPopModel mYesterdayDate = new TopModelSingleSelectPopModel("昨天", "昨天");
    //近7天
    private final TopModelSingleSelectPopModel mLast7DaysDate = new TopModelSingleSelectPopModel("近7天", "近7天", true);
    //近30天
    private final TopModelSingleSelectPopModel mLast30DaysDate = new TopModelSingleSelectPopModel("近30天", "近30天");
    //自定义
    private final TopModelSingleSelectPopModel mCustomDayDate = new TopModelSingleSelectPopModel("自定义", "自定义");
    /**
     * Custom range bounds, filled only when the date dialog is confirmed. refreshDateUi drops the
     * first five characters, so the text is expected to start with a four-character year and one
     * separator.
     */
    private final StringBuilder mStartDateSb = new StringBuilder();
    private final StringBuilder mEndDateSb = new StringBuilder();
    //筛选弹窗日期
    private final ArrayList<TopModelSingleSelectPopModel> mShowDateList = new ArrayList<>(Arrays.asList(mTodayDate, mYesterdayDate, mLast7DaysDate, mLast30DaysDate, mCustomDayDate));
    /**
     * Starts at the last-7-days model, the only date model built with the default flag. isDefault
     * on it decides whether the date tab stays highlighted.
     */
    private TopModelSingleSelectPopModel mSelectDateModel = mLast7DaysDate;

    /**
     * Set on a long press together with mSelectPrintType. When the printer picker returns
     * RESULT_OK for PrintManager.PRINT_REQUEST, onActivityResult prints this order with that type.
     */
    private DeliveryOrderItemModel mSelectItemModel;
    private PrintTypeEnum mSelectPrintType;
    /**
     * Rebuilt from scratch by caculateQty. The send, release and cancel handlers also clear it
     * after they succeed.
     */
    private final ArrayList<DeliveryOrderItemModel> mSelectedModels=new ArrayList<>();

    /**
     * Only "销售出仓" counts as an outbound order: it gets the waiting, shipped and voided tabs plus
     * the void menu entry. Any other value gets the returned and voided tabs. The value is also
     * sent as the request type.
     */
    private String orderType = "销售出仓";
    /**
     * Created in initSearchData. It is replaced as a whole when the filter popup applies a new
     * model, and every list request sends it.
     */
    private OrderSearchRequestModel mRequestModel;


    /**
     * Together with wms_co_id, the order whose handover sheet onReceiveBroadcast prints after its
     * order sheet has printed, in the combined print flow.
     */
    private String mIo_id = "";
    private String wms_co_id = "";
    private boolean mIsPrintInoutAndHandoverOrder = false;
    /**
     * With excludeLabels, the print and label filters chosen while a "Confirmed" status was
     * active. getOrderList copies them back only when the request contains "Confirmed" and clears
     * them otherwise, so they survive switching to another tab and back.
     */
    private String isPrint = null;
    private ArrayList<String> excludeLabels = new ArrayList<>();
    private boolean isSaleOrderClear;

    /**
     * The two options shown by showDFBottom. They are told apart by reference comparison with
     * OPTION_CANCEL_CLAIM.
     */
    private final ArrayList<DFModelBeanImpl> mMoreOptionList = new ArrayList<>();
    private final DFModelBeanImpl OPTION_CANCEL_DISTRIBUTION = new DFModelBeanImpl("取消配货", "1");
    private final DFModelBeanImpl OPTION_CANCEL_CLAIM = new DFModelBeanImpl("取消认领", "2");

    /**
     * The order type must be non-null: isOutOrder and initSearchData call equals on it.
     */
    public InoutOrdersFragment(String orderType) {
        this.orderType = orderType;
        mMoreOptionList.add(OPTION_CANCEL_DISTRIBUTION);
        mMoreOptionList.add(OPTION_CANCEL_CLAIM);
    }

    //初始化控件
    @Override
    protected void initView(View v) {
        mStatusLl = v.findViewById(R.id.status_ll);
        mStatusTv = v.findViewById(R.id.status_tv);
        mDateLl = v.findViewById(R.id.data_ll);
        mDateTv = v.findViewById(R.id.data_tv);
        mFilterLl = v.findViewById(R.id.filter_ll);

        mBottomLayout = v.findViewById(R.id.layout_bottom);
        mRecycleView = v.findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRefreshLayout = v.findViewById(R.id.refreshlayout);

        // Each child click below reads its order from the clicked view's tag, so the adapter is
        // expected to tag child views with their DeliveryOrderItemModel.
        mAdapter = new DeliveryOrderAdapter();
        mAdapter.setOrderType(orderType);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setHideCheckBox(true);
        LayoutInflater mLayoutInflater = getLayoutInflater();
        View mEmptyView = mLayoutInflater.inflate(R.layout.layout_empty, null);
        // Match-parent layout params make the empty view fill the list area.
        mEmptyView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mAdapter.setEmptyView(mEmptyView);

        mAllBox = v.findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(mAllBox, 18);
        mQtyText = v.findViewById(R.id.tv_qty);

        //初始化筛选数据
        initSearchData();
        //获取出库单列表
        getOrderList();
        getClearModel();
    }

    //是不是出库单？
    private boolean isOutOrder() {
        // Matches the type string exactly, so any other value is treated as a return or other
        // document.
        return orderType.equals("销售出仓");
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_inout_orders;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: network calls are made directly from this fragment.
        return null;
    }

    @Override
    protected void initData(View v, Bundle b) {
    }

    //初始化监听
    @Override
    protected void initListener() {
        mStatusLl.setOnClickListener(v -> {
            showStatusPop();
        });
        mDateLl.setOnClickListener(v -> {
            showDatePop();
        });
        mFilterLl.setOnClickListener(v -> {
            showFilterPop();
        });
        // Pull to refresh goes back to page one, and getOrderList then replaces the adapter data
        // instead of appending.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mRequestModel.page_index = 1;
            getOrderList();
        });
        // Loading more advances the page first. If that request fails, getOrderList steps
        // page_index back so the next attempt asks for the same page.
        mAdapter.setOnLoadMoreListener(() -> {
            mRequestModel.page_index++;
            getOrderList();
        }, mRecycleView);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Guards against clicks on positions beyond the current data, for example after rows
            // were removed.
            if (mAdapter.getData() != null && position < mAdapter.getData().size()) {
                int childViewId = view.getId();
                final DeliveryOrderItemModel item = (DeliveryOrderItemModel) view.getTag();
                if (childViewId == R.id.layout_express) {
                    CopyUtil.copyLabel(getContext(), item.pickupCode, "已复制取件码到剪切板");
                } else if (childViewId == R.id.layout_content) {
                    // On the waiting tab a tap claims the order for picking. This needs the ship
                    // permission, and the order must be unclaimed or already claimed by the
                    // current user. The last argument marks a split shipment when the labels
                    // contain "分批发货".
                    if (mOrderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED) {
                        if (MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-销售单-配发货")) {
                            if (StringUtil.isEmpty(item.confirmName)||item.confirmName.equals(UserInfoManager.getUName())) {
                                beginPickInout(item.ioId, position, item != null && item.labels != null && item.labels.contains("分批发货"));
                            } else {
                                JhtDialog.showError(getActivity(), "该订单已被【" + item.confirmName + "】领取，取消领取后方可再次领取");
                            }
                        }
                    } else if (mOrderTabEnum == InoutOrderTabEnum.CONFIRMED || mOrderTabEnum == InoutOrderTabEnum.CANCELLED) {
                        // Within this branch, shipped or returned orders always open the detail
                        // screen. Voided orders open it only for outbound orders.
                        if (isOutOrder() || mOrderTabEnum != InoutOrderTabEnum.CANCELLED) {
                            SentDetailActivity.startActivityForResult((BaseActivity) getActivity(), item.ioId);
                        }
                    }
                } else if (childViewId == R.id.box) {
                    // Copies the checkbox state into the item, rebuilds the selection and total,
                    // then checks select-all only when every loaded row is selected.
                    item.isSelected = ((CheckBox) view).isChecked();
                    caculateQty();
                    mAllBox.setChecked(mSelectedModels.size() == mAdapter.getData().size());
                } else if (childViewId == R.id.iv_menu) {
                    // Outbound orders get four entries, including void. Other types get three
                    // print entries worded for return sheets.
                    List<String> menus = new ArrayList<>();//菜单
                    menus.add(isOutOrder() ? "打印发货单" : "打印退仓单");
                    menus.add("打印交接单");
                    menus.add(isOutOrder() ? "打印发货单和交接单" : "打印退仓单和交接单");
                    if (isOutOrder()) {
                        menus.add("作废");
                    }
                    OrderHandlePopu mOrderHandlePopu = new OrderHandlePopu(getActivity(), menus);
                    // 计算弹窗相对位置
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // dx is the gap from the button's right edge to the screen's right edge, used
                    // with RIGHT gravity so the popup's right edge lines up with the button. For
                    // example, a 1080-pixel-wide screen with a 60-pixel button at x 980 gives 1080
                    // - 980 - 60 = 40.
                    int dx = ScreenUtil.getInstance(getContext()).getScreenWidth() - location[0] - view.getWidth();

                    // Compares the button's top with two thirds of the screen height. On a
                    // 1920-pixel screen that is 1920 * 2 / 3 = 1280, so a button at y 900 gets the
                    // popup below it.
                    if (location[1] < ScreenUtil.getInstance(getContext()).getScreenHeight() * 2 / 3) {
                        // 位于屏幕上方 2/3 时弹窗显示在按钮下方
                        mOrderHandlePopu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_arrow);
                        // Places the popup just under the button, pulled 15dp upward so the arrow
                        // background overlaps the button.
                        mOrderHandlePopu.getmEasyPopup().showAtLocation(view,
                                Gravity.RIGHT | Gravity.TOP, dx,
                                location[1] + view.getHeight() - com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(getContext(), 15));
                    } else {
                        mOrderHandlePopu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_down);
                        // Places the popup above the button using the popup's own height, pushed
                        // 15dp down for the same arrow overlap.
                        mOrderHandlePopu.getmEasyPopup().showAtLocation(view,
                                Gravity.RIGHT | Gravity.TOP, dx,
                                location[1] - mOrderHandlePopu.getmEasyPopup().getHeight() + com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(getContext(), 15));
                    }
                    mOrderHandlePopu.setOnItemClickListener(new OrderHandlePopu.OnItemClickListener() {
                        @Override
                        public void onItemClick(String menu) {
                            switch (menu) {
                                case "打印发货单":
                                case "打印退仓单":
                                    print(item.ioId, item.wmsCoId, PrintTypeEnum.INOUT_ORDER);
                                    break;
                                case "打印交接单":
                                    print(item.ioId, item.wmsCoId, PrintTypeEnum.PRINT_HANDOVER);
                                    break;
                                case "打印发货单和交接单":
                                case "打印退仓单和交接单":
                                    // Starts the order-sheet print and remembers this order.
                                    // onReceiveBroadcast reads the flag and ids when the
                                    // order-sheet print broadcast arrives, then prints the
                                    // handover sheet.
                                    mIsPrintInoutAndHandoverOrder = true;
                                    print(item.ioId, item.wmsCoId, PrintTypeEnum.INOUT_ORDER);
                                    mIo_id = item.ioId;
                                    wms_co_id = item.wmsCoId;
                                    break;
                                case "作废":
                                    cancelPickOrder(item.ioId, position);
                                    break;
                                default:

                                    break;
                            }
                        }

                        @Override
                        public void onItemLongClick(String menu) {
                            // A long press only remembers the item and type and opens the printer
                            // picker. The print itself happens in onActivityResult. The combined
                            // and void entries do nothing on a long press.
                            mSelectItemModel = item;
                            switch (menu) {
                                case "打印发货单":
                                case "打印退仓单":
                                    showPrinters(PrintTypeEnum.INOUT_ORDER);
                                    mSelectPrintType = PrintTypeEnum.INOUT_ORDER;
                                    break;
                                case "打印交接单":
                                    showPrinters(PrintTypeEnum.PRINT_HANDOVER);
                                    mSelectPrintType = PrintTypeEnum.PRINT_HANDOVER;
                                    break;
                                default:

                                    break;
                            }
                        }

                    });
                }
            }
        });
        // Shipping needs the same permission that is checked before claiming an order.
        getRootView().findViewById(R.id.btn_send).setOnClickListener(view -> {
            if (MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-销售单-配发货")) {
                sends();
            }
        });
        getRootView().findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            showDFBottom();
        });
        // Marks every loaded item with the new checkbox state and repaints. caculateQty then
        // rebuilds mSelectedModels from those flags, so the addAll above is overwritten by the
        // same set.
        mAllBox.setOnClickListener(view -> {
            boolean isChecked = mAllBox.isChecked();
            mSelectedModels.clear();
            if (isChecked) {
                mSelectedModels.addAll(mAdapter.getData());
            }
            for (DeliveryOrderItemModel data : mAdapter.getData()) {
                data.isSelected = isChecked;
            }
            mAdapter.notifyDataSetChanged();
            caculateQty();
        });
    }

    //初始化筛选数据
    private void initSearchData() {
        // Outbound orders list three statuses and keep the waiting status as the default. Other
        // types list returned and voided, start on the returned status with the CONFIRMED tab, and
        // hide the shipping bar.
        if (orderType.equals("销售出仓")) {
            //只有 出库 才展示 待出库和已出库
            mShowStatusList.add(mWaitConfirmStatus);
            mShowStatusList.add(mConfirmedStatus);
            mShowStatusList.add(mCancelledStatus);
        } else {
            //其它单据展示已退货和已作废
            mShowStatusList.add(mConfirmedReturnStatus);
            mShowStatusList.add(mCancelledStatus);
            mSelectStatusModel = mConfirmedReturnStatus;
            mOrderTabEnum = InoutOrderTabEnum.CONFIRMED;//其中的已出库 更名为已退货 ，已作废一样
            mAdapter.setmOrderTabEnum(mOrderTabEnum);
            mBottomLayout.setVisibility(View.GONE);
            refreshStatusTv();
        }
        // Seeds the request statuses from the selected model's data; for example, the voided model
        // contributes both "Cancelled" and "Delete". The list is ordered by io_date.
        mRequestModel = new OrderSearchRequestModel();
        mRequestModel.statuss.clear();
        mRequestModel.statuss.addAll((List) mSelectStatusModel.getData());
        mRequestModel.orderBy.fieldName = "io_date";
    }

    //显示筛选的popu
    private void showFilterPop() {
        // The tab is highlighted while the popup is open. The dismiss listener set below
        // recomputes whether it stays highlighted.
        mFilterLl.setSelected(true);
        if (mFilterPopu != null) {
            // 重新打开 重置排序
            mFilterPopu.sort();
            mFilterPopu.showAsDropDown(mFilterLl);
            return;
        }
        // The first callback receives the built popup, stores it, registers the views to dim and
        // shows it. The second callback handles actions: customer and goods pickers launch
        // screens, and anything else applies the returned model as the new request.
        InoutFilterSortPopu.create(getContext(), getChildFragmentManager(), mRequestModel, pop -> {
            mFilterPopu = pop;
            mFilterPopu.addDimView((ViewGroup) mBottomLayout);
            mFilterPopu.addDimView(mRefreshLayout);
            mFilterPopu.setOnDismissListener(this::setFilterSelect);
            mFilterPopu.showAsDropDown(mFilterLl);
            return null;
        }, (model, actionType) -> {
            if ("gotoCustomer".equals(actionType)) {
                ChooseDrpActivity.startActivityForResult(getActivity(), true, false);
            } else if ("gotoGood".equals(actionType)) {
                // Request code 105 is handled near the top of onActivityResult, which hands the
                // chosen product or sku back to the popup.
                startActivityForResult(new Intent(getActivity(), ChooseGoodsOrSkuActivity.class), 105);
            } else {
                mRequestModel = (OrderSearchRequestModel) model;
                mRequestModel.page_index = 1;
                // Keeps the print and label filters only while a "Confirmed" status is part of the
                // request, so getOrderList can restore them later.
                if (mRequestModel.statuss.contains("Confirmed")) {
                    isPrint = mRequestModel.isPrint;
                    excludeLabels = mRequestModel.excludeLabels;
                }
                getOrderList();
            }
        });
    }

    /**
     * Highlights the filter tab when any filter field is set. The user filter it checks depends on
     * the tab: the claimer on the waiting status, the modifier otherwise. The print and label
     * filters count only when "Confirmed" is requested.
     */
    private void setFilterSelect() {
        // The view may be gone when a dismiss callback arrives late.
        if (mFilterLl == null) return;
        boolean filterUsed = !mRequestModel.oIds.isEmpty() ||
                !TextUtils.isEmpty(mRequestModel.creator) ||
                !TextUtils.isEmpty(mRequestModel.cusId) ||
                !TextUtils.isEmpty(mRequestModel.wmsCoId) ||
                !mRequestModel.shopIds.isEmpty() ||
                !TextUtils.isEmpty(mRequestModel.lid) ||
                !TextUtils.isEmpty(mRequestModel.receiverName) ||
                !TextUtils.isEmpty(mRequestModel.mobile) ||
                //待出库看领取人筛选，其它状态看修改人筛选
                (mSelectStatusModel == mWaitConfirmStatus ? mRequestModel.localConfirmUser != null : mRequestModel.localModifier != null) ||
                (mRequestModel.statuss.contains("Confirmed") && StringUtil.isNotEmpty(mRequestModel.isPrint)) ||
                (mRequestModel.statuss.contains("Confirmed") && mRequestModel.excludeLabels != null && mRequestModel.excludeLabels.size() > 0);
        mFilterLl.setSelected(filterUsed);
    }

    //显示时间筛选的popu
    private void showDatePop() {
        mDateLl.setSelected(true);
        TopModelSingleSelectPop pop = TopModelSingleSelectPop.create(getContext(), mShowDateList, mSelectDateModel, selectModel -> {
            // Choosing custom does not change the selection yet; it only opens the range dialog,
            // and rightClick commits the choice.
            if (selectModel == mCustomDayDate) {
                showCustomerDateSelectPop();
                return;
            }
            mSelectDateModel = selectModel;
            refreshDateUi();
            mRequestModel.page_index = 1;
            getOrderList();
        });
        pop.addDimView(mRecycleView);
        pop.addDimView((ViewGroup) mBottomLayout);
        pop.showAsDropDown(mDateLl);
        // After dismissal the date tab stays highlighted only for a non-default range.
        pop.setOnDismissListener(() -> mDateLl.setSelected(!mSelectDateModel.isDefault()));
    }

    //显示自定义时间筛选的popu
    private void showCustomerDateSelectPop() {
        // With no earlier custom range, both ends start at today's date (offset 0).
        String startDateStr = mStartDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mStartDateSb.toString();
        String endDateStr = mEndDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mEndDateSb.toString();
        DFDateSelect.show(getChildFragmentManager(), startDateStr, endDateStr, new DFDateSelect.Callback() {
            @Override
            public boolean leftClick(DFDateSelect dialog) {
                // Returning true from the left button leaves the stored range and the selection
                // unchanged.
                return true;
            }

            @Override
            public boolean rightClick(String startDate, String endDate) {
                // Overwrites each stored bound in place, because the builders are final fields
                // shared with getOrderList and refreshDateUi.
                mStartDateSb.setLength(0);
                mStartDateSb.append(startDate);
                mEndDateSb.setLength(0);
                mEndDateSb.append(endDate);
                mSelectDateModel = mCustomDayDate;
                mDateLl.setSelected(true);
                refreshDateUi();
                mRequestModel.page_index = 1;
                getOrderList();
                return true;
            }
        });
    }

    /**
     * For a custom range it shows month.day-month.day: each bound loses its first five characters
     * and its dashes become dots. Preset ranges show their own label.
     */
    private void refreshDateUi() {
        String showText;
        if (mSelectDateModel == mCustomDayDate) {
            mSelectDateModel.getDes();
            //截取月日拼接
            String startDateText = mStartDateSb.substring(5).replace("-", ".");
            String endDateText = mEndDateSb.substring(5).replace("-", ".");
            showText = startDateText + "-" + endDateText;
        } else {
            showText = mSelectDateModel.getDes();
        }
        mDateTv.setText(showText);
    }

    //显示各个状态的的popu
    private void showStatusPop() {
        mStatusLl.setSelected(true);
        // The chosen status sets the tab enum, the request statuses, the page and the visibility
        // of the shipping bar, then reloads.
        TopModelSingleSelectPop pop = TopModelSingleSelectPop.create(getContext(), mShowStatusList, mSelectStatusModel, selectModel -> {
            mSelectStatusModel = selectModel;
            refreshStatusTv();
            mRequestModel.statuss.clear();
            if (mSelectStatusModel == mWaitConfirmStatus) {
                mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;//待出库 发货
            } else if (mSelectStatusModel == mConfirmedStatus || mSelectStatusModel == mConfirmedReturnStatus) {
                mOrderTabEnum = InoutOrderTabEnum.CONFIRMED;//已出库 已退货
            } else {
                mOrderTabEnum = InoutOrderTabEnum.CANCELLED;//已作废
            }
            mAdapter.setmOrderTabEnum(mOrderTabEnum);//adapter根据状态改变显示
            mRequestModel.statuss.addAll((List) mSelectStatusModel.getData());
            mRequestModel.page_index = 1;
            mBottomLayout.setVisibility(mSelectStatusModel == mWaitConfirmStatus ? View.VISIBLE : View.GONE);//待出库 发货 才显示
            getOrderList();
        });
        pop.addDimView(mRecycleView);
        pop.addDimView((ViewGroup) mBottomLayout);
        pop.showAsDropDown(mStatusLl);
        // The filter highlight is recomputed on dismissal because the user field it checks depends
        // on the status just chosen.
        pop.setOnDismissListener(() -> {
            setFilterSelect();
            mStatusLl.setSelected(!mSelectStatusModel.isDefault());
        });
    }

    private void refreshStatusTv() {
        mStatusTv.setText(mSelectStatusModel.getDes());
    }

    /**
     * With exactly one order selected, the title is "<customer>(order id)"; otherwise it is empty.
     * Cancel-claim runs directly. Cancel-distribution needs its own permission and a confirmation,
     * then calls cancelPickOrder with position -1 to act on every selected order, which adds the
     * void permission check.
     */
    private void showDFBottom() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) { //这里只判断是否为空
            showToast("请先选择出库单");
            return;
        }
        String title = "";
        if (mSelectedModels.size() == 1) {
            title = "<" + mSelectedModels.get(0).cusName + ">(" + mSelectedModels.get(0).ioId + ")";
        }
        DFModelBottom.show(getChildFragmentManager(), title, mMoreOptionList, option -> {
            if (OPTION_CANCEL_CLAIM == option) {
                cancelPick();
            } else {
                if (MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-出库单-取消配货")) {
                    DFIosStyleHint.showNow(getChildFragmentManager(), "确认取消配货？", "取消", "确认", new DFIosStyleHint.Callback() {
                        @Override
                        public void leftClick() {
                        }

                        @Override
                        public void rightClick() {
                            cancelPickOrder("", -1);
                        }
                    });
                }
            }
        });
    }

    //计算选中的订单的商品合计数
    private void caculateQty() {
        // Rebuilds the selection from the adapter items' flags and sums their quantity strings.
        // For example, two selected orders with qty "3" and "5" show 8.
        mSelectedModels.clear();
        int qty = 0;
        for (DeliveryOrderItemModel orderModel : mAdapter.getData()) {
            if (orderModel.isSelected) {
                qty += StringUtil.toInt(orderModel.qty);
                mSelectedModels.add(orderModel);
            }
        }
        mQtyText.setText(qty + "");
    }

    /**
     * Claims the order and starts picking, using the sort type from getSortType. A String reply
     * means no picking: "ONLY_RETURN" and "WaitFConfirm" show their messages, and other strings
     * show nothing. Any other reply is handed to PickOrderActivity through DataControllerManager,
     * and the row is marked locally as claimed by the current user.
     */
    private void beginPickInout(String ioId, final int position, final boolean isSplit) {
        showProgress();
        InOutApi.beginPickInout(ioId, getSortType()).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this)).subscribe(data -> {
            dismissProgress();
            if (data instanceof String) {
                String result = (String) data;
                if (result.equalsIgnoreCase("ONLY_RETURN")) {
                    JhtDialog.showConfirm(getActivity(), "单据中包含退货商品，退货商品不需要配发货！", v -> {
                    });
                } else if (result.equalsIgnoreCase("WaitFConfirm")) {
                    JhtDialog.showWarmTip(getActivity(), "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                }
            } else {
                DataControllerManager.getInstance().setPassData(data);
                PickOrderActivity.startActivity((BaseActivity) getActivity(), null, isSplit, 10);
                // Reads the row by the position captured at click time, so the list is assumed not
                // to have changed while the request ran.
                DeliveryOrderItemModel newModel = mAdapter.getData().get(position);
                if (StringUtil.isEmpty(newModel.confirmName)) {
                    newModel.confirmName = UserInfoManager.getUName();
                    mAdapter.notifyItemChanged(position);
                }
            }
        }, error -> {
            dismissProgress();
            JhtDialog.showError(getActivity(), error.getMessage());
        });
    }

    /**
     * Uses the sort setting cached as JSON under "pick_order_setting". When nothing is cached it
     * falls back to "库存仓位排序".
     */
    private String getSortType() {
        String sortType;
        String cacheStr = JustSP.getInstance().getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(cacheStr)) {
            PickOrderSettingModel pickOrderSetting = JSON.parseObject(cacheStr, PickOrderSettingModel.class);
            sortType = pickOrderSetting.sortEnum.tag;
        } else {
            sortType = "库存仓位排序";
        }
        return sortType;
    }

    //拉取订单列表的方法
    private void getOrderList() {
        // Turns the selected date model into inclusive day bounds relative to today. For example,
        // last 7 days runs from offset -6 to 0, which is seven days counting today, and last 30
        // days runs from -29 to 0. Yesterday uses -1 for both ends.
        TopModelSingleSelectPopModel selectDateTime = mSelectDateModel;
        String startDate = "";
        String endDate = "";
        if (selectDateTime == mTodayDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (selectDateTime == mYesterdayDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        } else if (selectDateTime == mLast7DaysDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -6);
        } else if (selectDateTime == mLast30DaysDate) {
            startDate = DateUtil.getNextDay(DateUtil.YMD, -29);
        } else if (selectDateTime == mCustomDayDate) {
            startDate = mStartDateSb.toString();
        }
        TopModelSingleSelectPopModel selectDateTime2 = mSelectDateModel;
        if (selectDateTime2 == mTodayDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (selectDateTime2 == mYesterdayDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, -1);
        } else if (selectDateTime2 == mLast7DaysDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (selectDateTime2 == mLast30DaysDate) {
            endDate = DateUtil.getNextDay(DateUtil.YMD, 0);
        } else if (selectDateTime2 == mCustomDayDate) {
            endDate = mEndDateSb.toString();
        }
        mRequestModel.beginDate = startDate;
        mRequestModel.endDate = endDate;
        mRequestModel.dateStr = mSelectDateModel.getDes();

        // Only one user filter is sent at a time. The waiting status sends the claimer and blanks
        // the modifier; every other status does the reverse. A null local selection sends null.
        if (mSelectStatusModel == mWaitConfirmStatus) {
            mRequestModel.confirmUser = mRequestModel.localConfirmUser == null ? null : mRequestModel.localConfirmUser.id;
            mRequestModel.modifier = "";
        } else {
            mRequestModel.confirmUser = "";
            mRequestModel.modifier = mRequestModel.localModifier == null ? null : mRequestModel.localModifier.id;
        }
        // Restores the remembered print and label filters only when "Confirmed" is requested;
        // otherwise it clears them in the request.
        if (mRequestModel.statuss.contains("Confirmed")) {
            mRequestModel.isPrint = isPrint;
            mRequestModel.excludeLabels = excludeLabels;
        } else {
            mRequestModel.isPrint = null;
            mRequestModel.excludeLabels = new ArrayList<>();
        }

        mRequestModel.type = orderType;

        showProgress();
        InoutOrderApi.getInoutOrders(mRequestModel, new OkHttpCallback<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onResponse(int code, ArrayList<DeliveryOrderItemModel> list, int extra) {
                // Page one replaces the data, and later pages append. A page shorter than
                // page_size ends loading more, even on page one. For example, with a page_size of
                // 20, a reply of 12 items calls loadMoreEnd.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(list);
                } else {
                    mRefreshLayout.finishLoadMore();
                    if (list.size() == mRequestModel.page_size) {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(list);
                }
                if (list.size() < mRequestModel.page_size) {
                    mAdapter.loadMoreEnd();
                }
                DialogJst.stopLoading();
                // New rows are unselected unless their models say otherwise, so the selection and
                // total are rebuilt and select-all is cleared.
                caculateQty();
                mAllBox.setChecked(false);
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                DialogJst.stopLoading();
                // A failed later page steps page_index back so the next load-more retries it. A
                // failed first page empties the list.
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                } else{
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(null);
                }

                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    //发货
    private void sends() {
        // The whole send is refused if any selected order is claimed by someone else. The message
        // lists every such order as 【id】 in selection order.
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
        } else {
            final ArrayList<String> ioIds = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            for (DeliveryOrderItemModel model : mSelectedModels) {
                ioIds.add(model.ioId);
                if (!StringUtil.isEmpty(model.confirmName)&&!model.confirmName.equals(UserInfoManager.getUName())) {
                    names.append("【").append(model.ioId).append("】");
                }
            }
            if (!StringUtil.isEmpty(names.toString())) {
                JhtDialog.showError(getActivity(), "出库单" + names + "已被他人领取，取消领取后方可确认发货");
            } else {
                showProgress();
                SaleOrderApi.sends(ioIds).observeOn(AndroidSchedulers.mainThread())
                        .to(RxJavaCompose.getAutoDispose(this)).subscribe(model -> {
                    dismissProgress();
                    showToast("发货成功");
                    // Sent orders are removed locally instead of reloading the list.
                    mAdapter.getData().removeAll(mSelectedModels);
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                    mAllBox.setChecked(false);
                }, error -> {
                    dismissProgress();
                    JhtDialog.showError(getActivity(), error.getMessage());
                });
            }

        }
    }

    //取消认领
    private void cancelPick() {
        // Releases the claim on every selected order. On success, the rows stay in the list with
        // their claimer cleared and their checkboxes reset.
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
        } else {
            showProgress();
            ArrayList<String> ioIds = new ArrayList<>();
            for (DeliveryOrderItemModel model : mSelectedModels) {
                ioIds.add(model.ioId);
            }
            InOutApi.releaseSaleOuts(ioIds, new OkHttpCallback<String>() {
                @Override
                public void onResponse(int code, String response, int num) {
                    dismissProgress();
                    showToast("取消成功");
                    for (DeliveryOrderItemModel model : mSelectedModels) {
                        model.confirmName = null;
                        model.isSelected = false;
                    }
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                    mAllBox.setChecked(false);
                }

                @Override
                public void onError(int code, String msg, int num, OkHttpRequest request) {
                    super.onError(code, msg, num, request);
                    dismissProgress();
                    JhtDialog.showError(getActivity(), msg);
                }
            });
        }
    }

    //作废（position < 0 时对选中的单据取消配货）
    private void cancelPickOrder(String ioId, final int position) {
        // The void permission is checked for both single void and bulk cancel-distribution. A
        // negative position means every selected order; otherwise only the given ioId is sent.
        if (!MenuConfigManager.isMenuPermissions(getChildFragmentManager(), "@单据-出库单-作废")) return;
        ArrayList<String> ioIds = new ArrayList<>();
        if (position < 0) {
            if (mSelectedModels == null || mSelectedModels.isEmpty()) {
                showToast("请先选择出库单");
                return;
            }
            for (DeliveryOrderItemModel model : mSelectedModels) {
                ioIds.add(model.ioId);
            }
        } else {
            ioIds.add(ioId);
        }
        showProgress();
        SaleOrderApi.cancelPickOrder(ioIds, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object model, int num) {
                dismissProgress();
                if (position < 0) {
                    showToast("取消配货成功");
                    mAdapter.getData().removeAll(mSelectedModels);
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                    mAllBox.setChecked(false);
                } else {
                    showToast("作废成功");
                    // Removes the row at the position captured when the menu was opened.
                    mAdapter.remove(position);
                    caculateQty();
                }
            }

            @Override
            public void onError(int code, String msg, int num, OkHttpRequest request) {
                super.onError(code, msg, num, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
            }
        });
    }

    //直接打印
    private void print(String ioId, String wmsCoId, PrintTypeEnum type) {
        // Builds a new PrintManager for each call, bound to the host activity and the given print
        // type.
        PrintManager mPrintManager = new PrintManager((BaseActivity) getActivity(), type);
        mPrintManager.printOrder(ioId, wmsCoId);
    }
    //选择打印机
    private void showPrinters(PrintTypeEnum type) {
        PrintManager mPrintManager = new PrintManager((BaseActivity) getActivity(), type);
        mPrintManager.showPrintersDialog();
    }

    //广播接受打印后的动作
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Every received broadcast reaches this code; only an intent whose "type" extra is
        // INOUT_ORDER is acted on. In the combined flow it clears the flag and prints the handover
        // sheet for the stored order; otherwise it reloads page one.
        super.onReceiveBroadcast(action, intent);
        if (intent != null) {
            PrintTypeEnum type = (PrintTypeEnum) intent.getSerializableExtra("type");
            if (type != null) {
                if (type == PrintTypeEnum.INOUT_ORDER) {//打印出入库单后：需要时接着打印交接单，否则刷新列表
                    if (mIsPrintInoutAndHandoverOrder) {
                        mIsPrintInoutAndHandoverOrder = false;
                        PrintManager mPrintManager = new PrintManager((BaseActivity) getActivity(), PrintTypeEnum.PRINT_HANDOVER);
                        mPrintManager.printOrder(mIo_id, wms_co_id);
                    } else {
                        mRequestModel.page_index = 1;
                        getOrderList();
                    }
                }
            }
        }
    }


    @Override
    protected String[] provideBroadcastActions() {
        // 额外处理广播
        String[] actions = super.provideBroadcastActions();
        // Keeps the parent's actions and adds the print-popup-dismiss action, so the base class
        // registers both.
        List<String> stringList = new ArrayList<>();
        if (actions != null && actions.length > 0) {
            Collections.addAll(stringList, actions);
        }
        stringList.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        return stringList.toArray(new String[stringList.size()]);
    }

    //通知页面数值变化
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks run in order and several can apply to one result. A PRINT_REQUEST with
        // RESULT_OK reprints the remembered order. Result code 2 reloads for any request. Request
        // 105 returns early, before the RESULT_OK gate, because its product result arrives with
        // result code 0.
        super.onActivityResult(requestCode, resultCode, data);
        //打印后操作
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            if (mSelectItemModel != null) {
                print(mSelectItemModel.ioId, mSelectItemModel.wmsCoId, mSelectPrintType);
            }
        }
        //结果码为2时刷新列表
        if (resultCode == 2) {
            mRequestModel.page_index = 1;
            getOrderList();
        }

        //选择商品
        if (requestCode == 105 && data != null) {
            // Result code 0 (the RESULT_CANCELED value) carries a product, and -1 (RESULT_OK)
            // carries a sku; both are passed to the filter popup if it exists.
            if (resultCode == 0) {
                ProductModel productModel = (ProductModel) data.getSerializableExtra("productModel");
                if (productModel != null && mFilterPopu != null) {
                    mFilterPopu.setGood(productModel);
                }
            } else if (resultCode == -1) {
                SkuCheckModel sku = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mFilterPopu != null && sku != null)
                    mFilterPopu.setGood(sku);
            }
            return;
        }

        // The remaining branches need RESULT_OK. Any other request code with RESULT_OK reloads
        // from page one.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        //扫描oid
        if (requestCode == 910) {
            // 910 carries scanned text under "text", and 99 carries a chosen customer under
            // "drpModel".
            String oid = data.getStringExtra("text");
            doScanOid(oid);
            return;
        }
        //选择客户
        if (requestCode == 99) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            if (mFilterPopu != null)
                mFilterPopu.setCustomer(drpModel);
        } else {
            mRequestModel.page_index = 1;
            getOrderList();
        }
    }

    /**
     * Replaces any order-id filter with the single id parsed from the scanned text and shows it in
     * the filter popup if it exists. It then reloads from page one.
     */
    public void doScanOid(String str) {
        String oid = StringEEKt.getOidFromScan(str);
        mRequestModel.oIds.clear();
        mRequestModel.oIds.add(oid);
        mRequestModel.page_index = 1;
        if (mFilterPopu != null) {
            mFilterPopu.setScanOid(oid);
        }
        getOrderList();
    }

    // 获取清账模式并同步给列表适配器
    private void getClearModel() {
        // The callback reports whether there is no clearing mode, so the value is inverted before
        // the adapter receives it.
        CustomerClearModelManager.getClearModelNet(noClear -> {
            isSaleOrderClear = !noClear;
            mAdapter.setSaleOrderClear(isSaleOrderClear);
            return null;
        });
    }


    /**
     * showSortPopu matches these exact texts to choose between descending and ascending order.
     */
    String[] mSortArray = new String[]{"出库时间（从近到远）", "出库时间（从远到近）"};

    /**
     * Built once; the dismiss listener keeps the view passed on the first call. Choosing an item
     * sets the sort direction and reloads page one.
     */
    public void showSortPopu(View v) {
        if (mSortPopu == null) {
            mSortPopu = new DropMenuPopu(getActivity());
            mSortPopu.initItems(mSortArray);
            mSortPopu.addDimView(mRefreshLayout);
            mSortPopu.addDimView((ViewGroup) mBottomLayout);
            mSortPopu.setOnDismissListener(() -> setSortStatus(v));
            mSortPopu.setOnItemClickListener((text, index) -> {
                if (text.equals("出库时间（从近到远）")) {
                    mRequestModel.orderBy.sortType = "desc";
                } else if (text.equals("出库时间（从远到近）")) {
                    mRequestModel.orderBy.sortType = "asc";
                }
                mRequestModel.page_index = 1;
                getOrderList();
            });
        }
        mSortPopu.showAsDropDown(v);
        v.setSelected(true);
    }

    public void setSortStatus(View v) {
        // The sort tab stays highlighted only for ascending order, so descending counts as the
        // unhighlighted state.
        v.setSelected(mRequestModel.orderBy.sortType.equals("asc"));
    }

}
