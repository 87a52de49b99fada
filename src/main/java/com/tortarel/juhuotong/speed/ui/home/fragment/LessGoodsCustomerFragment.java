/*
 * Shows a paged list of customer rows from ReportApi.getSttlReport, called with false as its first
 * argument. Rows are type 2 GroupItems with no child rows. setmCustomerRequestModel replaces the
 * default model. The lazy load, pull-to-refresh, load-more and the two sort buttons all change
 * that one model and call getData, which replaces the list on page 1 and appends otherwise.
 * Tapping a row opens InoutReportDetailActivity with a copy of the model narrowed to that
 * customer.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.request.InoutReportRequestModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutReportModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.ReportApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.InoutType;
import com.tortarel.juhuotong.speed.ui.home.activity.InoutReportDetailActivity;
import com.tortarel.juhuotong.speed.ui.home.adapter.InoutReportAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class LessGoodsCustomerFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mCustomerRecyclerView;
    private LinearLayout mCustomerLessSortBtn;
    private LinearLayout mCustomerSentSortBtn;
    private SmartRefreshLayout mRefreshLayout;

    private InoutReportAdapter mCustomerAdapter;
    /**
     * Starts as a blank instance so the listeners have a model even before the setter replaces it.
     */
    private InoutReportRequestModel mCustomerRequestModel = new InoutReportRequestModel();
    private boolean isIoDateSort;

    /**
     * Installs a fresh OrderBy on the caller's model. The adapter settings are applied here only
     * if initView already created the adapter; otherwise initView applies them.
     */
    public void setmCustomerRequestModel(InoutReportRequestModel customerRequestModel, boolean isIoDateSort) {
        customerRequestModel.sortBy = new InoutReportRequestModel.OrderBy();
        mCustomerRequestModel = customerRequestModel;

        this.isIoDateSort = isIoDateSort;

        if (mCustomerAdapter != null) {
            mCustomerAdapter.hideReturnMsg = true;
            mCustomerAdapter.setIoDateSort(isIoDateSort);
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_less_goods_of_customer;
    }

    @Override
    protected void initView(View view) {
        mCustomerLessSortBtn = view.findViewById(R.id.btn_sort_less_customer);
        mCustomerSentSortBtn = view.findViewById(R.id.btn_sort_sent_customer);

        // The layout resource is shared with the goods list. Only this screen shows
        // tv_dr_name_tip.
        view.findViewById(R.id.tv_dr_name_tip).setVisibility(View.VISIBLE);

        mRefreshLayout = view.findViewById(R.id.refreshlayout);

        mCustomerRecyclerView = view.findViewById(R.id.rv_customer);
        mCustomerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCustomerAdapter = new InoutReportAdapter();
        mCustomerAdapter.bindToRecyclerView(mCustomerRecyclerView);
        mCustomerAdapter.setEmptyView(R.layout.layout_empty);

        // Applies the settings the setter could not apply before the adapter existed.
        if (mCustomerAdapter != null) {
            mCustomerAdapter.hideReturnMsg = true;
            mCustomerAdapter.setIoDateSort(isIoDateSort);
        }
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
        mCustomerLessSortBtn.setOnClickListener(this);
        mCustomerSentSortBtn.setOnClickListener(this);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 makes addData replace the list.
                mCustomerRequestModel.pageIndex = 1;
                getData();
            }
        });

        mCustomerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced first, and onError steps it back if the request fails.
                mCustomerRequestModel.pageIndex++;
                getData();
            }
        }, mCustomerRecyclerView);

        mCustomerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child click opens the detail screen, whichever child view was tapped.
                GroupItem item = (GroupItem) mCustomerAdapter.getData().get(position);
                InoutGoodsModel goodsModel = (InoutGoodsModel) item.getData();
                gotoDetialActivty(goodsModel, InoutType.SKU_ID);
            }
        });
    }

    /**
     * Copies the model through JSON so the list's model stays unchanged. cusName and a one-entry
     * cusIds list narrow the detail request to this customer.
     */
    private void gotoDetialActivty(InoutGoodsModel goodsModel, InoutType type) {
        Intent intent = new Intent(getActivity(), InoutReportDetailActivity.class);
        intent.putExtra("inoutType", type);
        intent.putExtra("inoutGoodsModel", goodsModel);

        InoutReportRequestModel requestModel = JSON.parseObject(JSON.toJSONString(mCustomerRequestModel), InoutReportRequestModel.class);
        requestModel.groupFld = type.tag;
        requestModel.cusName = goodsModel.cusName;
        requestModel.cusIds = new ArrayList<>();
        requestModel.cusIds.add(goodsModel.cusId);

        intent.putExtra("requestModel", requestModel);
        startActivity(intent);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Each lazy load starts again from page 1.
        mCustomerRequestModel.pageIndex = 1;
        getData();
    }

    private void getData() {
        showProgress();
        ReportApi.getSttlReport(false, mCustomerRequestModel, new OkHttpCallback<InoutReportModel>() {
            @Override
            public void onResponse(int code, InoutReportModel data, int flag) {
                dismissProgress();
                addData(data.datas);
                // Example with a page size of 20: 20 rows calls loadMoreComplete, and fewer rows
                // calls loadMoreEnd.
                if (data.datas.size() < mCustomerRequestModel.pageSize) {
                    mCustomerAdapter.loadMoreEnd();
                } else {
                    mCustomerAdapter.loadMoreComplete();
                }
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(int code, String msg, int flag, OkHttpRequest request) {
                super.onError(code, msg, flag, request);
                dismissProgress();
                JhtDialog.showError(getActivity(), msg);
                // Only a failed page after the first rolls back, for example from 3 to 2 so that
                // load-more retries page 3. A failed page 1 only ends the refresh indicator.
                if (mCustomerRequestModel.pageIndex > 1) {
                    mCustomerRequestModel.pageIndex--;
                    mCustomerAdapter.loadMoreFail();
                } else {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Wraps each model as a type 2 GroupItem. Replace or append is decided by pageIndex.
     */
    private void addData(ArrayList<InoutGoodsModel> datas) {
        List<MultiItemEntity> result = new ArrayList<>();
        for (InoutGoodsModel goodsModel : datas) {
            GroupItem item = new GroupItem();
            item.setType(2);
            item.setData(goodsModel);
            result.add(item);
        }

        if (mCustomerRequestModel.pageIndex == 1) {
            mCustomerAdapter.setNewData(result);
        } else {
            mCustomerAdapter.addData(result);
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * The tapped button's arrow and the other button's arrow are chosen by identity, and the other
     * arrow always resets. The current arrow shows down when sort is about to set "desc", which is
     * when the current sort is "asc" or the field changes. It shows up when the same field is
     * already "desc" and will become "asc".
     */
    @Override
    public void onClick(View v) {
        String field = (String) v.getTag();

        ImageView curArrow = null;
        ImageView otherArrow = null;

        if (v == mCustomerLessSortBtn) {
            curArrow = (ImageView) mCustomerLessSortBtn.getChildAt(1);
            otherArrow = (ImageView) mCustomerSentSortBtn.getChildAt(1);
        } else {
            otherArrow = (ImageView) mCustomerLessSortBtn.getChildAt(1);
            curArrow = (ImageView) mCustomerSentSortBtn.getChildAt(1);
        }
        otherArrow.setImageResource(R.drawable.ic_sort_triangle_style_default);

        if (mCustomerRequestModel.sortBy.sort.equals("asc") || !field.equals(mCustomerRequestModel.sortBy.field)) {
            curArrow.setImageResource(R.drawable.ic_sort_triangle_style_down);
        } else {
            curArrow.setImageResource(R.drawable.ic_sort_triangle_style_up);
        }
        sort(field);
    }

    /**
     * The same field toggles between "asc" and "desc", and a new field starts at "desc". The list
     * reloads from page 1.
     */
    private void sort(String field) {
        if (mCustomerRequestModel.sortBy.field.equals(field)) {
            mCustomerRequestModel.sortBy.sort = mCustomerRequestModel.sortBy.sort.equals("asc") ? "desc" : "asc";
        } else {
            mCustomerRequestModel.sortBy.field = field;
            mCustomerRequestModel.sortBy.sort = "desc";
        }

        mCustomerRequestModel.pageIndex = 1;
        getData();
    }
}
