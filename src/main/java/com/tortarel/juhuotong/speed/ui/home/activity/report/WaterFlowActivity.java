/*
 * Shows paged payment-flow records for a date range, with income, expense and net totals and chart
 * popups. One shared ReportRequestModel carries every filter and the page index. Intent extras
 * seed it, the filter popups of WaterFlowPopuHelper edit it through their item-click and commit
 * listeners, and refresh() sends it again from page one through getData(). Page-one answers
 * replace the totals, the chart data and the list, and later pages append to the list. A
 * generation counter drops answers to requests that a newer page-one load has replaced. Picker
 * screens opened from the popups return through onActivityResult to the helper.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.DateUtil;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.SortByModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowResultModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.customer.CustomerLabelActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.WaterFlowAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.PayeeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 流水账单：所选日期内的收付款流水，合计收入、支出、净收入，点合计看图表
 * <p>
 * 由报表页(日期、店铺)或客户详情(只看该客户)进入。
 */
public class WaterFlowActivity extends BaseActivity {

    private TextView mDateText, mShopText, mPaymentText, mSortText, mMoreText;
    private TextView mIncomeText, mExpendText, mNetIncomeText;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private WaterFlowAdapter mAdapter;
    private WaterFlowPopuHelper mPopuHelper;
    /**
     * The single request sent for every page; filters and pageIndex are both changed on it in
     * place.
     */
    private ReportRequestModel mRequestModel = new ReportRequestModel();
    /**
     * Last page-one result, kept as the data source of the chart popups; null until the first
     * successful load.
     */
    private WaterFlowResultModel mResultModel;
    /**
     * Goes up by one on each page-one request; a callback whose captured value differs is stale
     * and is ignored.
     */
    private int mRequestGeneration;

    /**
     * Entry from the report page; the date values are passed through as given, and getDateLabel
     * turns the "Day"/"Month" keys into preset names.
     */
    public static void startActivity(Context context, String dateType, String dateTypeStr, String beginDate,
                                     String endDate, ArrayList<String> shopIds) {
        Intent intent = new Intent(context, WaterFlowActivity.class);
        intent.putExtra("date_type", dateType);
        intent.putExtra("date_type_str", dateTypeStr);
        intent.putExtra("begin_date", beginDate);
        intent.putExtra("end_date", endDate);
        intent.putExtra("shopIds", shopIds);
        context.startActivity(intent);
    }

    /**
     * Entry for one customer; with no date extras, initData falls back to this month and filters
     * by drpModel.value.
     */
    public static void startActivity(Context context, DrpModel drpModel) {
        Intent intent = new Intent(context, WaterFlowActivity.class);
        intent.putExtra("drpModel", drpModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterflow);
        initTitleLayout("流水账单");
        // initData must run before initView, because initView reads sortBy.name and the date label
        // from the request it prepares.
        initData();
        initView();
        getData();
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        // Without dates from the caller (customer detail) the flow of this month is shown.
        if (intent.hasExtra("begin_date")) {
            mRequestModel.dateType = intent.getStringExtra("date_type");
            mRequestModel.dateTypeStr = intent.getStringExtra("date_type_str");
            mRequestModel.beginDate = intent.getStringExtra("begin_date");
            mRequestModel.endDate = intent.getStringExtra("end_date");
        } else {
            setDate("本月");
        }
        // Absent when opened for a customer, which leaves shopIds null.
        mRequestModel.shopIds = (ArrayList<String>) intent.getSerializableExtra("shopIds");
        DrpModel drpModel = (DrpModel) intent.getSerializableExtra("drpModel");
        if (drpModel != null) {
            mRequestModel.drpModel = drpModel;
            // The customer id becomes the only entry of cusIds; the "更多" filter can later replace
            // it or clear it.
            mRequestModel.cusIds = new ArrayList<>();
            mRequestModel.cusIds.add(drpModel.value);
        }
        // The default is newest first, and its label is the one setSort maps to the same field and
        // direction.
        mRequestModel.sortBy = new SortByModel("pay_date", SortByModel.DESC, "交易时间 (从近到远)");
    }

    private void initView() {
        mDateText = findViewById(R.id.tv_date);
        mShopText = findViewById(R.id.tv_shop);
        mPaymentText = findViewById(R.id.tv_payment);
        mSortText = findViewById(R.id.tv_sort);
        mMoreText = findViewById(R.id.tv_more);
        mIncomeText = findViewById(R.id.tv_income);
        mExpendText = findViewById(R.id.tv_expend);
        mNetIncomeText = findViewById(R.id.tv_net_income);
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerView);

