/*
 * Shows a paged list of confirmed delivery orders loaded through InoutOrderApi, with
 * pull-to-refresh and load-more. The host must call setmRequestModel before anything loads,
 * because onLazyLoad, the refresh listener, load-more and refreshData all read and change that one
 * shared model, above all its page_index. getOrderList sends the model with a fixed type string.
 * Its callback uses page_index to choose between replacing the list (page 1) and appending to it.
 * Clicking a row either copies its pickup code or opens the detail screen.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.CopyUtil;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderSearchRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.order.InoutOrderApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.activity.SentDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.DeliveryOrderAdapter;
import com.tortarel.juhuotong.speed.ui.home.model.InoutOrderTabEnum;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 已确认界面
 */
public class OutOrdersFragment extends BaseFragment
{
    /**
     * Holds a refresh setting given before the view exists; initView applies it once
     * mRefreshLayout is found.
     */
    private boolean mEnableRefresh = true;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecycleView;
    /**
     * Null until setmRequestModel is called, and every load path dereferences it.
     */
    private OrderSearchRequestModel mRequestModel;
    private DeliveryOrderAdapter mAdapter;


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_out_orders;
    }

    @Override
    protected void initView(View view) {
        mRecycleView = findViewById(R.id.recyclerView);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));

        mRefreshLayout = findViewById(R.id.refreshlayout);
        setEnableRefresh(mEnableRefresh);

        mAdapter = new DeliveryOrderAdapter();
        mAdapter.setHideMoreView(true);
        mAdapter.bindToRecyclerView(mRecycleView);
        mAdapter.setmOrderTabEnum(InoutOrderTabEnum.CONFIRMED);
        mAdapter.setHideCheckBox(true);

        // The empty view is inflated without a parent, so fill-parent layout params are set by
        // hand so it covers the list area.
        View emptyView =getLayoutInflater().inflate(R.layout.layout_empty, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        mAdapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

    }

    /**
     * Changes the caller's model in place: each call appends another "Confirmed" to statuss, which
     * must already be non-null.
     */
    public void setmRequestModel(OrderSearchRequestModel mRequestModel) {
        this.mRequestModel = mRequestModel;
        this.mRequestModel.statuss.add("Confirmed");
    }

    @Override
    protected void initListener() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the response callback replace the list instead of
                // appending to it.
                mRequestModel.page_index = 1;
                getOrderList();
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request is sent; onError steps it back if the
                // request fails.
                mRequestModel.page_index++;
                getOrderList();
            }
        }, mRecycleView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores clicks whose position is past the current data, for example while the
                // list is being replaced.
                if (mAdapter.getData() == null || position >= mAdapter.getData().size())
                    return;
                int i = view.getId();
                // The row model comes from the clicked view's tag, not from the adapter data at
                // that position.
                DeliveryOrderItemModel model = (DeliveryOrderItemModel) view.getTag();

                if (i == R.id.layout_express) {
                    //取件码
                    CopyUtil.copyLabel(getActivity(), model.pickupCode, "已复制取件码到剪切板");
                } else if (i == R.id.layout_content) {
                    //详情
                    SentDetailActivity.startActivityForResult((BaseActivity) getActivity(), model.ioId);
                }
            }
        });
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        getOrderList();
    }

    /**
     * Before initView only the flag is stored; after that the layout is updated directly and
     * mEnableRefresh stays as it was.
     */
    public void setEnableRefresh(boolean enable) {
        if (null == mRefreshLayout) {
            mEnableRefresh = enable;
        } else {
            mRefreshLayout.setEnableRefresh(enable);
        }
    }

    /**
     * Reloads from page 1. When pull-to-refresh is on, autoRefresh shows the pull animation and
     * fires the listener set in initListener. Otherwise the first page is requested directly.
     */
    public void refreshData() {
        if (null == mRefreshLayout)
            return;
        boolean enable = false;
        Class clz = mRefreshLayout.getClass();
        // 通过反射读取刷新控件当前是否允许下拉刷新，读取失败时按允许处理
        try {
            // Reads the layout's private flag by its field name; any failure, such as the field
            // not existing, counts as enabled.
            Field field = clz.getDeclaredField("mEnableRefresh");
            field.setAccessible(true);
            Boolean value = (Boolean) field.get(mRefreshLayout);
            enable = value.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
            enable = true;
        }
        if (enable) {
            mRefreshLayout.autoRefresh();
        } else {
            mRequestModel.page_index = 1;
            getOrderList();
        }
    }

    private void getOrderList() {
        showProgress();
        mRequestModel.type = "销售出仓";
        InoutOrderApi.getInoutOrders(mRequestModel, new OkHttpCallback<ArrayList<DeliveryOrderItemModel>>() {
            @Override
            public void onResponse(int code, ArrayList<DeliveryOrderItemModel> deliveryOrderItemModels, int total) {
                // Page 1 comes from a refresh or the first load, so the whole list is replaced.
                if (mRequestModel.page_index == 1) {
                    mRefreshLayout.finishRefresh();
                    mAdapter.setNewData(deliveryOrderItemModels);
                } else {
                    mRefreshLayout.finishLoadMore();
                    // A short page marks the end of the list: with page_size 20, a response of 12
                    // items calls loadMoreEnd, while exactly 20 allows another load-more.
                    if (deliveryOrderItemModels.size() < mRequestModel.page_size) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(deliveryOrderItemModels);
                }
                DialogJst.stopLoading();

            }

            @Override
            public void onError(int code, String message, int subCode, OkHttpRequest request) {
                super.onError(code, message, subCode, request);
                DialogJst.stopLoading();
                // If page 3 fails, page_index goes back to 2, so the next load-more asks for page
                // 3 again and no page is skipped.
                if (mRequestModel.page_index > 1) {
                    mRefreshLayout.finishLoadMore(false);
                    mAdapter.loadMoreFail();
                    mRequestModel.page_index--;
                } else {
                    mRefreshLayout.finishRefresh();
                    // A failed first page clears the list, so the adapter shows the empty view.
                    mAdapter.setNewData(null);
                }
                JhtDialog.showError(getActivity(), message);
            }
        });
    }
}
