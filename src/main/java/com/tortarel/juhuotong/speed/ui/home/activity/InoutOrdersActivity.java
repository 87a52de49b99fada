/*
 * Shows outbound orders one page at a time and lets the user filter, sort, scan, pick, ship,
 * release, void and print them. Every query goes through one shared OrderSearchRequestModel. The
 * status, date, sort, filter and scan controls each edit that model, reset page_index to 1 and
 * call getOrderList, which fills in the date range and the user and print filters before sending,
 * then replaces or appends adapter rows. Selection lives in each row's isSelected flag and is
 * copied into mSelectedModels by caculateQty; the ship, release and batch-cancel actions read that
 * list, so rows must be recounted after any change. Printing both documents is chained: the
 * delivery print starts first, and onReceiveBroadcast starts the handover print when the
 * print-popup broadcast arrives.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.MaybeSubscribeProxy;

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
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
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
import com.tortarel.jht.midappfeaturesmodule.model.response.order.InOutOrderSendsResponseModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.InoutOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.ui.ScanActivity;
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager;
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.StringEEKt;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.DeliveryOrderAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.InoutOrderTabEnum;
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel;
import com.tortarel.juhuotong.speed.ui.home.popu.InoutFilterSortPopu;
import com.tortarel.juhuotong.speed.ui.home.popu.OrderHandlePopu;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InoutOrdersActivity extends BaseActivity {
    /**
     * Options for the bottom sheet opened by the cancel button. The instance initializer below
     * fills it, and showDFBottom tells the choices apart by comparing them to these instances by
     * reference.
     */
    private final ArrayList<DFModelBeanImpl> mMoreOptionList = new ArrayList<>();
    private final DFModelBeanImpl OPTION_CANCEL_DISTRIBUTION = new DFModelBeanImpl("取消配货", "1");
    private final DFModelBeanImpl OPTION_CANCEL_CLAIM = new DFModelBeanImpl("取消认领", "2");
    private OrderSearchRequestModel mRequestModel;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecycleView;
    private DeliveryOrderAdapter mAdapter;
    private CheckBox mAllBox;
    private TextView mQtyText;
    private LinearLayout mFilterLl;
    private LinearLayout mStatusLl;
    private TextView mStatusTv;
    private LinearLayout mDateLl;
    private TextView mDateTv;
    private EditText mScanGunEt;
    private ImageView mScanIv;
    private ImageView mSortBtn;
    private View mBottomLayout;
    private DropMenuPopu mSortPopu;
    private DeliveryOrderItemModel mSelectItemModel;
    private PrintTypeEnum mSelectPrintType;
    /**
     * Tab mode passed to the adapter. It decides what tapping a row does: start picking while
     * waiting, open the detail page otherwise. showStatusPop keeps it in step with
     * mSelectStatusModel.
     */
    private InoutOrderTabEnum mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;
    /**
     * Selected rows, rebuilt by caculateQty from each row's isSelected flag. Ship, release and
     * batch-cancel act on this list, so it must be recounted after rows change.
     */
    private final ArrayList<DeliveryOrderItemModel> mSelectedModels = new ArrayList<>();
    /**
     * Each status entry carries the list of status codes copied into mRequestModel.statuss.
     * Choosing the cancelled entry therefore queries two statuses at once.
     */
    private final TopModelSingleSelectPopModel mWaitConfirmStatus = new TopModelSingleSelectPopModel("WaitConfirm", "待出库", true, List.of("WaitConfirm"));
    private final TopModelSingleSelectPopModel mConfirmedStatus = new TopModelSingleSelectPopModel("Confirmed", "已出库", false, List.of("Confirmed"));
    private final TopModelSingleSelectPopModel mCancelledStatus = new TopModelSingleSelectPopModel("Cancelled", "已作废", false, List.of("Cancelled", "Delete"));
    private final ArrayList<TopModelSingleSelectPopModel> mShowStatusList = new ArrayList<>();
    /**
     * Starts on the waiting entry, which matches the initial mOrderTabEnum and the statuss set by
     * initSearchData.
     */
    private TopModelSingleSelectPopModel mSelectStatusModel = mWaitConfirmStatus;
    private final TopModelSingleSelectPopModel mTodayDate = new TopModelSingleSelectPopModel("今天", "今天");
    private final TopModelSingleSelectPopModel mYesterdayDate = new TopModelSingleSelectPopModel("昨天", "昨天");
    /**
     * Date choices. getOrderList turns each one into a begin/end date pair; the custom entry uses
     * mStartDateSb and mEndDateSb instead.
     */
    private final TopModelSingleSelectPopModel mLast7DaysDate = new TopModelSingleSelectPopModel("近7天", "近7天", true);
    private final TopModelSingleSelectPopModel mLast30DaysDate = new TopModelSingleSelectPopModel("近30天", "近30天");
    private final TopModelSingleSelectPopModel mCustomDayDate = new TopModelSingleSelectPopModel("自定义", "自定义");
    /**
     * Custom range last confirmed in DFDateSelect, kept so the picker reopens on it. Both builders
     * stay empty until the first confirm, and until then the picker opens on today.
     */
    private final StringBuilder mStartDateSb = new StringBuilder();
    private final StringBuilder mEndDateSb = new StringBuilder();
    private final ArrayList<TopModelSingleSelectPopModel> mShowDateList = new ArrayList<>(Arrays.asList(mTodayDate, mYesterdayDate, mLast7DaysDate, mLast30DaysDate, mCustomDayDate));
    private TopModelSingleSelectPopModel mSelectDateModel = mLast7DaysDate;
    /**
     * Order and warehouse ids saved by a print-both request and read later by onReceiveBroadcast
     * to start the handover print.
     */
    private String mIo_id = "";
    private String wms_co_id = "";
    private boolean mIsPrintInoutAndHandoverOrder = false;
    private InoutFilterSortPopu mFilterPopu;
    /**
     * Printed-state and excluded-label filters. They are saved only from filter results whose
     * statuses include Confirmed, and getOrderList applies them only while the query includes
     * Confirmed.
     */
    private String isPrint = null;
    private ArrayList<String> excludeLabels = new ArrayList<>();
    private boolean isSaleOrderClear;
    /**
     * Sort menu labels. showSortPopu matches the clicked text against these exact strings to
     * choose desc or asc.
     */
    String[] mSortArray = new String[]{"出库时间（从近到远）", "出库时间（从远到近）"};

    {
        mMoreOptionList.add(OPTION_CANCEL_DISTRIBUTION);
        mMoreOptionList.add(OPTION_CANCEL_CLAIM);
    }

    /**
     * No presenter is used; this screen calls the API classes directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    /**
     * Order matters here: mAdapter, mAllBox and mQtyText are assigned before getOrderList, because
     * its response handler calls caculateQty and mAllBox.setChecked. The two title-bar image
     * buttons are reused as the scan and sort buttons.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("出库单");

        findViewById(R.id.line_title).setVisibility(View.GONE);
        mScanGunEt = findViewById(R.id.scan_gun_et);

        mScanIv = findViewById(R.id.btn_1);
        mScanIv.setVisibility(View.VISIBLE);
        mScanIv.setImageResource(R.drawable.vector_qr_scan_line);

        mSortBtn = findViewById(R.id.btn_add);
        mSortBtn.setVisibility(View.VISIBLE);
        mSortBtn.setImageResource(R.drawable.selector_sort_icon);

        mStatusLl = findViewById(R.id.status_ll);
        mStatusTv = findViewById(R.id.status_tv);

        mDateLl = findViewById(R.id.data_ll);
        mDateTv = findViewById(R.id.data_tv);

        mFilterLl = findViewById(R.id.filter_ll);
        mBottomLayout = findViewById(R.id.layout_bottom);

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));

        mRefreshLayout = findViewById(R.id.refreshlayout);
        // Must run before anything reads mRequestModel, including the first getOrderList below.
        initSearchData();
        mAdapter = new DeliveryOrderAdapter();
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setHideCheckBox(true);
        // The empty view is given MATCH_PARENT size so that it fills the list area when there are
        // no rows.
        View inflate = getLayoutInflater().inflate(R.layout.layout_empty, null);
        inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mAdapter.setEmptyView(inflate);

        mAllBox = findViewById(R.id.box_all);
        ViewUtil.setLeftBtnImg(mAllBox, 18);
        mQtyText = findViewById(R.id.tv_qty);
        getOrderList();
        getClearModel();
        initScanGunEtListener();
    }


    /**
     * Builds the status choices and a fresh request model that starts on the default status,
     * sorted on io_date.
     */
    private void initSearchData() {
        mShowStatusList.add(mWaitConfirmStatus);
        mShowStatusList.add(mConfirmedStatus);
        mShowStatusList.add(mCancelledStatus);
        mRequestModel = new OrderSearchRequestModel();
        mRequestModel.statuss.clear();
        // The status model's data is its list of status codes; it is cast to a raw List so it can
        // be added to statuss.
        mRequestModel.statuss.addAll((List) mSelectStatusModel.getData());
        // Only the sort field is fixed here. The sort direction is set later by the sort menu.
        mRequestModel.orderBy.fieldName = "io_date";
    }


    /**
     * Scanner guns type the code into this field and then send an enter. When isKeyEnter accepts
     * the event, the text is handled as a scanned order id and the field is cleared for the next
     * scan. Returning true consumes the event.
     */
    private void initScanGunEtListener() {
        mScanGunEt.setOnEditorActionListener((v, actionId, event) -> {
            if (isKeyEnter(actionId, event)) {
                String scanOid = mScanGunEt.getText().toString();
                doScanOid(scanOid);
                mScanGunEt.setText("");
                return true;
            }
            return false;
        });
    }


    @Override
    public void initListener() {
        mSortBtn.setOnClickListener(v -> showSortPopu());

        mStatusLl.setOnClickListener(v -> showStatusPop());

        mDateLl.setOnClickListener(v -> showDatePop());

        mFilterLl.setOnClickListener(v -> showFilterPop());

        // Pull-to-refresh restarts from page 1, so the response replaces the rows instead of
        // appending them.
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            mRequestModel.page_index = 1;
            getOrderList();
        });

        // Load-more asks for the next page. If that request fails, getOrderList's error handler
        // steps page_index back so a retry asks for the same page.
        mAdapter.setOnLoadMoreListener(() -> {
            mRequestModel.page_index += 1;
            getOrderList();
        }, mRecycleView);

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Ignores clicks whose position is past the current rows, such as a tap that lands
            // while the list is being replaced.
            if (mAdapter.getData() == null || position >= mAdapter.getData().size()) {
                return;
            }
            int id = view.getId();
            // The row model is read from the clicked view's tag, not looked up from the adapter by
            // position.
            DeliveryOrderItemModel item = (DeliveryOrderItemModel) view.getTag();
            if (id == R.id.layout_express) {
                CopyUtil.copyLabel(this, item.pickupCode, "已复制取件码到剪切板");
            } else if (id == R.id.layout_content) {
                // On the waiting tab a tap starts picking, but only after the menu-permission
                // check and the claim check pass.
                if (mOrderTabEnum == InoutOrderTabEnum.WAIT_CONFIRMED) {
                    if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-销售单-配发货")) {
                        return;
                    }
                    // A row whose confirmName is set to a different user name is claimed by
                    // someone else and cannot be picked. An empty confirmName counts as unclaimed.
                    if (!StringUtil.isEmpty(item.confirmName) && !item.confirmName.equals(UserInfoManager.getUName())) {
                        JhtDialog.showError(InoutOrdersActivity.this, "该订单已被【" + item.confirmName + "】领取，取消领取后方可再次领取");
                        return;
                    }
                    // Orders labelled for batch shipping open the pick screen in batch mode.
                    boolean isBatch = item != null && item.labels != null && item.labels.contains("分批发货");
                    beginPickInout(item.ioId, position, isBatch);
                } else if (mOrderTabEnum == InoutOrderTabEnum.CONFIRMED || mOrderTabEnum == InoutOrderTabEnum.CANCELLED) {
                    SentDetailActivity.startActivityForResult(InoutOrdersActivity.this, item.ioId);
                }
            } else if (id == R.id.box) {
                // Copies the checkbox state into the row, recounts, then checks select-all only
                // when every row is selected; for example, 3 selected out of 3 rows checks it.
                item.isSelected = ((CheckBox) view).isChecked();
                caculateQty();
                mAllBox.setChecked(mSelectedModels.size() == mAdapter.getData().size());
            } else if (id == R.id.iv_menu) {
                List<String> list = new ArrayList<>();
                list.add("打印发货单");
                list.add("打印交接单");
                list.add("打印发货单和交接单");
                list.add("作废");
                OrderHandlePopu popu = new OrderHandlePopu(InoutOrdersActivity.this, list);
                // Places the menu so that its right edge lines up with the icon: right = screen
                // width − icon x − icon width. If the icon's top is in the upper two thirds of the
                // screen (below 1200 px on an 1800 px screen), the menu opens below it with an up
                // arrow; otherwise it opens above it.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int right = ScreenUtil.getInstance(InoutOrdersActivity.this).getScreenWidth() - location[0] - view.getWidth();
                if (location[1] < ScreenUtil.getInstance(InoutOrdersActivity.this).getScreenHeight() * 2 / 3) {
                    popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_arrow);
                    popu.getmEasyPopup().showAtLocation(view, Gravity.TOP | Gravity.RIGHT, right, location[1] + view.getHeight() - com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(InoutOrdersActivity.this, 15));
                } else {
                    popu.getmEasyPopup().getContentView().setBackgroundResource(R.drawable.bg_top_down);
                    popu.getmEasyPopup().showAtLocation(view, Gravity.TOP | Gravity.RIGHT, right, location[1] - popu.getmEasyPopup().getHeight() + com.tortarel.JustErp.lib.utils.ViewUtil.dip2px(InoutOrdersActivity.this, 15));
                }
                popu.setOnItemClickListener(new OrderHandlePopu.OnItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        // The print-both choice sets a flag and prints the delivery order first.
                        // onReceiveBroadcast then prints the handover order using the ids saved
                        // here.
                        switch (text) {
                            case "作废":
                                cancelPickOrder(item.ioId, position);
                                break;
                            case "打印发货单和交接单":
                                mIsPrintInoutAndHandoverOrder = true;
                                print(item.ioId, item.wmsCoId, PrintTypeEnum.INOUT_ORDER);
                                mIo_id = item.ioId;
                                wms_co_id = item.wmsCoId;
                                break;
                            case "打印发货单":
                                print(item.ioId, item.wmsCoId, PrintTypeEnum.INOUT_ORDER);
                                break;
                            case "打印交接单":
                                print(item.ioId, item.wmsCoId, PrintTypeEnum.PRINT_HANDOVER);
                                break;
                        }
                    }

                    @Override
                    public void onItemLongClick(String text) {
                        // A long press opens the printer chooser. The item and print type are
                        // saved so that onActivityResult can print once a printer is picked.
                        mSelectItemModel = item;
                        switch (text) {
                            case "打印发货单":
                                showPrinters(PrintTypeEnum.INOUT_ORDER);
                                mSelectPrintType = PrintTypeEnum.INOUT_ORDER;
                                break;
                            case "打印交接单":
                                showPrinters(PrintTypeEnum.PRINT_HANDOVER);
                                mSelectPrintType = PrintTypeEnum.PRINT_HANDOVER;
                                break;
                        }
                    }
                });
            }
        });

        // Shipping needs the same menu permission as picking.
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-销售单-配发货")) {
                return;
            }
            sends();
        });

        findViewById(R.id.btn_cancel).setOnClickListener(v -> showDFBottom());

        // Select-all sets every row's flag, and mSelectedModels is refilled directly before
        // caculateQty recounts it.
        mAllBox.setOnClickListener(v -> {
            boolean isChecked = mAllBox.isChecked();
            mSelectedModels.clear();
            if (isChecked) {
                mSelectedModels.addAll(mAdapter.getData());
            }
            for (DeliveryOrderItemModel item : mAdapter.getData()) {
                item.isSelected = isChecked;
            }
            mAdapter.notifyDataSetChanged();
            caculateQty();
        });

        // Opens the camera scanner. Its text comes back in onActivityResult and goes through the
        // same doScanOid path as the scan gun.
        mScanIv.setOnClickListener(v -> ScanActivity.startActivity(InoutOrdersActivity.this, "扫描销售单上打印的二维码或订单号对应的二维码\n根据扫描的订单号查找对应的出库单"));
    }

    /**
     * The filter popup is created on first use through an asynchronous callback. Later calls reuse
     * it, calling sort() and then showing it again.
     */
    private void showFilterPop() {
        mFilterLl.setSelected(true);
        if (mFilterPopu != null) {
            mFilterPopu.sort();
            mFilterPopu.showAsDropDown(mFilterLl);
            return;
        }
        InoutFilterSortPopu.create(this,
                getSupportFragmentManager(),
                mRequestModel,
                inoutFilterSortPopu -> {
                    mFilterPopu = inoutFilterSortPopu;
                    mFilterPopu.addDimView((ViewGroup) mBottomLayout);
                    mFilterPopu.addDimView(mRefreshLayout);
                    // On dismiss, the highlight is recomputed from the request model instead of
                    // staying selected.
                    mFilterPopu.setOnDismissListener(() -> setFilterSelect());
                    mFilterPopu.showAsDropDown(mFilterLl);
                    return null;
                },
                (result, action) -> {
                    if ("gotoCustomer".equals(action)) {
                        ChooseDrpActivity.startActivityForResult(InoutOrdersActivity.this, true, false);
                    } else if ("gotoGood".equals(action)) {
                        startActivityForResult(new Intent(this, ChooseGoodsOrSkuActivity.class), 105);
                    } else {
                        // The popup's result replaces the whole request model, so every later edit
                        // applies to this new instance.
                        mRequestModel = (OrderSearchRequestModel) result;
                        mRequestModel.page_index = 1;
                        // Saves the Confirmed-only filters into activity fields, because
                        // getOrderList overwrites them on each request.
                        if (mRequestModel.statuss.contains("Confirmed")) {
                            isPrint = mRequestModel.isPrint;
                            excludeLabels = mRequestModel.excludeLabels;
                        }
                        getOrderList();
                    }
                });
    }

    /**
     * Highlights the filter button when any filter field is set. The user filter checked depends
     * on the status: the confirming user while waiting, the modifier otherwise. The print and
     * excluded-label filters count only when the query includes Confirmed.
     */
    private void setFilterSelect() {
        if (mFilterLl == null) {
            return;
        }
        boolean selected = !mRequestModel.oIds.isEmpty() ||
                !TextUtils.isEmpty(mRequestModel.cusId) ||
                !TextUtils.isEmpty(mRequestModel.wmsCoId) ||
                !mRequestModel.shopIds.isEmpty() ||
                !TextUtils.isEmpty(mRequestModel.lid) ||
                !TextUtils.isEmpty(mRequestModel.receiverName) ||
                !TextUtils.isEmpty(mRequestModel.mobile) ||
                (mSelectStatusModel == mWaitConfirmStatus ? mRequestModel.localConfirmUser != null : mRequestModel.localModifier != null) ||
                (mRequestModel.statuss.contains("Confirmed") && StringUtil.isNotEmpty(mRequestModel.isPrint)) ||
                (mRequestModel.statuss.contains("Confirmed") && mRequestModel.excludeLabels != null && mRequestModel.excludeLabels.size() > 0);
        mFilterLl.setSelected(selected);
    }

    /**
     * Picking the custom entry leaves the current selection alone and opens the range picker; the
     * choice changes only after the range is confirmed. Any other entry is applied and the list
     * reloads from page 1.
     */
    private void showDatePop() {
        mDateLl.setSelected(true);
        TopModelSingleSelectPop pop = TopModelSingleSelectPop.create(this, mShowDateList, mSelectDateModel, selectModel -> {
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
        // The date bar stays highlighted after dismiss unless the chosen entry is the default one.
        pop.setOnDismissListener(() -> {
            mDateLl.setSelected(!mSelectDateModel.isDefault());
        });
    }

    /**
     * Opens the range picker on the last confirmed range, or on today for both ends if none has
     * been confirmed yet.
     */
    private void showCustomerDateSelectPop() {
        String defaultStartDate = mStartDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mStartDateSb.toString();
        String defaultEndDate = mEndDateSb.toString().isEmpty() ? DateUtil.getNextDay(DateUtil.YMD, 0) : mEndDateSb.toString();
        DFDateSelect.show(getSupportFragmentManager(), defaultStartDate, defaultEndDate, new DFDateSelect.Callback() {
            @Override
            public boolean rightClick(String startDate, String endDate) {
                // setLength(0) followed by append replaces the text while keeping the same final
                // builder objects.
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

            @Override
            public boolean leftClick(DFDateSelect select) {
                return true;
            }
        });
    }


    /**
     * Shows the entry's description, except for a custom range. For that it drops the first five
     * characters of each date and turns dashes into dots, so a value shaped like yyyy-MM-dd shows
     * as MM.dd-MM.dd.
     */
    private void refreshDateUi() {
        String dec = this.mSelectDateModel == mCustomDayDate ?
                this.mSelectDateModel.getDes() :
                this.mSelectDateModel.getDes();
        if (this.mSelectDateModel == mCustomDayDate) {
            dec = mStartDateSb.substring(5).replace("-", ".")
                    + "-" + mEndDateSb.substring(5).replace("-", ".");
        }
        mDateTv.setText(dec);
    }


    /**
     * Changing the status also switches the adapter's tab mode, replaces statuss with the entry's
     * codes, shows the bottom action bar only for the waiting status, and reloads from page 1.
     */
    private void showStatusPop() {
        mStatusLl.setSelected(true);
        TopModelSingleSelectPop pop = TopModelSingleSelectPop.create(this, mShowStatusList, mSelectStatusModel, selectModel -> {
            mSelectStatusModel = selectModel;
            refreshStatusTv();
            mRequestModel.statuss.clear();
            if (mSelectStatusModel == mWaitConfirmStatus) {
                mOrderTabEnum = InoutOrderTabEnum.WAIT_CONFIRMED;
            } else if (mSelectStatusModel == mConfirmedStatus) {
                mOrderTabEnum = InoutOrderTabEnum.CONFIRMED;
            } else {
                mOrderTabEnum = InoutOrderTabEnum.CANCELLED;
            }
            mAdapter.setmOrderTabEnum(mOrderTabEnum);
            mRequestModel.statuss.addAll((List) mSelectStatusModel.getData());
            mRequestModel.page_index = 1;
            mBottomLayout.setVisibility(mSelectStatusModel == mWaitConfirmStatus ? View.VISIBLE : View.GONE);
            getOrderList();
        });
        pop.addDimView(mRecycleView);
        pop.addDimView((ViewGroup) mBottomLayout);
        pop.showAsDropDown(mStatusLl);
        // The filter highlight is recomputed on dismiss, because which user filter counts depends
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
     * Needs at least one selected row. The sheet title names the customer and order id only when
     * exactly one row is selected.
     */
    private void showDFBottom() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
            return;
        }
        String title = "";
        if (mSelectedModels.size() == 1) {
            title = "<" + mSelectedModels.get(0).cusName + ">(" + mSelectedModels.get(0).ioId + ")";
        }
        DFModelBottom.show(getSupportFragmentManager(), title, mMoreOptionList, option -> {
            // Releasing the claim runs at once. Cancelling distribution needs its own permission
            // and a confirm dialog, and then runs the batch form of cancelPickOrder (a negative
            // position).
            if (OPTION_CANCEL_CLAIM == option) {
                cancelPick();
            } else {
                if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-出库单-取消配货")) {
                    return;
                }
                DFIosStyleHint.showNow(getSupportFragmentManager(), "确认取消配货？", "取消", "确认", new DFIosStyleHint.Callback() {
                    @Override
                    public void leftClick() {
                    }

                    @Override
                    public void rightClick() {
                        cancelPickOrder("", -1);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds mSelectedModels from the row flags and shows the sum of their quantities. For
     * example, selected rows with qty "3" and "5" show 8.
     */
    private void caculateQty() {
        mSelectedModels.clear();
        int qty = 0;
        for (DeliveryOrderItemModel item : mAdapter.getData()) {
            if (item.isSelected) {
                qty += StringUtil.toInt(item.qty);
                mSelectedModels.add(item);
            }
        }
        mQtyText.setText("" + qty);
    }

    /**
     * Asks the server to start picking the order with the saved sort setting, and handles the
     * reply on the main thread.
     */
    private void beginPickInout(String ioId, int position, boolean isBatch) {
        showProgress();
        InOutApi.beginPickInout(ioId, getSortType())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(
                        obj -> {
                            dismissProgress();
                            // A String reply means picking cannot start. ONLY_RETURN and
                            // WaitFConfirm each show their own dialog; any other string shows
                            // nothing.
                            if (obj instanceof String) {
                                String result = (String) obj;
                                if (result.equalsIgnoreCase("ONLY_RETURN")) {
                                    JhtDialog.showConfirm(InoutOrdersActivity.this, "单据中包含退货商品，退货商品不需要配发货！", view -> {
                                    });
                                } else if (result.equalsIgnoreCase("WaitFConfirm")) {
                                    JhtDialog.showWarmTip(InoutOrdersActivity.this, "订单处于财务审核中，审核通过后，才可进行【配发货】。");
                                }
                            } else {
                                // Any other reply is handed to the pick screen through
                                // DataControllerManager. The row is then marked as claimed by the
                                // current user if it had no claimer, without reloading the list.
                                DataControllerManager.getInstance().setPassData(obj);
                                PickOrderActivity.startActivity(InoutOrdersActivity.this, null, isBatch, 10);
                                DeliveryOrderItemModel item = mAdapter.getData().get(position);
                                if (StringUtil.isEmpty(item.confirmName)) {
                                    item.confirmName = UserInfoManager.getUName();
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        },
                        error -> {
                            dismissProgress();
                            JhtDialog.showError(InoutOrdersActivity.this, error.getMessage());
                        }
                );
    }

    /**
     * Reads the saved pick settings JSON and returns its sort tag. If nothing is saved, it falls
     * back to the stock-location sort label.
     */
    private String getSortType() {
        String settingSP = JustSP.getInstance().getJustSetting("pick_order_setting");
        if (!TextUtil.isEmpty(settingSP)) {
            PickOrderSettingModel pickOrderSettingModel = JSON.parseObject(settingSP, PickOrderSettingModel.class);
            return pickOrderSettingModel.sortEnum.tag;
        }
        return "库存仓位排序";
    }

    /**
     * Sends the current request model and fills the adapter with the reply. Callers set page_index
     * first: 1 replaces the rows, and a higher value appends them.
     */
    private void getOrderList() {
        // Ranges include today: the last 7 days run from 6 days ago to today, and the last 30 days
        // from 29 days ago to today. Yesterday uses −1 for both ends.
        String startDate = mSelectDateModel == mTodayDate ? DateUtil.getNextDay(DateUtil.YMD, 0) :
                mSelectDateModel == mYesterdayDate ? DateUtil.getNextDay(DateUtil.YMD, -1) :
                        mSelectDateModel == mLast7DaysDate ? DateUtil.getNextDay(DateUtil.YMD, -6) :
                                mSelectDateModel == mLast30DaysDate ? DateUtil.getNextDay(DateUtil.YMD, -29) :
                                        mSelectDateModel == mCustomDayDate ? mStartDateSb.toString() : "";
        String endDate = mSelectDateModel == mTodayDate ? DateUtil.getNextDay(DateUtil.YMD, 0) :
                mSelectDateModel == mYesterdayDate ? DateUtil.getNextDay(DateUtil.YMD, -1) :
                        mSelectDateModel == mLast7DaysDate ? DateUtil.getNextDay(DateUtil.YMD, 0) :
                                mSelectDateModel == mLast30DaysDate ? DateUtil.getNextDay(DateUtil.YMD, 0) :
                                        mSelectDateModel == mCustomDayDate ? mEndDateSb.toString() : "";
        mRequestModel.beginDate = startDate;
        mRequestModel.endDate = endDate;
        mRequestModel.dateStr = mSelectDateModel.getDes();
        // Only one user filter is sent at a time. The other one is blanked, depending on whether
        // the waiting status is selected.
        if (mSelectStatusModel == mWaitConfirmStatus) {
            mRequestModel.confirmUser = mRequestModel.localConfirmUser == null ? null : mRequestModel.localConfirmUser.id;
            mRequestModel.modifier = "";
        } else {
            mRequestModel.confirmUser = "";
            mRequestModel.modifier = mRequestModel.localModifier == null ? null : mRequestModel.localModifier.id;
        }
        // The saved print and label filters apply only to Confirmed queries; other statuses clear
        // them.
        if (mRequestModel.statuss.contains("Confirmed")) {
            mRequestModel.isPrint = isPrint;
            mRequestModel.excludeLabels = excludeLabels;
        } else {
            mRequestModel.isPrint = null;
            mRequestModel.excludeLabels = new ArrayList<>();
        }
        showProgress();
        InoutOrderApi.getInoutOrders(mRequestModel, new OkHttpCallback<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onResponse(int code, ArrayList<DeliveryOrderItemModel> models, int id) {
                // The first page replaces the rows. Later pages are appended, and a full page
                // keeps load-more active.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(models);
                } else {
                    mRefreshLayout.finishLoadMore();
                    if (models.size() == mRequestModel.page_size) {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(models);
                }
                // A short page ends load-more. For example, with a page_size of 20, a reply of 13
                // rows means there is nothing more to load.
                if (models.size() < mRequestModel.page_size) {
                    mAdapter.loadMoreEnd();
                }
                DialogJst.stopLoading();
                // After the rows change, the selection is recounted and select-all is unchecked.
                caculateQty();
                mAllBox.setChecked(false);
            }

            @Override
            public void onError(int code, String msg, int id, OkHttpRequest request) {
                super.onError(code, msg, id, request);
                DialogJst.stopLoading();
                boolean isFirstPage = mRequestModel.page_index == 1;
                // A failed later page steps page_index back so the next load-more asks for the
                // same page. A failed first page empties the list.
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(InoutOrdersActivity.this, msg);
                if (isFirstPage) {
                    mAdapter.setNewData(null);
                }
            }
        });
    }

    /**
     * Needs a selection. Shipping is refused if any selected order is claimed by another user, and
     * the error lists those ids, for example 【A】【B】.
     */
    private void sends() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
            return;
        }
        ArrayList<String> ioIds = new ArrayList<>();
        String releasedOrdersStr = "";
        for (DeliveryOrderItemModel item : mSelectedModels) {
            ioIds.add(item.ioId);
            if (!StringUtil.isEmpty(item.confirmName) && !item.confirmName.equals(UserInfoManager.getUName())) {
                releasedOrdersStr = releasedOrdersStr + "【" + item.ioId + "】";
            }
        }
        if (!StringUtil.isEmpty(releasedOrdersStr)) {
            JhtDialog.showError(InoutOrdersActivity.this, "出库单" + releasedOrdersStr + "已被他人领取，取消领取后方可确认发货");
            return;
        }
        showProgress();
        ((MaybeSubscribeProxy) SaleOrderApi.sends(ioIds)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this)))
                .subscribe((Consumer<InOutOrderSendsResponseModel>) response -> {
                            dismissProgress();
                            showToast("发货成功");
                            // Shipped rows are taken off the list locally instead of reloading it.
                            mAdapter.getData().removeAll(mSelectedModels);
                            mSelectedModels.clear();
                            mAdapter.notifyDataSetChanged();
                            caculateQty();
                            mAllBox.setChecked(false);
                        },
                        (Consumer<Throwable>) error -> {
                            dismissProgress();
                            JhtDialog.showError(InoutOrdersActivity.this, error.getMessage());
                        });
    }

    /**
     * Releases the claim on every selected order. On success the rows stay in the list, with their
     * claimer cleared and their checkboxes unticked.
     */
    private void cancelPick() {
        if (mSelectedModels == null || mSelectedModels.isEmpty()) {
            showToast("请先选择出库单");
            return;
        }
        showProgress();
        ArrayList<String> ioIds = new ArrayList<>();
        for (DeliveryOrderItemModel item : mSelectedModels) {
            ioIds.add(item.ioId);
        }
        InOutApi.releaseSaleOuts(ioIds, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String models, int id) {
                dismissProgress();

                showToast("取消成功");
                for (DeliveryOrderItemModel itemModel : mSelectedModels) {
                    itemModel.confirmName = null;
                    itemModel.isSelected = false;
                }
                mSelectedModels.clear();
                mAdapter.notifyDataSetChanged();
                caculateQty();
                mAllBox.setChecked(false);
            }

            @Override
            public void onError(int code, String msg, int id, OkHttpRequest request) {
                super.onError(code, msg, id, request);
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * One call serves two paths. A negative position cancels distribution for all selected rows;
     * otherwise the single order from a row's menu is voided. The void permission is checked first
     * in both cases.
     */
    private void cancelPickOrder(String ioid, int position) {
        if (!MenuConfigManager.isMenuPermissions(getSupportFragmentManager(), "@单据-出库单-作废")) {
            return;
        }
        ArrayList<String> ioIds = new ArrayList<>();
        if (position < 0) {
            if (mSelectedModels == null || mSelectedModels.isEmpty()) {
                showToast("请先选择出库单");
                return;
            }
            for (DeliveryOrderItemModel item : mSelectedModels) {
                ioIds.add(item.ioId);
            }
        } else {
            ioIds.add(ioid);
        }
        showProgress();
        SaleOrderApi.cancelPickOrder(ioIds, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object models, int id) {
                dismissProgress();
                // The batch path removes the selected rows. The single path removes the row at the
                // position captured when the menu opened.
                if (position < 0) {
                    showToast("取消配货成功");
                    mAdapter.getData().removeAll(mSelectedModels);
                    mSelectedModels.clear();
                    mAdapter.notifyDataSetChanged();
                    caculateQty();
                    mAllBox.setChecked(false);
                } else {
                    showToast("作废成功");
                    mAdapter.remove(position);
                }
            }

            @Override
            public void onError(int code, String msg, int id, OkHttpRequest request) {
                super.onError(code, msg, id, request);
                dismissProgress();
                JhtDialog.showError(InoutOrdersActivity.this, msg);
            }
        });
    }

    /**
     * Prints one order with a new PrintManager of the given type.
     */
    private void print(String ioId, String wmsCoId, PrintTypeEnum printTypeEnum) {
        PrintManager printManager = new PrintManager(this, printTypeEnum);
        printManager.printOrder(ioId, wmsCoId);
    }

    /**
     * Opens the printer chooser for the given type; the choice comes back through
     * onActivityResult.
     */
    private void showPrinters(PrintTypeEnum printTypeEnum) {
        PrintManager printManager = new PrintManager(this, printTypeEnum);
        printManager.showPrintersDialog();
    }

    /**
     * Only broadcasts that carry a print type are handled. After a delivery print, a pending
     * print-both request starts the handover print instead of refreshing; otherwise the list
     * reloads from page 1.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        if (intent == null) {
            return;
        }
        PrintTypeEnum printTypeEnum = (PrintTypeEnum) intent.getSerializableExtra("type");
        if (printTypeEnum == null) {
            return;
        }
        if (printTypeEnum == PrintTypeEnum.INOUT_ORDER) {
            if (mIsPrintInoutAndHandoverOrder) {
                mIsPrintInoutAndHandoverOrder = false;
                PrintManager printManager = new PrintManager(this, PrintTypeEnum.PRINT_HANDOVER);
                printManager.printOrder(mIo_id, wms_co_id);
                return;
            }
            mRequestModel.page_index = 1;
            getOrderList();
        }
    }

    /**
     * Adds the print-popup action to whatever actions the base class registers, so
     * onReceiveBroadcast is called after printing.
     */
    @Override
    protected String[] provideBroadcastActions() {
        String[] defaultActions = super.provideBroadcastActions();
        List<String> actionList = new ArrayList<>();

        if (defaultActions != null && defaultActions.length > 0) {
            Collections.addAll(actionList, defaultActions);
        }
        actionList.add(ActionConstant.ACTION_PRINT_POPU_DISMISS);
        return actionList.toArray(new String[actionList.size()]);
    }

    /**
     * Checks run in order. A printer chosen with OK reprints the saved item. A result code of 2
     * reloads for any request. Request 105 passes the picked good to the filter popup (a cancelled
     * result may still carry a product) and stops there. Any other non-OK result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == RESULT_OK && mSelectItemModel != null) {
            print(mSelectItemModel.ioId, mSelectItemModel.wmsCoId, mSelectPrintType);
        }
        if (resultCode == 2) {
            mRequestModel.page_index = 1;
            getOrderList();
        }
        if (requestCode == 105 && data != null) {
            if (resultCode == RESULT_OK) {
                SkuCheckModel sku = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mFilterPopu != null && sku != null) {
                    mFilterPopu.setGood(sku);
                }
            } else if (resultCode == RESULT_CANCELED) {
                ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                if (model != null && mFilterPopu != null) {
                    mFilterPopu.setGood(model);
                }
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 910 returns scanned text, 99 returns a customer for the filter popup, and any
        // other OK result reloads the list from page 1.
        if (requestCode == 910) {
            String scanOid = data.getStringExtra("text");
            doScanOid(scanOid);
        } else if (requestCode == 99) {
            DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
            if (mFilterPopu != null) {
                mFilterPopu.setCustomer(drpModel);
            }
        } else {
            mRequestModel.page_index = 1;
            getOrderList();
        }
    }

    /**
     * Reduces the scanned text to an order id, makes it the only order-id filter, mirrors it into
     * the filter popup if that exists, and reloads from page 1. The other filters stay as they
     * are.
     */
    private void doScanOid(String scanOid) {
        scanOid = StringEEKt.getOidFromScan(scanOid);
        mRequestModel.oIds.clear();
        mRequestModel.oIds.add(scanOid);
        mRequestModel.page_index = 1;
        if (mFilterPopu != null) {
            mFilterPopu.setScanOid(scanOid);
        }
        getOrderList();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_inout_orders;
    }

    /**
     * The adapter gets the opposite of the flag returned by the server.
     */
    private void getClearModel() {
        CustomerClearModelManager.getClearModelNet((isClear) -> {
            isSaleOrderClear = !isClear;
            mAdapter.setSaleOrderClear(isSaleOrderClear);
            return null;
        });
    }

    /**
     * The sort menu is created on first use. A choice sets the direction and reloads from page 1.
     * On dismiss the button stays highlighted only for ascending order.
     */
    private void showSortPopu() {
        if (mSortPopu == null) {
            mSortPopu = new DropMenuPopu(this);
            mSortPopu.initItems(mSortArray);
            mSortPopu.addDimView(mRefreshLayout);
            mSortPopu.addDimView((ViewGroup) mBottomLayout);
            mSortPopu.setOnDismissListener(() -> mSortBtn.setSelected(mRequestModel.orderBy.sortType.equals("asc")));
            mSortPopu.setOnItemClickListener((res, position) -> {
                if (res.equals("出库时间（从近到远）")) {
                    mRequestModel.orderBy.sortType = "desc";
                } else if (res.equals("出库时间（从远到近）")) {
                    mRequestModel.orderBy.sortType = "asc";
                }
                mRequestModel.page_index = 1;
                getOrderList();
            });
        }
        mSortPopu.showAsDropDown(mSortBtn);
        mSortBtn.setSelected(true);
    }

}
