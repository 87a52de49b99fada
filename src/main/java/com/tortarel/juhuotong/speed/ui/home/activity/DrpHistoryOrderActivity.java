/*
 * Shows a paged list of orders, filtered either by a request model passed in the intent or by one
 * built from a JSON search string. The search string carries a date range and either a creator or
 * a customer id. Pull-to-refresh resets page_index to 1, and load-more increments it. getOrderList
 * then uses page_index to decide whether to replace or append the results. A failed load-more
 * rolls the index back so the same page is retried. Tapping an order's content area opens its
 * detail screen by order id.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 历史订单列表
 */
public class DrpHistoryOrderActivity extends BaseActivity {

    private OrdersAdapter mOrdersAdapter;
    private RecyclerView mRecycleView;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Shared by refresh, load-more and the request callbacks; its page_index is the only paging
     * state.
     */
    private OrderSearchRequestModel mRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_history_order);

        init();
        getOrderList();
    }

    private void init() {
        initTitleLayout("订单列表");

        // A serialized model in the intent takes precedence; the searchJson extra is read only
        // when that extra is absent.
        mRequestModel = (OrderSearchRequestModel) getIntent().getSerializableExtra("requestModel");
        if (null == mRequestModel) {
            mRequestModel = new OrderSearchRequestModel();
            String searchJson = getIntent().getStringExtra("searchJson");
            // A missing or empty searchJson leaves a fresh model with no date, creator or customer
            // filter set.
            if (!StringUtil.isEmpty(searchJson)) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(searchJson);
                mRequestModel.beginDate = jsonObject.getString("begin_date");
                mRequestModel.endDate = jsonObject.getString("end_date");
                //type 为 creator 时按创建人查询，否则按客户查询
                if (jsonObject.containsKey("type") && jsonObject.getString("type").equals("creator")) {
                    mRequestModel.creator = jsonObject.getString("creator");
                } else {
                    // Used whenever "type" is missing or is anything other than "creator";
                    // fastjson returns null for a missing drp_co_id key.
                    mRequestModel.cusId = jsonObject.getString("drp_co_id");
                }

            }
        }
        // Applied on both paths, so it overrides any bill value the passed-in model carried.
        mRequestModel.bill = "isFromDrp";

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mOrdersAdapter = new OrdersAdapter();
        mOrdersAdapter.bindToRecyclerView(mRecycleView);
        // Inflated without a parent, so layout params are set explicitly to make the empty view
        // fill the list area.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mOrdersAdapter.setEmptyView(emptyView);

        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRefresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                doLoadMore();
            }
        });
        mOrdersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Only clicks on the layout_content child open details; position indexes the
                // adapter's current data list.
                if (view.getId() == R.id.layout_content) {
                    String oId = mOrdersAdapter.getData().get(position).oId;
                    OrderDetailActivity.startActivity(DrpHistoryOrderActivity.this, oId);
                }
            }
        });
    }

    public void doRefresh() {
        // Restarting at page 1 makes getOrderList replace the list instead of appending.
        mRequestModel.page_index = 1;
        getOrderList();
    }

    public void doLoadMore() {
        // The index is advanced before the request, e.g. 2 becomes 3; onError undoes this if the
        // request fails.
        mRequestModel.page_index = mRequestModel.page_index + 1;
        getOrderList();
    }

    private void getOrderList() {
        showProgress();
        // The page index is passed both inside the model and as a separate argument.
        SaleOrderApi.searchOrders(mRequestModel, mRequestModel.page_index, new OkHttpCallback<ArrayList<OrderItemModel>>() {
            @Override
            public void onResponse(int result, ArrayList<OrderItemModel> data, int requestCode) {
                // Page 1 covers both pull-to-refresh and the initial load when it starts at page
                // 1, and it replaces the whole list.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(data);
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A short page ends paging, e.g. with page_size 20 and 12 rows returned,
                    // load-more is switched to the no-more-data state.
                    if (data.size() < mRequestModel.page_size) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                    mOrdersAdapter.addData(data);
                }
                dismissProgress();

            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                dismissProgress();

                // Example: loading page 3 fails, so the index returns to 2 and the next load-more
                // asks for page 3 again.
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mRequestModel.page_index = mRequestModel.page_index - 1;
                } else
                    mRefreshLayout.finishRefresh();

                JhtDialog.showError(DrpHistoryOrderActivity.this, errMag);
            }
        });
    }

}
