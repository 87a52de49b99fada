/*
 * Base screen for paged report lists. A subclass sets mReportEnum, method and mAdapter, then calls
 * init(). init() builds the views, copies date and shop filters from the launching Intent into
 * mRequestModel, wires the listeners and sends the first request. Date picks, sort changes and
 * pull-to-refresh all reload from page 1 through doRefresh(), while load-more raises pageIndex
 * first. getData() sends mRequestModel through ReportApi and passes the reply to
 * onLoadDataSuccess, which replaces or appends adapter data based on pageIndex. The radio group
 * switches the header columns and adapter display mode between sale, return and profit without a
 * new request.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.MulCheckPopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.CommonReportAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of the adapter's data list; each clicked element is handed to
 * onAdapterItemClick.
 */
public abstract class CommonReportActivity<T> extends BaseActivity {

    /**
     * Single mutable request state read and written by every listener and by getData(); its
     * pageIndex decides whether a response replaces or extends the list.
     */
    protected ReportRequestModel mRequestModel;
    protected RadioGroup mShowTypeRadioGroup;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    /**
     * Must be assigned by the subclass before super.initView() runs, because initView binds it to
     * the RecyclerView.
     */
    protected BaseQuickAdapter mAdapter;
    protected HorDateView mHorDateView;
    protected ReportSortView mSortView;
    private MulCheckPopu chooseShopPopu;

    /**
     * Subclasses overwrite this before super.initView(), since initView reads it to pick the name
     * column text and getData sends it to ReportApi.
     */
    public ReportTypeEnum mReportEnum = ReportTypeEnum.DRP;
    public String method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: initView creates mRequestModel and finds the views that initData and
     * initListener use, and getData runs last so the first request carries the Intent's filters.
     */
    public void init() {
        initView();
        initData();
        initListener();
        getData();
    }

    public void initView() {
        // initData fills this fresh model right after initView returns.
        mRequestModel = new ReportRequestModel();
        mShowTypeRadioGroup = findViewById(R.id.group_show_type);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        mHorDateView = findViewById(R.id.hor_date);

        // Throws if mAdapter is still null, so the subclass must create the adapter before calling
        // super.initView().
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);

        mSortView = findViewById(R.id.sort_view);
        mRefreshLayout = findViewById(R.id.refreshlayout);


        mShowTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onCheckChanged(i);
            }
        });

        // All three report types set the same button text and differ only in the name header; any
        // other enum value leaves both unchanged.
        RadioButton btn_profit = findViewById(R.id.btn_profit);
        if (mReportEnum == ReportTypeEnum.DRP) {
            btn_profit.setText("毛利");
            mSortView.setNameText("客户名称");
        } else if (mReportEnum == ReportTypeEnum.SELLER) {
            btn_profit.setText("毛利");
            mSortView.setNameText("业务员名称");
        } else if (mReportEnum == ReportTypeEnum.GOODS) {
            btn_profit.setText("毛利");
            mSortView.setNameText("商品款号");
        }
    }

    /**
     * 接收上级页面参数
     */
    private void initData() {
        // Missing extras leave these fields null; the shop id lists are cast from Serializable
        // extras.
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.dateTypeStr = getIntent().getStringExtra("date_type_str");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");
        mRequestModel.shopIds = (ArrayList<String>) getIntent().getSerializableExtra("shopIds");
        mRequestModel.wmsCoIds = (ArrayList<String>) getIntent().getSerializableExtra("wmsCoIds");
        mRequestModel.shopNames = getIntent().getStringExtra("shopNames");

        // A "昨天" label is passed to the date bar as "自定义", and the given begin and end dates are
        // kept.
        if ("昨天".equals(mRequestModel.dateTypeStr)) {
            mRequestModel.dateTypeStr = "自定义";
        }

        // -2 and 0 are the fallbacks when the previous screen sent no date-bar position or scroll
        // offset.
        int defaultPosition = getIntent().getIntExtra("checkDatePosition", -2);
        int horScrollX = getIntent().getIntExtra("scrollX", 0);

        mHorDateView.initData(mRequestModel.dateTypeStr, defaultPosition, mRequestModel.beginDate, mRequestModel.endDate, horScrollX);
    }


    /**
     * i is the id of the checked radio button. The quantity column is hidden only for profit on
     * GOODS reports. The return-rate column is shown only for return on GOODS or DRP reports. For
     * example, a DRP report switched to profit shows order count and profit, with the quantity
     * column visible and the return rate hidden.
     */
    public void onCheckChanged(int i) {
        mSortView.setQtyTextVisible(i == R.id.btn_profit && mReportEnum == ReportTypeEnum.GOODS ? View.GONE : View.VISIBLE);
        mSortView.setReturnRateVisible(i == R.id.btn_return &&
                (mReportEnum == ReportTypeEnum.GOODS || mReportEnum == ReportTypeEnum.DRP)
                ? View.VISIBLE : View.GONE);

        if (i == R.id.btn_sale) {
            mSortView.setQtyTextAndAmountText2("销售数", "sale_qty", "销售金额", "sale_amount");
            // Only CommonReportAdapter subclasses get the new display mode; any other adapter is
            // just redrawn.
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.SALE);
            }
        } else if (i == R.id.btn_return) {
            mSortView.setQtyTextAndAmountText2("退货数", "return_qty", "退货金额", "return_amount");
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.RETURN);
            }
        } else if (i == R.id.btn_profit) {
            mSortView.setQtyTextAndAmountText2("订单数", "order_qty", "毛利", "profit_amount");
            if (mAdapter instanceof CommonReportAdapter) {
                ((CommonReportAdapter) mAdapter).setShowTypeEnum(ReportShowTypeEnum.PROFIT);
            }
        }

        // Redraws the rows already loaded; switching the display type sends no request.
        mAdapter.notifyDataSetChanged();
    }

    public void initListener() {
        mHorDateView.setOnDateChooseListener(new HorDateView.OnDateChooseListener() {
            @Override
            public void onDateChoose(String dateTypeStr, String beginDate, String endDate) {
                // dateType accepts only day, month or Custom, in any letter case; any other label,
                // such as "week", is sent as "Custom", and the begin and end dates carry the
                // range.
                mRequestModel.dateTypeStr = dateTypeStr;
                if ("day".equalsIgnoreCase(dateTypeStr)
                        || "month".equalsIgnoreCase(dateTypeStr)
                        || "Custom".equalsIgnoreCase(dateTypeStr)
                ) {
                    mRequestModel.dateType = dateTypeStr;
                } else {
                    mRequestModel.dateType = "Custom";
                }
                mRequestModel.beginDate = beginDate;
                mRequestModel.endDate = endDate;
                doRefresh();
            }
        });

        mSortView.setOnSortChangedListener(new ReportSortView.OnSortChangedListener() {
            @Override
            public void onSortChanged(SortByModel sortBy) {
                // A new sort order reloads from page 1 so earlier pages are not mixed with the new
                // order.
                mRequestModel.sortBy = sortBy;
                doRefresh();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<T> list = mAdapter.getData();
                // Ignores positions outside the current list, such as a click landing while the
                // data is being replaced.
                if (list == null || position <= -1 || position >= list.size()) {
                    return;
                }
                T model = list.get(position);
                onAdapterItemClick(model, position);
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page index moves forward before the request. On failure it is rolled
                // back, so the next load-more asks for the same page again.
                mRequestModel.pageIndex++;
                getData();
            }
        }, mRecyclerView);
    }

    /**
     * Resetting to page 1 makes onLoadDataSuccess replace the list and close the refresh spinner
     * instead of appending.
     */
    protected void doRefresh() {
        mRequestModel.pageIndex = 1;
        getData();
    }

    protected abstract void onAdapterItemClick(T model, int position);

    protected void onLoadDataSuccess(ReportResultModel resultModel) {
        // A null result or item list closes the refresh spinner or load-more state as failed.
        if (resultModel == null || resultModel.items == null) {
            if (mRequestModel.pageIndex == 1) {
                mRefreshLayout.finishRefresh(false);
            } else {
                mRequestModel.pageIndex--;
                mAdapter.loadMoreFail();
            }
            return;
        }
        // getList is the hook that lets subclasses reshape items before they reach the adapter; by
        // default it returns resultModel.items unchanged.
        ArrayList list = getList(resultModel);
        if (mRequestModel.pageIndex == 1) {
            mRefreshLayout.finishRefresh(true);
            mAdapter.setNewData(list);
            // A first page shorter than pageSize means nothing follows. With a pageSize of 20, 7
            // items stop load-more, while exactly 20 leave it enabled.
            if (resultModel.items.size() < mRequestModel.pageSize) {
                mAdapter.loadMoreEnd();
            }
        } else {
            mAdapter.addData(list);
            // Later pages keep load-more open only when full. With a pageSize of 20, 20 items
            // complete the load, while 13 end it.
            if (resultModel.items.size() == mRequestModel.pageSize) {
                mAdapter.loadMoreComplete();
            } else {
                mAdapter.loadMoreEnd();
            }
        }
    }

    protected ArrayList getList(ReportResultModel resultModel) {
        return resultModel.items;
    }

    protected void getData() {
        showProgress();
        // The page is captured so a reply whose page no longer matches pageIndex is dropped. For
        // example, if load-more sends page 3 and a refresh then resets to 1, the page-3 reply is
        // discarded because 3 != 1.
        final int requestPage = mRequestModel.pageIndex;
        ReportApi.getReport(mReportEnum, mRequestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int code, ReportResultModel data, int allCount) {
                dismissProgress();
                if (requestPage != mRequestModel.pageIndex) {
                    return;
                }
                onLoadDataSuccess(data);
            }

            @Override
            public void onError(int code, String message, int allCount, OkHttpRequest request) {
                super.onError(code, message, allCount, request);
                dismissProgress();
                JhtDialog.showError(CommonReportActivity.this, message);
                // A page-1 error only closes the refresh spinner. For later pages, the index is
                // rolled back only if it still equals the failed page, so a stale error cannot
                // move it.
                if (requestPage == 1) {
                    mRefreshLayout.finishRefresh(false);
                } else if (requestPage == mRequestModel.pageIndex) {
                    mRequestModel.pageIndex--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * The popup is built once, on the first call, and only that call's shopIds, dim view and
     * listeners are used. Later calls reshow the same popup with whatever checks it holds. Each
     * shop from ShopGroupManager starts checked when its shopId equals one of shopIds.
     */
    public void showShopChoosePopu(ArrayList<String> shopIds, ViewGroup dim, View targetView, OnCommitListener listener, PopupWindow.OnDismissListener onDismissListener) {
        if (chooseShopPopu == null) {
            ArrayList<ShopModel> models = ShopGroupManager.getInstance().getShopList();
            List<MulCheckModel> list = new ArrayList<>();
            for (ShopModel model : models) {
                MulCheckModel mulCheckModel = new MulCheckModel(model.shopName, model, false);
                if (shopIds != null && !shopIds.isEmpty()) {
                    // The id list is copied again for each shop, so removing a matched id affects
                    // only that copy and every shop is compared against the full list.
                    ArrayList<String> filterList = new ArrayList<>(shopIds);
                    for (String s : filterList) {
                        if (model.shopId.equals(s)) {
                            mulCheckModel.isChecked = true;
                            filterList.remove(s);
                            break;
                        }
                    }
                }
                list.add(mulCheckModel);
            }
            chooseShopPopu = new MulCheckPopu(this);
            chooseShopPopu.addDimView(dim);
            chooseShopPopu.setFlag("店铺");
            chooseShopPopu.setModels(list);
            chooseShopPopu.setOnCommitListener(listener);
            chooseShopPopu.setOnDismissListener(onDismissListener);
        }
        chooseShopPopu.showAsDropDown(targetView);
    }

}
