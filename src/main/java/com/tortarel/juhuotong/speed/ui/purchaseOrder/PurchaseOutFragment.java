/*
 * Lists purchase-return stock orders page by page, with pull-to-refresh and load-more, through
 * PurchaseOrderApi.searchInOut using InOutEnum.OUT, and opens the detail and filter screens from
 * it. pageIndex decides what each fetch does: 1 replaces the adapter data and higher values append
 * to it. outRequestModel is the query shared with the filter screen; getList gives it a default
 * return type and a default status when they are unset, and the filter screen's result replaces
 * it. A model passed in through setRequestModel is used for the first load.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.model.request.PurchaseOrderSearchInOutRequestModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.PurchaseOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter.RukuListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class PurchaseOutFragment extends BaseFragment {

    private RukuListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page of the pending request. Refresh, the first load and OK results from either screen reset
     * it to 1.
     */
    int pageIndex = 1;
    /**
     * Serves both as the requested page size and as the cut-off that marks the last page.
     */
    int pageSize = 40;
    /**
     * When set, the detail screen receives forBidBtns.
     */
    private boolean forbidDetailBtns;
    /**
     * Null until getList builds a default, or setRequestModel or the filter result supplies a
     * model.
     */
    private PurchaseOrderSearchInOutRequestModel outRequestModel = null;


    @Override
    protected void initView(View rootView) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RukuListAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);

        refreshLayout = findViewById(R.id.refreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                getList();
            }
        });

        // The page is incremented before fetching. A failed fetch decrements it again, so the next
        // load-more requests the same page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                getList();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), StockOrderDetialActivity.class);
                // The clicked position indexes the adapter data to read the order's io id.
                intent.putExtra("io_id", mAdapter.getData().get(position).getIoId());
                intent.putExtra("inOutType", InOutEnum.OUT);
                if (forbidDetailBtns) {
                    intent.putExtra("forBidBtns", true);
                }
                // Code 10 identifies the detail screen. An OK result from it reloads from page 1.
                startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        pageIndex = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            getList();
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The returned model replaces the query completely, so later refreshes and pages use
            // the chosen filters.
            outRequestModel = data.getParcelableExtra("requestModel");
            mAdapter.setInOutEnum(InOutEnum.OUT);
            pageIndex = 1;
            getList();
        }
    }

    private void getList() {
        // The defaults are stored in the shared model, so the filter screen sees them when it is
        // opened later.
        if (outRequestModel == null) {
            outRequestModel = new PurchaseOrderSearchInOutRequestModel();
            outRequestModel.setType("采购退货");
        }
        // An empty status is widened to "Confirmed,Cancelled".
        if (StringUtil.isEmpty(outRequestModel.getStatus())) {
            outRequestModel.setStatus("Confirmed,Cancelled");
        }
        // Callbacks run on the main thread, and the subscription is disposed with the view
        // lifecycle, so a destroyed view is not updated.
        PurchaseOrderApi.searchInOut(outRequestModel, pageIndex, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(getViewLifecycleOwner()))
                .subscribe(model -> {
                            mAdapter.setInOutEnum(InOutEnum.OUT);
                            if (pageIndex == 1) {
                                refreshLayout.finishRefresh(true);
                                mAdapter.setNewData(model.getData());
                            } else {
                                mAdapter.addData(model.getData());
                            }

                            // With pageSize 40: 10 items on any page ends load-more; 40 items on
                            // page 2 completes it so more can load; 40 items on page 1 calls
                            // neither.
                            if (model.getData().size() < pageSize) {
                                mAdapter.loadMoreEnd();
                            } else {
                                if (pageIndex > 1 && model.getData().size() >= pageSize) {
                                    mAdapter.loadMoreComplete();
                                }
                            }
                        },
                        e -> {
                            // On page 1 only the refresh is finished. On later pages the index
                            // goes back one, for example from 2 to 1, and load-more shows a
                            // failure.
                            if (pageIndex == 1) {
                                refreshLayout.finishRefresh(true);
                            } else if (pageIndex > 1) {
                                pageIndex--;
                                mAdapter.loadMoreFail();
                            }
                            // Once the fragment is detached no activity exists to show the error
                            // dialog.
                            if (getActivity() == null) {
                                return;
                            }
                            JhtDialog.showError(getActivity(), e.getMessage());
                        });

    }

    @Override
    public void initListener() {
    }

    public void setForbidDetailBtns(boolean b) {
        forbidDetailBtns = b;
    }

    public void setRequestModel(PurchaseOrderSearchInOutRequestModel requestModel) {
        outRequestModel = requestModel;
    }

    /**
     * Opens the filter screen with the current query and the OUT direction; the chosen model
     * returns under request code 11.
     */
    public void enterFiliterActivity() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PurchaseOrderFilterActivity.class);
        intent.putExtra("requestModel", outRequestModel);
        intent.putExtra("inOutEnum", InOutEnum.OUT);
        startActivityForResult(intent, 11);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_ruku_order_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {

    }
}
