/*
 * Loads the warehouses of the user id from the intent and lets the user flip the bind and default
 * flags directly on the adapter's entities. Saving sends one JSON object. Saving is two requests
 * in a row: bindWareHouse, then, on bindSuccess, afterBindWareHouseList. Only the success of the
 * second closes the screen, and the progress shown in save stays up through both.
 */
package com.tortarel.juhuotong.speed.warehouse.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.warehouse.adapter.BindWarehouseListAdapter;
import com.tortarel.juhuotong.speed.warehouse.contract.BindWareHouseContract;
import com.tortarel.juhuotong.speed.warehouse.presenter.BindWarehousePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 员工绑定仓库：勾选员工可用的仓库，并在已绑定的仓库中设一个默认仓库。
 * 保存时把员工 id（"u_id"）、绑定的仓库编号和默认仓库编号一次提交。
 */
public class BindWareHouseActivity extends BaseActivity<BindWarehousePresenter> implements BindWareHouseContract.IBindWareHouseView {

    /**
     * Read from the "u_id" extra; used for loading, saving and the follow-up call after binding.
     */
    private String mUId;
    private BindWarehouseListAdapter mAdapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.warehouse_bind_layout;
    }

    @Override
    protected BindWarehousePresenter createPresenter() {
        return new BindWarehousePresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mUId = getIntent().getStringExtra("u_id");
        initTitleLayout("绑定仓库");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BindWarehouseListAdapter();
        mAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The entity comes from the clicked view's tag, so the adapter must tag its child
            // views; a click on an untagged view is ignored.
            WareHouseEntity entity = (WareHouseEntity) view.getTag();
            if (entity == null) return;
            if (view.getId() == R.id.set_default_view) {
                // Default is exclusive: every row is cleared, then the clicked one takes the
                // opposite of its old value. With A default, tapping B leaves only B default;
                // tapping B again leaves none.
                boolean isDefault = entity.isDefault;
                for (WareHouseEntity item : mAdapter.getData()) {
                    item.isDefault = false;
                }
                entity.isDefault = !isDefault;
            } else {
                // Any other child toggles binding and leaves the default flag as it is, so an
                // unbound row can still have isDefault set.
                entity.isBind = !entity.isBind;
            }
            // A full refresh, because clearing defaults may change any row.
            mAdapter.notifyDataSetChanged();
        });
        setRightTextAndClick("保存", v -> save());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgress();
        mPresenter.getBindWareHouseList(mUId);
    }

    private void save() {
        JSONArray ids = new JSONArray();
        String defaultId = "";
        // Only bound rows are sent. A default on an unbound row is not taken, so defaultId stays
        // "" when no bound row is default.
        for (WareHouseEntity item : mAdapter.getData()) {
            if (item.isBind) {
                ids.add(item.wmsCoId);
                if (item.isDefault) defaultId = item.wmsCoId;
            }
        }
        // At least one bound warehouse is required; a default is not.
        if (ids.isEmpty()) {
            showToast("请至少绑定一个仓库");
            return;
        }
        JSONObject json = new JSONObject();
        json.put("uId", mUId);
        json.put("wmsCoIds", ids);
        json.put("defaultWmsCoId", defaultId);
        // The presenter takes a list, so the single object is wrapped in a mutable one-element
        // list.
        List<JSONObject> list = new ArrayList<>(Collections.singletonList(json));
        showProgress();
        mPresenter.bindWareHouse(list);
    }

    @Override
    public void refreshListUI(List<WareHouseEntity> datas) {
        dismissProgress();
        mAdapter.setNewData(datas);
    }

    @Override
    public void emptyData() {
        dismissProgress();
        showToast("暂无仓库");
    }

    @Override
    public void loadFail(String code, String message) {
        dismissProgress();
        showToast(message);
    }

    @Override
    public void bindSuccess() {
        // No dismissProgress here; the dialog stays up until afterBindWareHouseSuccess or
        // loadFail.
        mPresenter.afterBindWareHouseList(mUId);
    }

    @Override
    public void afterBindWareHouseSuccess() {
        dismissProgress();
        showToast("保存成功");
        finish();
    }
}
