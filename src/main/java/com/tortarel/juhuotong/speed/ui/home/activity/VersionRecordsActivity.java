/*
 * Fetches the contract record list once when the screen is created and passes the whole list to a
 * RecyclerView adapter, which shows an empty layout when there is no data.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.VersionRecordModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.VersionRecordsAdapter;

import java.util.ArrayList;

/**
 * Describe:开通记录
 */
public class VersionRecordsActivity extends BaseActivity {

    private VersionRecordsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_records);
        initView();
        getContractRecord();
    }

    private void initView() {
        initTitleLayout("开通记录");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VersionRecordsAdapter();
        // The adapter is attached before the empty view is set, so the empty layout has a
        // RecyclerView to be shown in.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.layout_empty);
    }

    /**
     * Each call shows progress and replaces the list with the server's result. It is public, so it
     * can also be called again from outside to refresh.
     */
    public void getContractRecord() {
        showProgress();
        CustomerApi.getContractRecord(new OkHttpCallback<ArrayList<VersionRecordModel>>() {
            @Override
            public void onResponse(int requestCode, ArrayList<VersionRecordModel> result, int callNumber) {
                dismissProgress();
                // setNewData replaces the entire adapter list rather than appending to it.
                mAdapter.setNewData(result);
            }

            @Override
            public void onError(int requestCode, String message, int callNumber, OkHttpRequest call) {
                super.onError(requestCode, message, callNumber, call);
                // On error the adapter keeps whatever data it already had.
                JhtDialog.showError(VersionRecordsActivity.this, message);
                dismissProgress();
            }
        });
    }
}
