/*
 * Shows the orders of one batch and lets the user switch between unreceived and received ones.
 * onCreate builds the list and two radio buttons, then posts the "gh_id" extra to the server
 * through loadGoodsHand. A successful reply fills mAllModels, and the first list shown holds the
 * unreceived orders. Each button click refilters that same cached list locally and never calls the
 * server again.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.midappfeaturesmodule.model.response.LOrderModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.adapter.BacthDetialAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatchDetialActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;

    private BacthDetialAdapter mAdapter;
    private RadioButton mUnReceivedBtn;
    private RadioButton mReceivedBtn;

    /**
     * Every order returned for the batch. It stays null until the load succeeds, and filterModels
     * returns early while it is null.
     */
    ArrayList<LOrderModel> mAllModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_detial);
        initView();
        // With no batch id no request is sent, so the list stays empty, but the batch number text
        // below is still set.
        String batchId = getIntent().getStringExtra("gh_id");
        if (!StringUtil.isEmpty(batchId)) {
            loadGoodsHand(batchId);
        }
        setText(R.id.tv_batch_no, "批次号  " + getIntent().getStringExtra("batch_no"));
    }

    private void initView() {
        initTitleLayout("详情");
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BacthDetialAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mUnReceivedBtn = findViewById(R.id.btn_unreceived);
        mReceivedBtn = findViewById(R.id.btn_received);

        mUnReceivedBtn.setOnClickListener(this);
        mReceivedBtn.setOnClickListener(this);
    }

    private void loadGoodsHand(String gh_id) {
        List<Object> mList = new ArrayList<>();
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("gh_id", gh_id);
        mList.add(mJsonObject.toJSONString());

        showProgress();
        NetHelper.post("/jht/webapi/goodshand.aspx", "LoadGoodsHand", mList, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
                dismissProgress();
                // A reply without "items" leaves mAllModels and the list unchanged.
                if (data.containsKey("items")) {
                    mAllModels = (ArrayList<LOrderModel>) JSON.parseArray(data.getString("items"), LOrderModel.class);
                    // The first view after loading is the unreceived set, using the same rule as
                    // the unreceived button.
                    filterModels(false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgress();
                JhtDialog.showError(BatchDetialActivity.this, msg);
            }
        });
    }

    /**
     * Splits the cached list on stall_status: "Confirmed" (case ignored) counts as received, and
     * any other status counts as unreceived. For example, statuses Confirmed, confirmed and
     * Pending give two rows when isReceived is true and one row when it is false. The result
     * replaces the adapter's data.
     */
    private void filterModels(boolean isReceived){
        if(mAllModels == null){
            return;
        }

        ArrayList<LOrderModel> unReceiveData = new ArrayList<>();
        for (LOrderModel orderModel : mAllModels) {
            if (orderModel.stall_status.equalsIgnoreCase("Confirmed") && isReceived) {
                unReceiveData.add(orderModel);

            } else if (!orderModel.stall_status.equalsIgnoreCase("Confirmed") && !isReceived) {
                unReceiveData.add(orderModel);
            }
        }

        mAdapter.setNewData(unReceiveData);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the received button, including the unreceived one, shows the
        // unreceived set.
        filterModels(v == mReceivedBtn);
    }
}
