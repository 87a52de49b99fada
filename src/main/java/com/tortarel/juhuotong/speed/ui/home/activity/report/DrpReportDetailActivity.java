/*
 * Shows the goods analysis report for one distributor as a list of expandable goods rows; the
 * distributor's id and name and the date range arrive as intent extras. Tapping a row that has no
 * children yet fetches its SKU breakdown through ReportApi and expands it. Later taps on that row
 * collapse or expand it. The sale/return/profit toggle switches the adapter's show type and then
 * collapses any open row whose quantity for that type is zero, and the same zero check stops such
 * rows from expanding. A search bar fades in and out over the list, and its text is written into
 * the shared request model's iId before each refresh.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.ChildItem;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.request.ReportTypeEnum;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportResultModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.DrpGoodsReportAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商报表明细
 */
public class DrpReportDetailActivity extends CommonReportActivity<GroupItem> {

    /**
     * Search bar views are looked up in initView and wired in initListener; mSearchLayout fades in
     * over the list and is hidden again once its fade-out ends.
     */
    private EditText mSearchEdit;
    private View mSearchBtn;
    private View mSearchLayout;
    private View mCancelSearchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_report_detail);
        init();
    }

    @Override
    protected void onAdapterItemClick(GroupItem model, int position) {
    }

    @Override
    public void initView() {
        // Report type, method name and adapter are assigned before super.initView(), so they
        // already hold the goods-report values when the base class initializes.
        mReportEnum = ReportTypeEnum.GOODS;
        method = "ItemAnalysisReport";
        mAdapter = new DrpGoodsReportAdapter();
        super.initView();

        // The distributor id becomes the only customer id in the request, and if the extra is
        // absent the list holds a single null. Date type and range are copied from the caller so
        // this screen covers the same period.
        String drpCoId = getIntent().getStringExtra("drp_co_id");
        mRequestModel.cusIds = new ArrayList<>();
        mRequestModel.cusIds.add(drpCoId);
        mRequestModel.dateType = getIntent().getStringExtra("date_type");
        mRequestModel.beginDate = getIntent().getStringExtra("begin_date");
        mRequestModel.endDate = getIntent().getStringExtra("end_date");

        // Restores the caller's selected date entry and horizontal scroll offset, each defaulting
        // to 0 when absent, so the date strip looks as it did on the previous screen.
        int checkDatePosition = getIntent().getIntExtra("checkDatePosition", 0);
        int scrollX = getIntent().getIntExtra("scrollX", 0);
        mHorDateView.initData(mRequestModel.dateTypeStr, checkDatePosition, mRequestModel.beginDate, mRequestModel.endDate, scrollX);

        // title
        String drpCoName = getIntent().getStringExtra("drp_co_name");
        initTitleLayout(drpCoName);

        mCancelSearchBtn = findViewById(R.id.btn_cancel);
        // btn_1 serves as this screen's search button and is made visible here.
        mSearchBtn = findViewById(R.id.btn_1);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchLayout = findViewById(R.id.layout_search);
        mSearchEdit = findViewById(R.id.ed_search);
    }

    @Override
    public void initListener() {
        super.initListener();

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchLayout();
            }
        });
        mCancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSearchLayout();
            }
        });

        // Runs the search on an enter or IME action; returning false leaves the event unconsumed,
        // so the editor's default handling still runs.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (isKeyEnter(actionId, keyEvent)) {
                    doSearch();
                }
                return false;
            }
        });

        // Handles taps on goods rows. Positions index the flattened adapter data, which includes
        // expanded child rows, so the bounds check guards against stale positions, and child rows,
        // which are not GroupItem, are ignored.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                final List list = mAdapter.getData();
                if (list == null || position < 0 || position >= list.size()) {
                    return;
                }
                MultiItemEntity itemEntity = (MultiItemEntity) list.get(position);
                if (itemEntity instanceof GroupItem) {
                    final GroupItem model = (GroupItem) itemEntity;
                    final ReportModel reportModel = (ReportModel) model.getData();
                    // A row without sub items has not been loaded yet. Its SKUs are fetched and
                    // expanded on response unless its quantity for the current show type is zero
                    // (saleQty in SALE, returnQty in RETURN). In PROFIT mode no quantity check
                    // applies.
                    if (!model.hasSubItem()) {
                        if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE) {
                            if (StringUtil.toInt(reportModel.saleQty) == 0) {
                                return;
                            }
                        } else if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN) {
                            if (StringUtil.toInt(reportModel.returnQty) == 0) {
                                return;
                            }
                        }
                        ReportModel goodsModel = (ReportModel) model.getData();
                        getSkusData(goodsModel.iId, position);
                    }else if (model.isExpanded()) {
                        mAdapter.collapse(position);
                    } else {
                        if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE) {
                            if (StringUtil.toInt(reportModel.saleQty) == 0) {
                                return;
                            }
                        } else if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN) {
                            if (StringUtil.toInt(reportModel.returnQty) == 0) {
                                return;
                            }
                        }
                        mAdapter.expand(position);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckChanged(int id) {
        // The adapter's show type is set before super.onCheckChanged, so the base handling already
        // sees the new mode.
        final DrpGoodsReportAdapter adapter = (DrpGoodsReportAdapter) mAdapter;
        if (id == R.id.btn_sale) {
            adapter.setShowTypeEnum(ReportShowTypeEnum.SALE);
        } else if (id == R.id.btn_return) {
            adapter.setShowTypeEnum(ReportShowTypeEnum.RETURN);
        } else if (id == R.id.btn_profit) {
            adapter.setShowTypeEnum(ReportShowTypeEnum.PROFIT);
        }
        super.onCheckChanged(id);

        // Collapsing removes child rows from the adapter data, which would break the for-each
        // iteration. After each collapse the scan therefore restarts from the top, and the loop
        // ends once a full pass finds no open row with zero quantity for the current mode.
        // Example: switching to RETURN with two open rows whose returnQty is 0 takes three passes.
        // PROFIT mode collapses nothing.
        collapseData:
        while (true) {
            List<MultiItemEntity> list = adapter.getData();
            for (MultiItemEntity entity : list) {
                if (entity instanceof GroupItem) {
                    GroupItem model = (GroupItem) entity;
                    if (model.isExpanded()) {
                        ReportModel reportModel = (ReportModel) model.getData();
                        if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.SALE) {
                            if (StringUtil.toInt(reportModel.saleQty) == 0) {
                                // indexOf yields the group's position in the flattened data, which
                                // is what collapse expects.
                                int pos = list.indexOf(entity);
                                adapter.collapse(pos);
                                continue collapseData;
                            }
                        } else if (((DrpGoodsReportAdapter) mAdapter).getmShowTypeEnum() == ReportShowTypeEnum.RETURN) {
                            if (StringUtil.toInt(reportModel.returnQty) == 0) {
                                int pos = list.indexOf(entity);
                                adapter.collapse(pos);
                                continue collapseData;
                            }
                        }
                    }
                }
            }
            break collapseData;
        }
    }

    /**
     * 解析list数据
     */
    @Override
    protected ArrayList getList(ReportResultModel result) {
        // Wraps each returned ReportModel in a GroupItem whose position is its index in
        // result.items. A null result or a null item list yields an empty list, never null.
        ArrayList<GroupItem> reportList = new ArrayList<>();
        if (result != null && result.items != null) {
            for (int i = 0; i < result.items.size(); i++) {
                GroupItem model = new GroupItem();
                model.position = i;
                model.setData(result.items.get(i));
                reportList.add(model);
            }
        }
        return reportList;
    }

    /**
     * 获取多属性信息
     *
     * @param iId 商品款号
     */
    private void getSkusData(String iId, final int position) {
        showProgress();
        // The shared request model is copied through a JSON round trip, so setting iId and paging
        // for the SKU query leaves the list's own filter and paging untouched. A pageSize of 10000
        // asks for all SKUs in a single page.
        ReportRequestModel skuRequestModel = JSON.parseObject(JSON.toJSONString(mRequestModel), ReportRequestModel.class);
        skuRequestModel.iId = iId;
        skuRequestModel.pageIndex = 1;
        skuRequestModel.pageSize = 10000;
        ReportApi.getItemDetailReport(skuRequestModel, new OkHttpCallback<ReportResultModel>() {
            @Override
            public void onResponse(int id, ReportResultModel result, int httpCode) {
                dismissProgress();
                if (result != null && result.items != null) {
                    // The row is looked up again by position when the response arrives. If that
                    // slot no longer exists or no longer holds a GroupItem, the response is dropped.
                    List data = mAdapter.getData();
                    if (data == null || position < 0 || position >= data.size()) {
                        return;
                    }
                    Object entity = data.get(position);
                    if (!(entity instanceof GroupItem)) {
                        return;
                    }
                    GroupItem goodsModel = (GroupItem) entity;
                    ArrayList<ChildItem> skuList = new ArrayList<>();
                    // Each SKU becomes a ChildItem that carries the parent's index in the original
                    // result list, not its adapter position.
                    for (ReportModel model : result.items) {
                        ChildItem skuModel = new ChildItem();
                        skuModel.position = goodsModel.position;
                        skuModel.setData(model);
                        skuList.add(skuModel);
                    }
                    // Once sub items are attached, later taps on this row take the collapse/expand
                    // branch instead of fetching again.
                    goodsModel.setSubItems(skuList);
                    mAdapter.expand(position);
                }
            }

            @Override
            public void onError(int id, String errorMsg, int errorCode, OkHttpRequest request) {
                super.onError(id, errorMsg, errorCode, request);
                // On error the progress indicator is closed and the message is shown in a dialog;
                // the row stays unexpanded.
                dismissProgress();
                JhtDialog.showError(DrpReportDetailActivity.this, errorMsg);
            }
        });
    }

    private void showSearchLayout() {
        mSearchLayout.setVisibility(View.VISIBLE);
        Animator.alpha(mSearchLayout, 0f, 1f, 300);
        showIme(mSearchEdit);
    }

    private void hideSearchLayout() {
        // The layout is set GONE only when the fade-out ends, so it stays visible while fading.
        // Clearing the text and searching again resets iId to an empty string and reloads the
        // unfiltered list.
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                mSearchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        mSearchEdit.setText("");
        mSearchEdit.clearFocus();
        doSearch();
    }

    private void doSearch() {
        // Writes the current search text into the shared request model, so it applies to later
        // refreshes and to the SKU request copies, and then reloads.
        mRequestModel.iId = mSearchEdit.getText().toString();
        doRefresh();
    }

}