        mDateText.setText(getDateLabel());
        mSortText.setText(mRequestModel.sortBy.name);

        mAdapter = new WaterFlowAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_no_data);
        // The page is advanced before the request; if that page fails, onError steps it back so
        // the next load-more asks for it again.
        mAdapter.setOnLoadMoreListener(() -> {
            mRequestModel.pageIndex++;
            getData();
        }, mRecyclerView);
        // A pull resets to page one; getData then skips its progress dialog because the refresh
        // header is already spinning.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mRequestModel.pageIndex = 1;
            getData();
        });

        mPopuHelper = new WaterFlowPopuHelper.Builder()
                .buildContext(this)
                .buildDimview(mRefreshLayout)
                .buildDropview(findViewById(R.id.layout_filter))
                .buildDismissLister(text -> setFilterSelected(null))
                .buildItemClickListener((text, tag) -> {
                    // The "排序" tag carries a sort label; any other tag is read as a date preset.
                    // An unknown preset leaves the range as it was, but the list still reloads
                    // from page one.
                    if ("排序".equals(tag)) {
                        setSort(text);
                    } else {
                        setDate(text);
                        mDateText.setText(getDateLabel());
                    }
                    refresh();
                })
                .buildOnCommitListener(this::onFilterCommit)
                .build();

        // Each tab highlights itself before its popup opens; the payment tab does this inside
        // showPaymentPopu, because it first loads the methods.
        findViewById(R.id.layout_date).setOnClickListener(v -> {
            setFilterSelected(mDateText);
            mPopuHelper.showDateChoosePopu(getDateLabel());
        });
        findViewById(R.id.layout_shop).setOnClickListener(v -> {
            setFilterSelected(mShopText);
            mPopuHelper.showShopChoosePopu(mRequestModel.shopIds);
        });
        findViewById(R.id.layout_payment).setOnClickListener(v -> showPaymentPopu());
        findViewById(R.id.layout_sort).setOnClickListener(v -> {
            setFilterSelected(mSortText);
            mPopuHelper.showSortPopu(findViewById(R.id.layout_filter));
        });
        findViewById(R.id.layout_more).setOnClickListener(v -> {
            setFilterSelected(mMoreText);
            mPopuHelper.showWaterFlowFilterPopu();
        });

        // Income and expense are split by payment method (pie), net income by date (line).
        findViewById(R.id.layout_income).setOnClickListener(v -> {
            // Charts open only after a page-one result that has the matching item list.
            if (mResultModel != null && mResultModel.incomeItems != null) {
                mPopuHelper.showPieChartPopu(mResultModel.incomeItems, "总收入");
            }
        });
        findViewById(R.id.layout_expend).setOnClickListener(v -> {
            if (mResultModel != null && mResultModel.expendItems != null) {
                mPopuHelper.showPieChartPopu(mResultModel.expendItems, "总支出");
            }
        });
        findViewById(R.id.layout_net_income).setOnClickListener(v -> {
            if (mResultModel != null && mResultModel.netIncomeItems != null) {
                mPopuHelper.showLineChartPopu(mResultModel.netIncomeItems);
            }
        });
    }

    /**
     * Passing null clears all five tabs; otherwise only the given tab stays selected.
     */
    private void setFilterSelected(TextView selected) {
        for (TextView tv : new TextView[]{mDateText, mShopText, mPaymentText, mSortText, mMoreText}) {
            tv.setSelected(tv == selected);
        }
    }

    /**
     * Sets the range of a preset; each range ends today, "近7天" gives seven days with today.
     */
    private void setDate(String text) {
        // Offsets in days from today, passed to DateUtil.getNextDay. For example, "近30天" gives
        // -29..0, which is 30 days with today, and "昨天" gives -1..-1, a single day.
        int beginDiff = 0, endDiff = 0;
        String dateType = "Custom";
        switch (text) {
            case "今天":
                dateType = "Day";
                break;
            case "昨天":
                beginDiff = endDiff = -1;
                dateType = "Day";
                break;
            case "近7天":
                beginDiff = -6;
                break;
            case "近30天":
                beginDiff = -29;
                break;
            case "本月":
                dateType = "Month";
                break;
            // Unknown text returns before the request is touched, so dates and type stay
            // unchanged.
            default:
                return;
        }
        // Only "本月" takes its start from the month helper; every other preset counts back
        // beginDiff days from today.
        mRequestModel.beginDate = "本月".equals(text) ? DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0)
                : DateUtil.getNextDay(DateUtil.YMD, beginDiff);
        mRequestModel.endDate = DateUtil.getNextDay(DateUtil.YMD, endDiff);
        mRequestModel.dateType = dateType;
        mRequestModel.dateTypeStr = text;
    }

    /**
     * The date tab shows the preset's name; the report page's "Day"/"Week"/"Month" keys and custom
     * ranges show as their dates.
     */
    private String getDateLabel() {
        String str = mRequestModel.dateTypeStr;
        // Only dateTypeStr is checked. A report-page key such as "Week", or the "自定义" set by a
        // custom commit, falls through to begin and end joined by "-".
        if ("Day".equals(str)) return "今天";
        if ("Month".equals(str)) return "本月";
        if ("今天".equals(str) || "昨天".equals(str) || "近7天".equals(str) || "近30天".equals(str) || "本月".equals(str)) {
            return str;
        }
        return mRequestModel.beginDate + "-" + mRequestModel.endDate;
    }

    private void setSort(String text) {
        // Each label maps to a field and a direction; any unknown label sorts by pay_date
        // descending but is still shown as given.
        switch (text) {
            case "交易时间 (从远到近)":
                mRequestModel.sortBy = new SortByModel("pay_date", SortByModel.ASC, text);
                break;
            case "交易金额 (从高到低)":
                mRequestModel.sortBy = new SortByModel("amount", SortByModel.DESC, text);
                break;
            case "交易金额 (从低到高)":
                mRequestModel.sortBy = new SortByModel("amount", SortByModel.ASC, text);
                break;
            default:
                mRequestModel.sortBy = new SortByModel("pay_date", SortByModel.DESC, text);
                break;
        }
        mSortText.setText(text);
    }

    @SuppressWarnings("unchecked")
    private void onFilterCommit(Object o, String flag) {
        // The flag decides how o is read: a "begin|end" string, a list of checked shops, a list of
        // payment models, or the more-filter map.
        switch (flag) {
            case "自定义时间": {
                // split takes a regex, so the pipe is escaped; "A|B" gives begin A and end B.
                String[] dates = ((String) o).split("\\|");
                mRequestModel.beginDate = dates[0];
                mRequestModel.endDate = dates[1];
                mRequestModel.dateType = "Custom";
                mRequestModel.dateTypeStr = "自定义";
                mDateText.setText(getDateLabel());
                break;
            }
            case "店铺": {
                // Nothing checked means every shop.
                List<MulCheckModel> models = (List<MulCheckModel>) o;
                ArrayList<String> shopIds = new ArrayList<>();
                StringBuilder names = new StringBuilder();
                if (models != null) {
                    for (MulCheckModel model : models) {
                        shopIds.add(((ShopModel) model.data).shopId);
                        // A comma is added only once a name is already present, so two shops show
                        // as "X,Y".
                        names.append(names.length() > 0 ? "," : "").append(model.text);
                    }
                }
                // An empty pick sends null rather than an empty list, and the tab goes back to
                // "全部店铺".
                mRequestModel.shopIds = shopIds.isEmpty() ? null : shopIds;
                mShopText.setText(shopIds.isEmpty() ? "全部店铺" : names.toString());
                break;
            }
            case "支付方式": {
                List<PaymentModel> models = (List<PaymentModel>) o;
                ArrayList<String> payments = new ArrayList<>();
                if (models != null) {
                    for (PaymentModel model : models) {
                        payments.add(model.getName());
                    }
                }
                // Payments are sent by name; an empty pick sends null and restores the "支付方式"
                // label.
                mRequestModel.payments = payments.isEmpty() ? null : payments;
                mPaymentText.setText(payments.isEmpty() ? "支付方式" : String.join(",", payments));
                break;
            }
            case "更多":
                setMoreFilter((Map<String, ArrayList<String>>) o);
                break;
            default:
                // An unknown flag returns here, without clearing the highlight or reloading.
                return;
        }
        setFilterSelected(null);
        refresh();
    }

    /**
     * The filter popup's map (null after its reset) onto the request; single values take the first
     * entry of their list.
     */
    private void setMoreFilter(Map<String, ArrayList<String>> map) {
        // A reset also clears cusIds and drpModel, so a screen opened for one customer shows all
        // customers afterwards.
        if (map == null) {
            mRequestModel.cusIds = null;
            mRequestModel.drpModel = null;
            mRequestModel.creators = null;
            mRequestModel.payTypes = null;
            mRequestModel.cusLabels = null;
            mRequestModel.payStatus = null;
            mRequestModel.ownerId = null;
            mRequestModel.amount = null;
            return;
        }
        // cusIds changes only when the map holds "drpIds"; otherwise the customer set from the
        // intent is kept.
        if (map.containsKey("drpIds")) {
            mRequestModel.cusIds = map.get("drpIds");
        }
        mRequestModel.creators = map.get("payeeArray");
        mRequestModel.payTypes = map.get("typeArray");
        mRequestModel.cusLabels = map.get("cusLabels");
        mRequestModel.payStatus = map.get("payStatus");
        ArrayList<String> owners = map.get("ownerIds");
        // Only the first owner and the first amount are sent; a missing key gives null.
        mRequestModel.ownerId = owners == null ? null : owners.get(0);
        ArrayList<String> amounts = map.get("amountArray");
        mRequestModel.amount = amounts == null ? null : amounts.get(0);
    }

    private void showPaymentPopu() {
        setFilterSelected(mPaymentText);
        showProgress();
        // Payment methods are fetched on every tap before the popup opens; the progress dialog is
        // closed on every outcome.
        UserApi.getPayment(UserInfoManager.getUId())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(paymentResponse -> {
                    dismissProgress();
                    // With no methods, no popup opens, so the tab highlight is cleared here
                    // instead of on popup dismiss.
                    if (paymentResponse.items != null && !paymentResponse.items.isEmpty()) {
                        mPopuHelper.showPaymentChoosePopu(paymentResponse.items);
                    } else {
                        setFilterSelected(null);
                        showToast("无支付方式数据");
                    }
                }, e -> {
                    dismissProgress();
                    setFilterSelected(null);
                    JhtDialog.showError(this, e.getMessage());
                });
    }

    private void refresh() {
        mRequestModel.pageIndex = 1;
        getData();
    }

    private void getData() {
        // For page one, the progress dialog shows only when the refresh header isn't already
        // showing.
        if (mRequestModel.pageIndex == 1 && !mRefreshLayout.isRefreshing()) {
            showProgress();
        }
        // The page is captured so the callback handles the answer by the page it asked for, even
        // if pageIndex changes meanwhile.
        final int page = mRequestModel.pageIndex;
        // Later pages reuse the current generation. Example: a refresh takes generation 3 and
        // load-more for page 2 also carries 3; a sort change then takes 4, so the late page-2
        // answer is dropped.
        final int generation = page == 1 ? ++mRequestGeneration : mRequestGeneration;
        ReportApi.getPayReport(mRequestModel, new OkHttpCallback<WaterFlowResultModel>() {
            @Override
            public void onResponse(int code, WaterFlowResultModel result, int id) {
                // A stale answer leaves progress and the refresh header to the newer request.
                if (generation != mRequestGeneration) {
                    return;
                }
                dismissProgress();
                mRefreshLayout.finishRefresh();
                // A null result keeps the totals and the list as they were.
                if (result == null) {
                    return;
                }
                if (page == 1) {
                    // The totals and the charts cover the whole range, so only page one sets them.
                    mResultModel = result;
                    mIncomeText.setText(result.income);
                    mExpendText.setText(result.expend);
                    mNetIncomeText.setText(result.netIncome);
                    mAdapter.setNewData(result.items);
                } else if (result.items != null) {
                    mAdapter.addData(result.items);
                }
                // A short page ends paging. Example: with pageSize 20, an answer of 12 items calls
                // loadMoreEnd, while one of 20 allows another load.
                if (result.items == null || result.items.size() < mRequestModel.pageSize) {
                    mAdapter.loadMoreEnd();
                } else {
                    mAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String errorMessage, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest);
                if (generation != mRequestGeneration) {
                    return;
                }
                dismissProgress();
                mRefreshLayout.finishRefresh();
                // A failed later page undoes the increment from the load-more listener; a failed
                // page one keeps the old list and totals.
                if (page > 1) {
                    mRequestModel.pageIndex--;
                    mAdapter.loadMoreFail();
                }
                JhtDialog.showError(WaterFlowActivity.this, errorMessage);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == CustomerLabelActivity.REQUEST_CODE) {
            mPopuHelper.setLabelList((ArrayList<CustomerLabelModel>) data.getSerializableExtra(CustomerLabelActivity.RESULT_SELECT_LIST));
        } else if (requestCode == 99) {
            mPopuHelper.setDrpModel((DrpModel) data.getSerializableExtra("drpModel"));
        } else if (requestCode == 98) {
            mPopuHelper.setSelectedModels((ArrayList<PayeeModel>) data.getSerializableExtra("selectedModels"));
        }
    }
}
