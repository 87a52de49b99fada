/*
 * Loads the brands for the user id passed in the "userId" extra and lets each brand be ticked or
 * unticked locally. On Save it sends the names of all ticked brands in one request and then
 * closes. Ticks change only the isBind field of the adapter's BrandModel rows, so leaving without
 * saving drops the changes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.model.response.BrandModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BindBrandsAdapter;

import java.util.ArrayList;

/**
 * 绑定子账号可见品牌：勾选的品牌在保存时一次提交
 */
public class BindBrandsActivity extends BaseActivity {

    private BindBrandsAdapter mAdapter;
    /**
     * Read once from the intent and sent with both the load and the save request; a missing extra
     * becomes null.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_user_bill_type);
        initTitleLayout("绑定品牌");
        userId = getIntent().getStringExtra("userId");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindBrandsAdapter();
        mAdapter.bindToRecyclerView(recyclerView);
        // The check box toggles itself; the model follows it and nothing is sent until Save.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            BrandModel item = mAdapter.getData().get(position);
            item.isBind = !item.isBind;
        });
        setRightTextAndClick("保存", v -> saveBindBrands());
        getBrands();
    }

    private void getBrands() {
        showProgress();
        SettingApi.getBrands(userId, new OkHttpCallback<ArrayList<BrandModel>>() {
            @Override
            public void onResponse(int code, ArrayList<BrandModel> list, int id) {
                dismissProgress();
                // The server list replaces the adapter's data, and its isBind values become the
                // initial ticks.
                mAdapter.setNewData(list);
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, message, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(BindBrandsActivity.this, message);
            }
        });
    }

    private void saveBindBrands() {
        // Names are collected from the adapter's full list; when nothing is ticked, an empty list
        // is still sent.
        ArrayList<String> names = new ArrayList<>();
        for (BrandModel item : mAdapter.getData()) {
            if (item.isBind) {
                names.add(item.brand);
            }
        }
        showProgress();
        SettingApi.saveBindBrands(userId, names, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String result, int id) {
                dismissProgress();
                showToast("设置成功");
                // The screen closes only on success. On error it stays open with the ticks intact,
                // so Save can be tried again.
                finish();
            }

            @Override
            public void onError(int code, String message, int id, OkHttpRequest okHttpRequest) {
                super.onError(code, message, id, okHttpRequest);
                dismissProgress();
                JhtDialog.showError(BindBrandsActivity.this, message);
            }
        });
    }
}
