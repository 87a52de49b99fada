/*
 * Lets the user choose which goods labels restrict returns. It loads all labels as unchecked rows,
 * then fetches the saved comma-separated label ids and checks the matching rows. The progress
 * indicator stays up across both requests. Tapping a row toggles its check unless the adapter is
 * in edit status. Commit joins the checked ids with commas under "labels" and posts them. When the
 * list is empty, an add-label button opens the label chooser, and any return from it reloads
 * everything.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.LabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsLabelsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置限定商品标签退货
 */
public class GoodsChooseReturnLimitSetActivity extends BaseActivity {

    private View mTopLayout;
    private RecyclerView mRecyclerView;
    private GoodsLabelsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_choose_set);

        initView();
        getLabel();
        // Must run after initView, since it looks up btn_add_label inside the adapter's empty
        // view.
        initListener();
    }

    private void initView() {
        initTitleLayout("限定商品标签退货");
        mTopLayout = findViewById(R.id.layout_top_show);
        mTopLayout.setVisibility(View.GONE);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        // This later empty view is the one initListener reaches through getEmptyView, so it must
        // contain btn_add_label.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_add_label, null));
        findViewById(R.id.hint_ll).setVisibility(View.VISIBLE);
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> data = mAdapter.getData();
                if (mAdapter.getIsEditStatus()) {
                    //管理标签时点击不改变选中状态
                } else {
                    // Guards against a stale position outside the current data list.
                    if (null != data && position >= 0 && position < data.size()) {
                        ItemModel model = data.get(position);
                        // The toggle is only local; nothing reaches the server until the commit
                        // button is pressed.
                        model.mIsChecked = !model.mIsChecked;
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        //空时的添加标签
        mAdapter.getEmptyView().findViewById(R.id.btn_add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsChooseReturnLimitSetActivity.this, ChooseLabelsActivity.class);
                // Request code 10 is not checked on return; onActivityResult reloads for any
                // result.
                startActivityForResultAni(intent, 10);
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存数据
                List<ItemModel> data = mAdapter.getData();
                if (null != data) {
                    JSONObject jsonObject = new JSONObject();
                    ArrayList<String> list = new ArrayList<>();
                    for (ItemModel model : data) {
                        if (model.mIsChecked)
                            list.add(model.id);
                    }
                    // Example: rows with ids "3" and "7" checked produce {"labels":"3,7"}.
                    jsonObject.put("labels", StringUtil.listToString(list, ","));
                    setSelectItemLabel(jsonObject);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloading rebuilds every row as unchecked and then reapplies the server's saved
        // selection, so unsaved local toggles are discarded.
        getLabel();
    }



    private void getLabel() {
        showProgress();
        ItemApi.getItemLabels(new OkHttpCallback<ArrayList<LabelModel>>() {
            @Override
            public void onResponse(int result, ArrayList<LabelModel> data, int requestCode) {
                // Every row starts unchecked; the saved selection is applied afterwards by
                // getSelectItemLabel.
                ArrayList<ItemModel> itemList = new ArrayList<>();
                for (LabelModel model : data) {
                    itemList.add(new ItemModel(model.id, model.label, false));
                }
                mAdapter.setNewData(itemList);
                // Chained here so the rows exist before saved ids are matched against them; the
                // progress shown in getLabel is dismissed only by this second request.
                getSelectItemLabel();
            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                // On failure the saved-selection request is never made, so the list keeps its
                // previous contents.
                dismissProgress();
                JhtDialog.showError(GoodsChooseReturnLimitSetActivity.this, errMag);
            }
        });
    }

    private void getSelectItemLabel() {
        ItemApi.getNotReturnItemLabel(new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int result, JSONObject data, int requestCode) {
                dismissProgress();
                // labels stays null when the key is missing or empty, in which case no row is
                // checked and no refresh is issued.
                String[] labels = null;
                if (data.containsKey("labels")) {
                    String label = data.getString("labels");
                    if (!StringUtil.isEmpty(label))
                        labels = label.split(",");
                }

                List<ItemModel> list = mAdapter.getData();
                if (null != labels && null != list) {
                    for (String label : labels) {
                        for (ItemModel model : list) {
                            // Ids with no matching row are ignored, and repeated ids just set the
                            // same row again.
                            if (model.id.equals(label)) {
                                model.mIsChecked = true;
                            }
                        }
                    }
                    //通知刷新界面
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                dismissProgress();

                JhtDialog.showError(GoodsChooseReturnLimitSetActivity.this, errMag);
            }
        });
    }

    private void setSelectItemLabel(JSONObject labels) {
        showProgress();
        ItemApi.setNotReturnItemLabel(labels, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int result, String data, int requestCode) {
                dismissProgress();
                // The message tells the user the restriction takes effect only after logging in
                // again.
                showToast("保存成功，重新登录后生效。");
            }

            @Override
            public void onError(int result, String errMag, int requestCode, OkHttpRequest request) {
                super.onError(result, errMag, requestCode, request);
                dismissProgress();

                JhtDialog.showError(GoodsChooseReturnLimitSetActivity.this, errMag);
            }
        });
    }
}
