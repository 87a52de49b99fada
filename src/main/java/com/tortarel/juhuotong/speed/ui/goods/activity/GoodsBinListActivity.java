/*
 * Shows SKU bin bindings page by page and lets the user unbind one. Pages of 40 come from
 * ItemApi.getSkuBinPage. pageIndex is shared state: refresh resets it to 1, load-more increments
 * it, and a failed load-more rolls it back. Tapping a row's child view opens a bottom popup built
 * once. Its unbind button calls setSkuBinding for the row at selectedPosition and removes that row
 * when the server answers true.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsBinAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsBinListActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private GoodsBinAdapter mAdapter;
    private int pageIndex = 1;
    /**
     * A response shorter than this size marks the end of the data.
     */
    private int pagesize = 40;
    private EasyPopup mCancelpopu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_bin_list);
        loadItemBin();
        init();
    }

    private void init() {

        initTitleLayout("仓位商品绑定");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshlayout);
        mAdapter = new GoodsBinAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always restarts from the first page, which replaces the whole list.
                pageIndex = 1;
                loadItemBin();
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before loading; the error path lowers it again so the same page is
                // retried.
                pageIndex++;
                loadItemBin();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                showCancelPopu(position);
            }
        });

    }

    private void loadItemBin() {
        showProgress();
        ItemApi.getSkuBinPage(pageIndex, pagesize, new OkHttpCallback<ArrayList<SkuModel>>() {
            @Override
            public void onError(int errCode, String msg, int args, OkHttpRequest request) {
                super.onError(errCode, msg, args, request);
                dismissProgress();
                JhtDialog.showError(GoodsBinListActivity.this, msg);
                // For example, if page 3 fails, pageIndex drops back to 2, and the next load-more
                // raises it to 3 again. A failed first page only stops the refresh spinner.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    pageIndex--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(int code, ArrayList<SkuModel> skuBinList, int extra) {
                dismissProgress();
                // Page 1 replaces the data. A result of 25 rows, for example, is fewer than 40, so
                // load-more closes at once.
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    mAdapter.setNewData(skuBinList);
                    if (skuBinList.size() < pagesize) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // Later pages close load-more when short and re-arm it when full, then append
                    // their rows.
                    if (skuBinList.size() < pagesize) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    mAdapter.addData(skuBinList);
                }
            }
        });

    }

    /**
     * Sends an empty bin value with the SKU id. The row at position is removed only when the reply
     * text equals "true", ignoring case; any other reply leaves the list unchanged and shows
     * nothing.
     */
    private void setSkuBinding(final String skuId, final int position) {
        showProgress();
        ItemApi.setSkuBinding("", skuId, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int extra) {
                dismissProgress();
                if (data.equalsIgnoreCase("true")) {
                    showToast("解绑成功");
                    mAdapter.remove(position);
                }
            }

            @Override
            public void onError(int code, String msg, int extra, OkHttpRequest request) {
                super.onError(code, msg, extra, request);
                dismissProgress();
                JhtDialog.showError(GoodsBinListActivity.this, msg);
            }
        });
    }

    /**
     * The row the popup acts on. It is kept in a field because the popup's listeners are built
     * once, on first show, and must read the latest tap.
     */
    int selectedPosition = 0;

    private void showCancelPopu(final int position) {
        this.selectedPosition = position;
        // The popup is created on first use and reused after that.
        if (mCancelpopu == null) {
            mCancelpopu = EasyPopup.create()
                    .setDimColor(Color.BLACK)
                    .setDimValue(0.4f)
                    .setBackgroundDimEnable(true)
                    .setContext(this).setFocusAndOutsideEnable(true)
                    .setContentView(R.layout.popu_purchase_cancel_bind)
                    .apply();
            mCancelpopu.apply();
            mCancelpopu.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<SkuModel> skuModels = mAdapter.getData();
                    // Skips positions that no longer exist, such as after rows were removed; in
                    // that case the popup stays open.
                    if (skuModels.size() > selectedPosition) {
                        SkuModel item = skuModels.get(selectedPosition);
                        setSkuBinding(item.skuId, selectedPosition);
                        mCancelpopu.dismiss();
                    }
                }
            });
            mCancelpopu.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelpopu.dismiss();
                }
            });
        }
        // Shown at the bottom of the window on every call, whether newly built or reused.
        mCancelpopu.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }
}
