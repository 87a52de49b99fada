/*
 * Lists version update entries in pages, with pull-to-refresh and load-more, and lets the user
 * open any entry in the update dialog. Every load goes through getVersionList, which reads the
 * shared pageIndex. Page 1 replaces the adapter data and ends the refresh, later pages append, and
 * a page shorter than pageSize ends load-more. Tapping an entry shows the dialog, and committing
 * it calls readUpdate, which marks that row read only after the server accepts.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.NewVersionModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.dialog.DFNewUpdateAppVersion;
import com.tortarel.juhuotong.speed.ui.mine.adapter.VersionLogsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * 更新历史
 */
public class VersionLogsActivity extends BaseActivity {
    private VersionLogsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * pageIndex is the 1-based page of the request in flight or last loaded. pageSize is both the
     * request size and the threshold that decides whether more pages exist.
     */
    private int pageIndex = 1, pageSize = 40;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_logs);
        initView();
        // The first load runs with pageIndex still 1, so its result replaces the adapter data.
        getVersionList();
    }

    private void initView() {
        initTitleLayout("更新历史");
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshlayout);
        mRecyclerView = findViewById(R.id.recyclerView);

        mAdapter = new VersionLogsAdapter();
        // The RecyclerView must be bound before setOnLoadMoreListener is registered below with the
        // same view.
        mAdapter.bindToRecyclerView(mRecyclerView);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                pageIndex = 1;
                getVersionList();
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog is opened with the extra true flag, and its commit callback is what
                // triggers readUpdate.
                DFNewUpdateAppVersion.showNow(getSupportFragmentManager(), mAdapter.getItem(position), true).setCallBack(new OnCommitListener() {
                    @Override
                    public void onCommit(Object value, String key) {
                        // Uses the position captured when the row was tapped, so it refers to that
                        // row's place in the adapter at tap time.
                        readUpdate(position);
                    }
                });
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageIndex is incremented before the request and is rolled back on failure,
                // so a failed load-more asks for the same page on the next try.
                pageIndex++;
                getVersionList();
            }
        }, mRecyclerView);
    }


    private void getVersionList() {
        showProgress();
        // Every load shows the progress dialog, including refreshes and load-more.
        AdminApi.getUpdates(pageIndex, pageSize).observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<UpdateModel>() {
                    @Override
                    public void accept(UpdateModel response) throws Exception {
                        dismissProgress();
                        ArrayList<NewVersionModel> list = response.list;
                        // A null list is treated as empty. On page 1 this clears the adapter, and
                        // since 0 is less than pageSize, load-more ends.
                        if (list == null)
                            list = new ArrayList<>();
                        // Only page 1 finishes the pull-to-refresh animation and replaces data.
                        // Later pages append to what is already shown.
                        if (pageIndex == 1) {
                            mRefreshLayout.finishRefresh();
                            mAdapter.setNewData(list);
                        } else {
                            mAdapter.addData(list);
                        }
                        // With pageSize 40, a page of 25 items ends load-more. A full page of 40
                        // marks load-more complete only after page 1; page 1 needs no such call.
                        if (list.size() < pageSize) {
                            mAdapter.loadMoreEnd();
                        } else if (pageIndex > 1) {
                            mAdapter.loadMoreComplete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        showToast(e.getMessage());
                        dismissProgress();
                        // finishRefresh is called even when the failure came from load-more. A
                        // failed load-more steps the page back and is marked as failed.
                        mRefreshLayout.finishRefresh();
                        // A failed page 1 keeps pageIndex at 1, so the next pull-to-refresh or
                        // retry asks for the first page again.
                        if (pageIndex > 1) {
                            pageIndex--;
                            mAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Tells the server the entry at position i was read. Only on success is the local isRead flag
     * set and the single row redrawn; on failure the row stays unread and a toast shows the error.
     */
    private void readUpdate(final int i) {
        showProgress();
        AdminApi.readUpdate(mAdapter.getItem(i).autoid).observeOn(AndroidSchedulers.mainThread()).to(RxJavaCompose.<Object>getAutoDispose(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                        mAdapter.getItem(i).isRead = true;
                        mAdapter.notifyItemChanged(i);
                        dismissProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        showToast(e.getMessage());
                        dismissProgress();
                    }
                });
    }
}
