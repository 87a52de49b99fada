/*
 * Shows the warehouse list for the current account and sends the add button or an editable row to
 * AddOrModifyWarehouseActivity. initView builds the pull-to-refresh layout and a
 * WarehouseAddListAdapter, and initData starts the first load. Each load shows a progress
 * indicator and asks WarehousePresenter for the list. Results come back through
 * refreshWareHouseUI, emptyData or loadFail, and each of these stops the refresh indicator and
 * dismisses progress. When the add/modify screen returns under REQUESTCODE, the list is fetched
 * again.
 */
package com.tortarel.juhuotong.speed.warehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.listener.OnMultiClickListener;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.contract.WareHouseContract;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.warehouse.adapter.WarehouseAddListAdapter;
import com.tortarel.juhuotong.speed.warehouse.model.WareHouseModifyEntity;
import com.tortarel.juhuotong.speed.warehouse.presenter.WarehousePresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WarehouseListActivity extends BaseActivity<WarehousePresenter> implements WareHouseContract.IWareHouseView {

    public static final String TAG = "WarehouseListActivity";
    /**
     * One request code is used for both the add and the modify launches, so onActivityResult
     * reloads the list after either.
     */
    public static final int REQUESTCODE = 100;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private WarehouseAddListAdapter mAdapter;
    private ImageView mAddImgView;
    private List<WareHouseModifyEntity> mModifyList = new ArrayList<>();
    /**
     * Read only in the row click handler, where row clicks are ignored while it is true.
     */
    private boolean isShowModofyDialog;

    @Override
    protected int provideLayoutResId() {
        return R.layout.warehouse_home_list_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("仓库管理");
        mRefreshLayout = findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.warehouse_list_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WarehouseAddListAdapter();
        // Load-more is off, so the list only changes through pull-to-refresh, the first load or a
        // reload after returning from the editor.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEnableLoadMore(false);
        // A pull-to-refresh reloads with the same true argument as the first load in initData.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getWarehouseList(true);
            }
        });
        initTitleBar();
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // Only taps on the row container that carry a WareHouseEntity tag are handled; the
                // adapter sets that tag in convert.
                if (!isShowModofyDialog) {
                    if (view.getId() == R.id.content_group) {
                        if (view.getTag() instanceof WareHouseEntity) {
                            WareHouseEntity wareHouseEntity = (WareHouseEntity) view.getTag();
                            // Rows whose wmsCoId equals the user's UCoId are not opened. For
                            // example, wmsCoId "A" with getUCoId() "A" does nothing, and
                            // TextUtils.equals also counts two nulls as equal.
                            // WarehouseAddListAdapter uses the same test to hide that row's arrow.
                            if (!TextUtils.equals(wareHouseEntity.wmsCoId, UserInfoManager.getUCoId())) {
                                Intent intent = new Intent(WarehouseListActivity.this, AddOrModifyWarehouseActivity.class);
                                // The tapped entity goes in as an extra keyed by the target class
                                // name; addNewWarehouse starts the same screen without this extra.
                                intent.putExtra("AddOrModifyWarehouseActivity", wareHouseEntity);
                                startActivityForResultAni(intent, REQUESTCODE);
                            }
                        }
                    }
                }

            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getWarehouseList(true);
    }

    @Override
    protected WarehousePresenter createPresenter() {
        return new WarehousePresenter();
    }

    /**
     * Turns the shared top-right title button into the add button with a 5dp padding, converted to
     * pixels for the view.
     */
    void initTitleBar() {
        mAddImgView = findViewById(R.id.top_right_btn);
        mAddImgView.setBackgroundResource(R.drawable.add);
        mAddImgView.setVisibility(View.VISIBLE);
        int dp = ViewUtil.dp2px(this, 5f);
        mAddImgView.setPadding(dp, dp, dp, dp);
        mAddImgView.setOnClickListener(onMultiClickListener);
    }

    private OnMultiClickListener onMultiClickListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Checks the view id so that only the top-right button starts an add.
            if (v.getId() == R.id.top_right_btn) {
                addNewWarehouse();
            }
        }
    };

    /**
     * Progress is shown before the request, and every one of the three view callbacks dismisses
     * it.
     */
    private void getWarehouseList(boolean isChangeShop) {
        showProgress();
        mPresenter.getWareHouseList(isChangeShop);
    }

    private void addNewWarehouse() {
        Intent intent = new Intent(WarehouseListActivity.this, AddOrModifyWarehouseActivity.class);
        startActivityForResultAni(intent, REQUESTCODE);
    }

    @Override
    public void emptyData() {
        // The null check covers a callback that arrives before initView has assigned the layout.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh(true);
        }
        dismissProgress();
        showToast("暂无数据");
    }

    @Override
    public void refreshWareHouseUI(List<WareHouseEntity> datas) {
        // The pull-to-refresh indicator is stopped here, and also in emptyData and loadFail.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh(true);
        }
        dismissProgress();
        // A null or empty list leaves the adapter's earlier rows in place, because only a
        // non-empty list replaces them.
        if (Lists.notEmpty(datas)) {
            mAdapter.setNewData(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadFail(String code, String message) {
        if (mRefreshLayout != null) {
            // Passing false ends the pull-to-refresh in its failed state, unlike the success
            // paths.
            mRefreshLayout.finishRefresh(false);
        }
        dismissProgress();
        showToast(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass.
        if (requestCode == REQUESTCODE) {
            // resultCode is not checked, so a cancelled return also reloads. The flag defaults to
            // true when no data Intent comes back or the extra is missing.
            boolean isChangeShop = true;
            if (data != null) {
                isChangeShop = data.getBooleanExtra("change_warehouse_from", true);
            }
            getWarehouseList(isChangeShop);
        }
    }
}
