/*
 * Shows a popup list of supplier zones, lets the user pick one and reports the pick to a callback.
 * initView builds the list, fills it with the fixed entries from initData and wires the click
 * handler. setData later swaps in a caller-supplied list, and setSelectedSupplier marks which
 * entry is highlighted.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.adapter.SupplierFilterAdapter;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

import java.util.ArrayList;

/**
 * 作用：供应商筛选弹框
 */
public class SuggestSupplierFilterPopu extends BasePopu {

    private RecyclerView mRecyclerView;
    private SupplierFilterAdapter mAdapter;
    /**
     * Backing list for the adapter. initData replaces it when the view is set up, and setData
     * replaces it afterwards.
     */
    private ArrayList<ZoneSupplierModel> models;
    /**
     * Null when the popup is built with the one-argument constructor; item taps then change
     * nothing.
     */
    private OnSupplierSelectedListener listener;

    public SuggestSupplierFilterPopu(Activity activity) {
        super(activity);
    }

    public SuggestSupplierFilterPopu(Activity activity, OnSupplierSelectedListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Does nothing if called before initView has created the adapter, so the highlight is lost in
     * that case.
     */
    public void setSelectedSupplier(ZoneSupplierModel selectedSupplier) {
        if (mAdapter != null) {
            mAdapter.setSelectedSupplier(selectedSupplier);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_supplier_filter;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_supplier_filter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new SupplierFilterAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Has to run before setNewData so the adapter receives the five built-in entries rather
        // than null.
        initData();
        mAdapter.setNewData(models);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Both the highlight and the callback depend on a listener. A full
                // notifyDataSetChanged redraws every row, so the previously highlighted row is
                // redrawn too.
                if (listener != null) {
                    mAdapter.setSelectedSupplier(mAdapter.getData().get(position));
                    mAdapter.notifyDataSetChanged();
                    listener.onSupplierSelected(mAdapter.getData().get(position));
                }
            }
        });
    }

    private void initData() {
        models = new ArrayList<>();
        models.add(new ZoneSupplierModel("全部供应商", 62, 102));
        models.add(new ZoneSupplierModel("广州东区", 10, 202));
        models.add(new ZoneSupplierModel("广州南区", 21, 142));
        models.add(new ZoneSupplierModel("广州西区", 12, 152));
        models.add(new ZoneSupplierModel("广州北区", 15, 502));
    }

    /**
     * Needs initView to have run first, because mAdapter is used without a null check.
     */
    public void setData(ArrayList<ZoneSupplierModel> models) {
        this.models = models;
        mAdapter.setNewData(models);
    }

    public interface OnSupplierSelectedListener {
        void onSupplierSelected(ZoneSupplierModel model);
    }
}
