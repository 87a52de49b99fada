/*
 * Drives a paged list of inbound or return stock orders: it loads them from the server, narrows
 * them with status, date and extra filters, opens an order's detail, and lets the user select
 * orders for a batch action. Every filter change writes into the shared request model, resets
 * pageIndex to 1 and calls getList, which either replaces the adapter data or appends to it. The
 * item status set through setItemStatus chooses between plain browsing (0) and two selection modes
 * (1 and 2); each mode only lets rows with a matching order status be selected. Choosers opened
 * from the extra filter popup report back through onActivityResult, which passes the picked value
 * to that popup.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity;
import com.tortarel.juhuotong.speed.ui.home.activity.ChooseSupplierActivity;
import com.tortarel.juhuotong.speed.ui.home.popu.PurchaseOrderFilterPopu;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.RukuListAdapter;
import com.tortarel.juhuotong.speed.ui.setting.activity.UserListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private View mStatusBtn, mDateBtn, mFilterBtn;
    private TextView mStatusText, mDateText, mMoreFilterText;
    private RukuListAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private Button mCancelBtn, mHandleBtn;
    private View mBottomLayout;
    private DropMenuPopu mStatusPopu, mDatePopu;
    /**
     * Stays null until the first getList, which fills in default types and status. Filters then
     * change it in place, or the extra filter popup replaces it outright.
     */
    private PurchaseOrderSearchInOutRequestModel mRequestModel = null;
    private PurchaseOrderFilterPopu mOrderFilterPopu;
    private DatePickerWindow datePickerWindow;
    /**
     * Read when the request model is first built, so it has to be set before the first load for
     * the matching default types to be used.
     */
    private InOutEnum inOutEnum = InOutEnum.IN;
    private CheckBox mAllCheckBox;
    private TextView mSelectedQtyText;
    /**
     * When true, the detail screen is opened with an extra asking it to hide its buttons.
     */
    private boolean forbidDetailBtns;

    /**
     * Can be called before the views exist: the adapter and status-label updates are skipped while
     * those are null. A status popup that is already built keeps the labels it was built with.
     */
    public void setInOutEnum(InOutEnum inOutEnum) {
        this.inOutEnum = inOutEnum;
        if (mAdapter != null)
            mAdapter.setInOutEnum(inOutEnum);
        setStatusText();
    }

    public void setForbidDetailBtns(boolean forbidDetailBtns) {
        this.forbidDetailBtns = forbidDetailBtns;
    }

    /**
     * Unlike setInOutEnum, this needs initView to have run, because it uses the adapter and
     * bottom-bar views directly. It also clears every selection so that rows picked in one mode
     * don't carry over to another.
     */
    public void setItemStatus(int status) {
        mAdapter.setItemStatus(status);
        // Only mode 0 hides the action bar. Any other value shows it, and the button label is then
        // chosen by whether the value equals 1.
        mBottomLayout.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        mHandleBtn.setText(status == 1 ? "批量入库" : "同步发货");
        mAllCheckBox.setChecked(false);
        doAllCheck(false);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_purchase;
    }

    @Override
    protected void initView(View inflate) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStatusBtn = findViewById(R.id.layout_status);
        mDateBtn = findViewById(R.id.layout_date);
        mFilterBtn = findViewById(R.id.layout_more_filter);
        mStatusText = findViewById(R.id.tv_status);
        mDateText = findViewById(R.id.tv_date);
        mMoreFilterText = findViewById(R.id.tv_more_filter);

        mAdapter = new RukuListAdapter();
        mAdapter.setInOutEnum(inOutEnum);
        // The empty view is set after binding, so it shows whenever the data set is empty.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        mRefreshLayout = findViewById(R.id.refreshlayout);
        setStatusText();

        mCancelBtn = findViewById(R.id.btn_cancel);
        mHandleBtn = findViewById(R.id.btn_mul_handle);

        mBottomLayout = findViewById(R.id.layout_bottom);
        mAllCheckBox = findViewById(R.id.check_all);
        mSelectedQtyText = findViewById(R.id.tv_qty_selected);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initListener() {
        mCancelBtn.setOnClickListener(view -> {
            mBottomLayout.setVisibility(View.GONE);
            mAdapter.setItemStatus(0);
        });

        mStatusBtn.setOnClickListener(view -> showStatusPopu());
        mDateBtn.setOnClickListener(view -> showDatePopu());
        mFilterBtn.setOnClickListener(view -> showMoreFilterPopu());

        // Pull-to-refresh always reloads from page 1. getList then replaces the data instead of
        // appending to it.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pageIndex = 1;
            getList();
        });

        // Advances the page before loading. If that load fails, getList steps the page back so the
        // next attempt asks for the same page again.
        mAdapter.setOnLoadMoreListener(() -> {
            pageIndex++;
            getList();
        }, mRecyclerView);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            int itemStatus = mAdapter.getItemStatus();
            // In browse mode a tap opens the detail. In selection mode it toggles the row only
            // when the order status (case-insensitive) fits the mode: waiting-to-confirm for mode
            // 1, confirmed for mode 2.
            if (itemStatus == 0) {
                Intent intent = new Intent(getActivity(), StockOrderDetialActivity.class);
                intent.putExtra("io_id", mAdapter.getData().get(position).getIoId());
                intent.putExtra("inOutType", inOutEnum);
                if (forbidDetailBtns) {
                    intent.putExtra("forBidBtns", true);
                }
                // Request code 10 is matched in onActivityResult, where RESULT_OK reloads page 1.
                startActivityForResult(intent, 10);
            } else {
                PurchaseOrderSearchInoutModel item = mAdapter.getItem(position);
                if (item != null) {
                    boolean canChecked = false;
                    if (itemStatus == 1) {
                        if (item.getStatus().equalsIgnoreCase("waitconfirm")) {
                            canChecked = true;
                        }
                    } else if (itemStatus == 2) {
                        if (item.getStatus().equalsIgnoreCase("confirmed")) {
                            canChecked = true;
                        }
                    }

                    if (canChecked) {
                        item.setSelected(!item.getSelected());
                        // Updates the check icon of the visible row directly instead of rebinding
                        // the whole list. If the row is off screen, the icon picks up the new
                        // state when it is next bound.
                        View viewByPosition = mAdapter.getViewByPosition(position, R.id.iv_check);
                        if (viewByPosition != null) {
                            viewByPosition.setSelected(item.getSelected());
                        }
                    }
                    // Runs even when the tap was ignored, so the count and the select-all box
                    // always match the model flags.
                    setSelectedQtyText();
                }
            }
        });
        mHandleBtn.setOnClickListener(view -> {
            /**
             * itemStatus：1 批量入库，2 同步发货
             */
            int itemStatus = mAdapter.getItemStatus();
            ArrayList<String> selectedIds = getSelectedIds();
            // Both actions send only the ioIds of the currently loaded rows that are marked
            // selected.
            if (selectedIds.isEmpty()) {
                showToast("请至少选择一条单据");
                return;
            }
            if (itemStatus == 1) {//仅入库
                doConfirmPurchaseOrders(selectedIds);
            } else if (itemStatus == 2) {
                doSent(selectedIds);
            }
        });

        mAllCheckBox.setOnClickListener(view -> {
            doAllCheck(mAllCheckBox.isChecked());
        });
    }

    /**
     * Applies isAll only to rows that can be selected in the current mode and forces every other
     * row to unselected. count holds the number of selectable rows, and the label shows that
     * number only when selecting all.
     */
    private void doAllCheck(boolean isAll) {
        List<PurchaseOrderSearchInoutModel> data = mAdapter.getData();
        if (data == null) {
            return;
        }
        int itemStatus = mAdapter.getItemStatus();
        int count = 0;
        for (PurchaseOrderSearchInoutModel model : data) {
            boolean isMatch = false;
            if (itemStatus == 1) {
                if (model.getStatus().equalsIgnoreCase("waitconfirm")) {
                    isMatch = true;
                }
            } else if (itemStatus == 2) {
                if (model.getStatus().equalsIgnoreCase("confirmed")) {
                    isMatch = true;
                }
            }
            if (isMatch) {
                model.setSelected(isAll);
                count++;
            } else {
                model.setSelected(false);
            }
        }
        // Example: with 5 loaded rows of which 3 are waiting to confirm in mode 1, checking the
        // box shows 3 and unchecking it shows 0.
        mSelectedQtyText.setText(isAll ? count + "" : 0 + "");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected ioIds for delivery confirmation. On success it dismisses the progress and
     * shows a toast, without reloading the list.
     */
    private void doSent(ArrayList<String> selectedIds) {
        showProgress();
        SaleOrderApi.confirmPartDeliveryByIoIds(selectedIds, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String _data, int id) {
                dismissProgress();
                showToast("操作成功");
            }

            @Override
            public void onError(int code, String e, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, e, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(getActivity(), e);
            }
        });
    }

    /**
     * After the server confirms the orders, page 1 is reloaded so the rows show their new status
     * and the old selection flags go away with the replaced data.
     */
    private void doConfirmPurchaseOrders(ArrayList<String> selectedIds) {
        showProgress();
        PurchaseOrderApi.confirmPurchaseInout(selectedIds, new OkHttpCallback<Object>() {
            @Override
            public void onResponse(int code, Object _data, int id) {
                dismissProgress();
                showToast("操作成功");
                pageIndex = 1;
                getList();
            }

            @Override
            public void onError(int code, String e, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, e, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(getActivity(), e);
            }
        });
    }

    /**
     * Goes through the adapter's loaded data in list order, so the ids follow the on-screen order.
     * The result is empty when nothing is selected or there is no data.
     */
    private ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        List<PurchaseOrderSearchInoutModel> data = mAdapter.getData();
        if (data != null) {
            for (PurchaseOrderSearchInoutModel model : data) {
                if (model.getSelected())
                    ids.add(model.getIoId());
            }
        }
        return ids;
    }

    /**
     * The first time the fragment is shown lazily, the list starts from page 1. This is also the
     * point where the default request model gets built.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        pageIndex = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 105 comes from chooseGoods. The result code tells the two outcomes apart:
        // RESULT_CANCELED carrying a product means a whole product was picked, and RESULT_OK
        // carrying a sku means a single sku was picked.
        if (requestCode == 105 && data != null) {
            // A whole product sets the goods filter by its iId and leaves the sku id empty.
            if (resultCode == Activity.RESULT_CANCELED) {
                ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                if (model != null && mOrderFilterPopu != null) {
                    mOrderFilterPopu.setGoodsText(model.iId, model.iId, "");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                SkuCheckModel skuModel = (SkuCheckModel) data.getSerializableExtra("sku");
                if (mOrderFilterPopu != null && skuModel != null) {
                    mOrderFilterPopu.setGoodsText(skuModel.iId + " " + skuModel.propertiesValue, "", skuModel.skuId);
                }
            }
        } else {
            // Every other request code counts only on RESULT_OK: 10 is the detail screen, and 11
            // is the supplier chooser opened by chooseSupplier.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 10) {
                    pageIndex = 1;
                    getList();
                } else if (requestCode == UserListActivity.REQUEST_CODE) {
                    UserModel userModel = (UserModel) data.getSerializableExtra("userModel");
                    if (mOrderFilterPopu != null)
                        mOrderFilterPopu.setSellerModel(userModel);
                } else if (requestCode == 11) {
                    SupplierModel supplierModel = (SupplierModel) data.getSerializableExtra("supplierModel");
                    if (mOrderFilterPopu != null) {
                        mOrderFilterPopu.setSupplierModel(supplierModel);
                    }
                }
            }
        }

    }

    /**
     * Page numbers start at 1. Refresh, filter changes, load-more and its rollback all share this
     * field.
     */
    int pageIndex = 1;
    int pageSize = 40;

    /**
     * Runs the search with the current request model and page. Results are delivered on the main
     * thread and disposed with the fragment's view lifecycle, so no callback runs after the view
     * is destroyed.
     */
    private void getList() {
        // On the first load, the default types follow inOutEnum: inbound types for IN and outbound
        // types otherwise.
        if (mRequestModel == null) {
            mRequestModel = new PurchaseOrderSearchInOutRequestModel();
            if (inOutEnum == InOutEnum.IN)
                mRequestModel.setInDefaultTypes();
            else
                mRequestModel.setOutDefaultTypes();
            mRequestModel.setDefaultStatus();
        }
        // Puts the default status back if a filter left the status empty, so a request is never
        // sent without one.
        if (StringUtil.isEmpty(mRequestModel.getStatus())) {
            mRequestModel.setDefaultStatus();
        }
        showProgress();
        PurchaseOrderApi.searchInOut(mRequestModel, pageIndex,
                pageSize)
                .observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner())).subscribe((response) -> {
            // Page 1 replaces the adapter data and ends the refresh animation. Later pages append
            // to the data.
            if (pageIndex == 1) {
                mRefreshLayout.finishRefresh(true);
                mAdapter.setNewData(response.getData());
            } else {
                mAdapter.addData(response.getData());
            }
            // A short page marks the end of the data. Example: with pageSize 40, a page of 25 rows
            // calls loadMoreEnd.
            if (response.getData().size() < pageSize) {
                mAdapter.loadMoreEnd();
            } else {
                // A full later page re-arms load-more. A full first page calls neither method and
                // leaves load-more as it was.
                if (pageIndex > 1 && response.getData().size() >= pageSize) {
                    mAdapter.loadMoreComplete();
                }
            }
            dismissProgress();
            setSelectedQtyText();
        }, (throwable) -> {
            // On error, page 1 only ends the refresh. A later page is stepped back by one and
            // marked as failed, so the user can retry it.
            if (pageIndex == 1) {
                mRefreshLayout.finishRefresh(true);
            } else if (pageIndex > 1) {
                pageIndex--;
                mAdapter.loadMoreFail();
            }
            dismissProgress();
            // Skips the error dialog when the fragment is no longer attached to an activity.
            if (getActivity() == null) return;
            JhtDialog.showError(getActivity(), throwable.getMessage());
        });
    }

    /**
     * The popup is built only once, so its labels (from confirmText and waitConfirmText) are fixed
     * by inOutEnum at that moment.
     */
    private void showStatusPopu() {
        if (mStatusPopu == null)
            mStatusPopu = getDropMenuPopu(new String[]{"全部", confirmText(), waitConfirmText(), "已作废"}, "订单状态");
        String initValue = mStatusText.getText().toString();
        mStatusPopu.setCheckItem(initValue.equals("全部") ? "全部" : initValue);
        mStatusPopu.showAsDropDown(mDateBtn);
    }

    private String waitConfirmText() {
        return inOutEnum == InOutEnum.OUT ? "待退货" : "待入库";
    }

    private String confirmText() {
        return inOutEnum == InOutEnum.OUT ? "已退货" : "已入库";
    }

    /**
     * Like the status popup, it is built once. Each time it opens, the highlighted item is synced
     * to the current date label.
     */
    private void showDatePopu() {
        if (mDatePopu == null)
            mDatePopu = getDropMenuPopu(mDateArray, "日期");
        mDatePopu.setCheckItem(getDateCheckItemStr());
        mDatePopu.showAsDropDown(mDateBtn);
    }

    private final String[] mDateArray = new String[]{"今天", "昨天", "近7天", "近30天", "自定义"};

    /**
     * A custom range is stored as a label containing a dash (see showDatePickerWindow), so any
     * label with a dash maps back to the custom item.
     */
    private String getDateCheckItemStr() {
        String dateStr = mRequestModel.getDateStr();
        if (dateStr.contains("-"))
            return "自定义";
        return dateStr;
    }

    /**
     * The tag is also the type handed to mDropItemClickListener, and on dismiss it decides which
     * header label is refreshed. Both popups dim the list and the bottom bar while they are open.
     */
    private DropMenuPopu getDropMenuPopu(String[] items, final String tag) {
        DropMenuPopu dropPopu = new DropMenuPopu(getActivity());
        dropPopu.addDimView(mRefreshLayout);
        dropPopu.addDimView((ViewGroup) mBottomLayout);
        dropPopu.setTag(tag);
        dropPopu.setOnItemClickListener(mDropItemClickListener);
        dropPopu.setOnDismissListener(() -> {
            if (tag.equals("订单状态")) setStatusText();
            else if (tag.equals("日期")) setDateText();
        });
        dropPopu.initItems(items);
        return dropPopu;
    }

    /**
     * An empty label falls back to the seven-day item. The label is highlighted only when it
     * differs from that default.
     */
    private void setDateText() {
        String dateStr = mRequestModel.getDateStr();
        if (StringUtil.isEmpty(dateStr))
            dateStr = "近7天";
        boolean isWeek = dateStr.equals("近7天");
        mDateText.setSelected(!isWeek);
        mDateText.setText(dateStr);
    }

    /**
     * The status values are compared case-sensitively. The combined value set by the all-status
     * item matches no case, so the label stays the placeholder and is not highlighted.
     */
    private void setStatusText() {
        if (mStatusText == null) return;
        String statusText = "订单状态";
        if (mRequestModel != null && !TextUtils.isEmpty(mRequestModel.getStatus()))
            switch (mRequestModel.getStatus()) {
                case "Confirmed":
                    statusText = confirmText();
                    break;
                case "WaitConfirm":
                    statusText = waitConfirmText();
                    break;
                case "Cancelled":
                    statusText = "已作废";
                    break;
            }
        mStatusText.setSelected(!statusText.equals("订单状态"));
        mStatusText.setText(statusText);
    }

    /**
     * A status pick sets one status value, or all three joined by commas. A date pick stores its
     * label and, for preset ranges, the begin and end dates. Both then reload page 1. The custom
     * item returns early and loads only after the picker reports a range.
     */
    private final DropMenuPopu.onItemClickListener mDropItemClickListener = (value, type) -> {
        if (type.equals("订单状态")) {
            if (value.equals("全部"))
                mRequestModel.setStatus("Confirmed,WaitConfirm,Cancelled");
            else if (value.equals(confirmText()))
                mRequestModel.setStatus("Confirmed");
            else if (value.equals(waitConfirmText()))
                mRequestModel.setStatus("WaitConfirm");
            else if (value.equals("已作废"))
                mRequestModel.setStatus("Cancelled");
        } else if (type.equals("日期")) {
            mRequestModel.setDateStr(value);
            // The label is stored before returning, but the new range and the reload come from the
            // picker's callback.
            if (value.equals("自定义")) {
                showDatePickerWindow();
                return;
            }
            bindDate(value);
        }
        pageIndex = 1;
        getList();
    };

    /**
     * Offsets are days from today, and both ends are inclusive. Example: the seven-day item spans
     * from -6 to 0, which is 7 calendar days; the thirty-day item spans from -29 to 0. Any other
     * label leaves the dates unchanged.
     */
    private void bindDate(String dateName) {
        if (dateName.equals("今天")) {
            mRequestModel.setBeginDate(DateUtil.getNextDay(DateUtil.YMD, 0));
            mRequestModel.setEndDate(DateUtil.getNextDay(DateUtil.YMD, 0));
        } else if (dateName.equals("昨天")) {
            mRequestModel.setBeginDate(DateUtil.getNextDay(DateUtil.YMD, -1));
            mRequestModel.setEndDate(DateUtil.getNextDay(DateUtil.YMD, -1));
        } else if (dateName.equals("近7天")) {
            mRequestModel.setBeginDate(DateUtil.getNextDay(DateUtil.YMD, -6));
            mRequestModel.setEndDate(DateUtil.getNextDay(DateUtil.YMD, 0));
        } else if (dateName.equals("近30天")) {
            mRequestModel.setBeginDate(DateUtil.getNextDay(DateUtil.YMD, -29));
            mRequestModel.setEndDate(DateUtil.getNextDay(DateUtil.YMD, 0));
        }
    }

    /**
     * The window is built once with the dates current at that time. Before every later show,
     * initDate syncs it to the model's current range.
     */
    private void showDatePickerWindow() {
        if (datePickerWindow == null) {
            datePickerWindow = new DatePickerWindow(getActivity(), mRequestModel.getBeginDate(), mRequestModel.getEndDate(),
                    new DatePickerWindow.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String beginDate, String endDate) {
                            mRequestModel.setBeginDate(beginDate);
                            mRequestModel.setEndDate(endDate);
                            pageIndex = 1;
                            // For values shaped like yyyy-MM-dd, substring(5) drops the year and
                            // its dash, and the remaining dashes turn into dots, giving a label of
                            // the form MM.dd-MM.dd. The dash joining the two halves is what
                            // getDateCheckItemStr looks for. Even when this branch is skipped, the
                            // new dates are still applied and loaded.
                            if (beginDate.length() > 5 && endDate.length() > 5) {
                                mRequestModel.setDateStr(beginDate.substring(5, beginDate.length()).replace("-", ".")
                                        + "-" + endDate.substring(5, endDate.length()).replace("-", "."));
                                setDateText();
                            }
                            getList();
                        }
                    });
        }
        datePickerWindow.show();
        datePickerWindow.initDate(mRequestModel.getBeginDate(), mRequestModel.getEndDate());
    }

    /**
     * The popup is built once, and each time it opens it gets the current request model. Its
     * commit listener receives either a String tag asking to open a chooser, or a whole request
     * model that replaces mRequestModel and reloads page 1.
     */
    private void showMoreFilterPopu() {
        if (mOrderFilterPopu == null) {
            mOrderFilterPopu = new PurchaseOrderFilterPopu(getActivity(), inOutEnum == InOutEnum.IN);
            mOrderFilterPopu.addDimView(mRefreshLayout);
            mOrderFilterPopu.addDimView((ViewGroup) mBottomLayout);
            mOrderFilterPopu.setOnCommitListener(value -> {
                if (value instanceof String) {
                    String tag = (String) value;
                    if (tag.equals("chooseGoods"))
                        chooseGoods();
                    else if (tag.equals("chooseSupplier"))
                        chooseSupplier();
                    else if (tag.equals("chooseUser"))
                        chooseUser();
                } else {
                    // A null commit changes nothing and starts no load.
                    if (value != null) {
                        mRequestModel = (PurchaseOrderSearchInOutRequestModel) value;
                        pageIndex = 1;
                        getList();
                    }
                }
            });
            mOrderFilterPopu.setOnDismissListener(() -> setFilterSelect());
        }
        mOrderFilterPopu.setData(mRequestModel);
        mOrderFilterPopu.showAsDropDown(mDateBtn);
    }

    /**
     * Highlights the extra-filter header when any of the six fields it covers is non-empty. Status
     * and dates are shown by their own headers.
     */
    private void setFilterSelect() {
        boolean b = StringUtil.isNotEmpty(mRequestModel.getIoId()) || StringUtil.isNotEmpty(mRequestModel.getCreator()) || StringUtil.isNotEmpty(mRequestModel.getSellerId())
                || StringUtil.isNotEmpty(mRequestModel.getWmsCoId())
                || StringUtil.isNotEmpty(mRequestModel.getSkuId())
                || StringUtil.isNotEmpty(mRequestModel.getIId());
        mMoreFilterText.setSelected(b);
    }

    private void chooseGoods() {
        // Request code 105 sends the result to the goods branch of onActivityResult.
        startActivityForResult(new Intent(getActivity(), ChooseGoodsOrSkuActivity.class), 105);
    }

    private void chooseUser() {
        UserListActivity.startActivityForResult2Select(this);
    }

    /**
     * Request code 11 is matched in onActivityResult, where the chosen supplier is passed to the
     * filter popup.
     */
    private void chooseSupplier() {
        Intent intent = new Intent(getActivity(), ChooseSupplierActivity.class);
        intent.putExtra("isShowAllData", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Counts the selected flags across all loaded rows. Example: with 3 rows loaded and 2
     * selected, the label shows 2 and select-all stays unchecked.
     */
    private void setSelectedQtyText() {
        List<PurchaseOrderSearchInoutModel> data = mAdapter.getData();
        int count = 0;
        if (data != null) {
            for (PurchaseOrderSearchInoutModel model : data) {
                if (model.getSelected()) {
                    count++;
                }
            }
            // Select-all is checked only when every loaded row is selected and there is at least
            // one. Rows that can't be selected in the current mode therefore keep it unchecked,
            // even after a select-all.
            mAllCheckBox.setChecked(count == data.size() && count > 0);
        }
        mSelectedQtyText.setText(count + "");
    }

}
