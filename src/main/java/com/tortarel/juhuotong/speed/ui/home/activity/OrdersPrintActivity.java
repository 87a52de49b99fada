/*
 * Lets the user pick several sale orders from a paged, tabbed list and print them together as one
 * summary. The search filters arrive as a serialized request model in the intent; tab changes and
 * pull-to-refresh reload page 1, and load-more advances the request's page_index. getOrderList
 * fetches through SaleOrderApi, drops voided orders, and fills each order's labelsBtn from
 * getHandleArray. Item clicks toggle selection under two rules, and on advanced versions a
 * per-warehouse count keeps all selections in one warehouse. Printing collects the selected order
 * ids and sends them to a PrintManager; an OK print result re-runs the print.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderTabEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.OrdersAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrdersPrintActivity extends BaseActivity {

    private TabLayout mTabLayout;
    RecyclerView mRecycleView;
    OrdersAdapter mOrdersAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Parallel to mOrderTabEnums: tab i shows titleArray[i] and filters by mOrderTabEnums[i], so
     * both arrays must keep the same order and length.
     */
    private String[] titleArray = {"全部", "推送", "待发货单", "欠款单", "已发货"};
    private OrderTabEnum[] mOrderTabEnums = {OrderTabEnum.ALL, OrderTabEnum.PUSH, OrderTabEnum.UNSENT, OrderTabEnum.NOPAY, OrderTabEnum.SENT};
    private OrderSearchRequestModel mRequestModel;
    private OrderTabEnum mOrderTabEnum = OrderTabEnum.ALL;
    /**
     * Maps a warehouse id to how many selected orders belong to it; it is only kept up to date
     * when getVersionIsSupper is true.
     */
    private HashMap<String, Integer> mWareHouseNameMap = new HashMap<>();
    /**
     * Created lazily by printOrder, or replaced by a fresh one on a long press of the print
     * button.
     */
    private PrintManager mPrintManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_order);
        init();
        getOrderList(1);
        // Listeners are attached after init has already selected the starting tab, so that
        // selection fires no onTabSelected and no second fetch.
        initListener();
    }

    private void init() {
        // Must be non-null: init reads its orderTab straight away and every fetch reads its paging
        // fields.
        mRequestModel = (OrderSearchRequestModel) getIntent().getSerializableExtra("requestModel");
        initTitleLayout("合并打印");
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < titleArray.length; i++) {
            // Selects the tab whose enum equals the request's orderTab, so the list opens on the
            // tab the caller was filtering by.
            mTabLayout.addTab(mTabLayout.newTab().setText(titleArray[i]), mOrderTabEnums[i] == mRequestModel.orderTab);
        }

        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mOrdersAdapter = new OrdersAdapter();
        mOrdersAdapter.setmShowTypeEnum(OrdersAdapter.ShowTypeEnum.PRINT_MERGE);
        mOrdersAdapter.bindToRecyclerView(mRecycleView);
        // Inflated without a parent, so its layout params are set explicitly to fill the list
        // area.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, null);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mOrdersAdapter.setEmptyView(emptyView);
    }

    public void initListener() {

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab change reloads page 1 and replaces the list, so the per-warehouse
                // selection counts start over.
                if (null != mWareHouseNameMap) mWareHouseNameMap.clear();
                mRequestModel.initTabLabels(mOrderTabEnums[tab.getPosition()]);
                mRequestModel.page_index = 1;
                getOrderList(mRequestModel.page_index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //刷新加载
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mRequestModel.page_index = 1;
                getOrderList(mRequestModel.page_index);
            }
        });

        mOrdersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.layout_content) {
                    OrderItemModel itemModel = (OrderItemModel) adapter.getData().get(position);
                    // While the config flag getIsPurchasePushCalcAr is false, orders labelled
                    // "订单未确认" cannot be selected at all.
                    if (!UserConfigManager.getIsPurchasePushCalcAr() && null != itemModel.labelsMap && itemModel.labelsMap.contains("订单未确认")) {
                        showToast("已开启推送单据不计算欠款，结算后计算欠款，不能选择推单未确认订单");
                        return;
                    }
                    //合并打印只能选择同一个分仓的订单
                    if (UserConfigManager.getVersionIsSupper() && !itemModel.isSelected && mWareHouseNameMap.size() > 0 && !mWareHouseNameMap.containsKey(itemModel.wmsCoId)) {
                        showToast("请选择同一个分仓的订单进行合并打印");
                        return;
                    }
                    itemModel.isSelected = !itemModel.isSelected;
                    ((CheckBox) adapter.getViewByPosition(position, R.id.check_item)).setChecked(itemModel.isSelected);
                    if (UserConfigManager.getVersionIsSupper()) {
                        int size = 0;
                        // Worked example: selecting two orders from warehouse A gives {A: 2};
                        // deselecting one reads 2 and stores 1; deselecting the other reads 1,
                        // reaches 0 and removes A, leaving the map empty so any warehouse can be
                        // chosen next.
                        if (mWareHouseNameMap.size() > 0) {
                            size = mWareHouseNameMap.get(itemModel.wmsCoId);
                        }
                        if (itemModel.isSelected) {
                            size++;
                        } else {
                            size--;
                        }
                        if (size > 0) {
                            mWareHouseNameMap.put(itemModel.wmsCoId, size);
                        } else {
                            mWareHouseNameMap.remove(itemModel.wmsCoId);
                        }
                    }
                }
            }
        });
        mOrdersAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //加载更多
                mRequestModel.page_index++;
                getOrderList(mRequestModel.page_index);
            }
        }, mRecycleView);


        //取消
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //打印
        findViewById(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printOrder();
            }
        });
        //长按重新选择打印机
        findViewById(R.id.btn_print).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mPrintManager = new PrintManager(OrdersPrintActivity.this, PrintTypeEnum.SALEORDERSUMMARY);
                mPrintManager.showPrintersDialog();
                // Returning false leaves the long press unconsumed, so on release the click
                // listener also runs printOrder.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for PRINT_REQUEST triggers the print again with the current selection.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            printOrder();
        }
    }

    /**
     * Gathers the ids of selected orders across every page loaded into the adapter, in list order.
     */
    private void printOrder() {
        //合并打印
        ArrayList<String> orderIdList = new ArrayList<>();
        for (OrderItemModel model : mOrdersAdapter.getData()) {
            if (model.isSelected) {
                orderIdList.add(model.oId);
            }
        }
        if (orderIdList.isEmpty()) {
            showToast("请先选择订单");
            return;
        }
        // Reuses any manager built earlier, including one from the long-press printer choice.
        if (mPrintManager == null) {
            mPrintManager = new PrintManager(this, PrintTypeEnum.SALEORDERSUMMARY);
        }
        mPrintManager.printOrder(orderIdList);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation for every route that calls finish, including the back and
        // cancel buttons.
        overridePendingTransition(R.anim.anim_to_bottom2, R.anim.anim_to_bottom1);
    }

    /**
     * The request itself sends mRequestModel.page_index; pageIndex only decides whether the result
     * replaces the list (1) or is appended, so callers set page_index to the same value first.
     */
    private void getOrderList(int pageIndex) {
        showProgress();
        SaleOrderApi.searchOrders(mRequestModel, mRequestModel.page_index, new OkHttpCallback<ArrayList<OrderItemModel>>() {
            @Override
            public void onResponse(int errCode, ArrayList<OrderItemModel> response, int total) {
                List<OrderItemModel> cancelePurchase = new ArrayList<>();
                // An order whose status is exactly "已作废" gets no "合并打印" button, and any status
                // containing "已作废" is removed below, so voided orders never show and cannot be
                // selected.
                for (OrderItemModel model : response) {
                    //状态特殊按钮替换
                    model.labelsBtn = getHandleArray(model.labelsMap);
                    if (!model.status.equals("已作废")) {
                        model.labelsBtn.add("合并打印");
                    }
                    if (model.status.contains("已作废")) {
                        cancelePurchase.add(model);
                    }
                }
                response.removeAll(cancelePurchase);
                if (pageIndex == 1) {
                    mRefreshLayout.finishRefresh();
                    mOrdersAdapter.setNewData(response);
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A short page means the last one: with a page_size of 20, receiving 13 rows
                    // calls loadMoreEnd and stops further requests; a full page re-arms load-more.
                    if (response.size() < mRequestModel.page_size) {
                        mOrdersAdapter.loadMoreEnd();
                    } else {
                        mOrdersAdapter.loadMoreComplete();
                    }
                    mOrdersAdapter.addData(response);
                }
                // stopLoading is called on both the success and the error path.
                DialogJst.stopLoading();
            }

            @Override
            public void onError(int errCode, String message, int total, OkHttpRequest request) {
                super.onError(errCode, message, total, request);
                DialogJst.stopLoading();
                // For later pages, the failed page is handed back: a failure at page_index 3 sets
                // it to 2, so the next load-more asks for page 3 again.
                if (pageIndex > 1) {
                    mOrdersAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                }
                JhtDialog.showError(OrdersPrintActivity.this, message);
            }
        });

    }

    /**
     * Derives action buttons from an order's labels. Null or empty labels, voided orders, and
     * orders both shipped and settled get none. Self-service or pushed orders ("自助"/"推单") without
     * "订单确认" get only "确认接单". Otherwise "配发货" is added for unsent or partly sent orders, and "收款"
     * for unsettled ones. Example: ["未发货"] yields ["配发货", "收款"].
     */
    private ArrayList<String> getHandleArray(List<String> status) {
        ArrayList<String> list = new ArrayList<>();
        if (status == null || status.isEmpty()) {
            return list;
        }
        if (status.contains("已作废")) {
            return list;
        }
        if (status.contains("已发货") && status.contains("已结清")) {
            return list;
        }

        if ((status.contains("自助") || status.contains("推单")) && !status.contains("订单确认")) {
            if (!list.contains("确认接单")) {
                list.add("确认接单");
            }
            return list;
        } else {
            if (status.contains("未发货") || status.contains("部分发货")) {
                if (!list.contains("配发货")) {
                    list.add("配发货");
                }
            }
            if (!status.contains("已结清") && !list.contains("收款")) {
                list.add("收款");
            }

        }

        return list;
    }
}
