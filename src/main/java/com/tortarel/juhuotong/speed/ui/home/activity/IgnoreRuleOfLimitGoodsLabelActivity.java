/*
 * Lets the user turn on a rule that makes goods with chosen labels ignore the sale rules, and lets
 * them pick those labels. The rule model comes in the launching intent. Its enabled flag sets the
 * switch, and its saved label list decides which rows start checked once getLabel has fetched
 * every item label. Tapping a row only flips a local flag. Saving sends the switch state and the
 * checked ids through ItemApi, then closes with result -2.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.model.response.IgnoreRuleModel;
import com.tortarel.jht.midappfeaturesmodule.model.response.LabelModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseLabelsActivity;
import com.tortarel.juhuotong.speed.ui.goods.adapter.GoodsLabelsAdapter;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class IgnoreRuleOfLimitGoodsLabelActivity extends BaseActivity {
    private SettingItemView mIgnoreRuleOfLimitGoodsLabelView;
    private RecyclerView mRecyclerView;
    private GoodsLabelsAdapter mAdapter;
    /**
     * Rule handed in by the caller under the extra key "ignoreRuleModel"; this screen only reads
     * it, and it seeds both the switch and the preselected rows.
     */
    private IgnoreRuleModel ignoreRuleModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_rule_of_limit_goods_label);
        initView();
        initListener();
        getLabel();
    }


    private void initView() {
        initTitleLayout("限定商品标签忽略销售规则");
        // The caller must supply this extra, because its enabled field is read a few lines below.
        ignoreRuleModel = (IgnoreRuleModel) getIntent().getSerializableExtra("ignoreRuleModel");
        mIgnoreRuleOfLimitGoodsLabelView = findViewById(R.id.ignoreRuleOfLimitGoodsLabelView);
        // The switch only shows or hides the label list; nothing reaches the server until the save
        // button is pressed.
        mIgnoreRuleOfLimitGoodsLabelView.setCheckListener(new SlideSwitch.SlideSwitchListener() {
            @Override
            public void open(SlideSwitch slideSwitch) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void close(SlideSwitch slideSwitch) {
                mRecyclerView.setVisibility(View.GONE);
            }
        });
        mIgnoreRuleOfLimitGoodsLabelView.setCheck(ignoreRuleModel.enabled);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Visibility is also set directly, so the list matches the switch state the screen opens
        // with.
        mRecyclerView.setVisibility(ignoreRuleModel.enabled ? View.VISIBLE : View.GONE);

        mAdapter = new GoodsLabelsAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.layout_labels_empty_add);
        // initListener looks up btn_add_label inside the adapter's empty view, so the layout set
        // here must contain that button.
        mAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.empty_add_label, null));
    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final List<ItemModel> itemModels = mAdapter.getData();
                // Taps are ignored while the adapter is in edit mode, or when the position is
                // outside the current data, such as a stale position after setNewData.
                if (mAdapter.getIsEditStatus() || itemModels == null || position < 0 || position >= itemModels.size()) {
                    return;
                }
                ItemModel itemModel = itemModels.get(position);
                // Only the local flag changes here; the selection is sent to the server when the
                // user saves.
                itemModel.mIsChecked = !itemModel.mIsChecked;
                mAdapter.notifyItemChanged(position);
            }
        });

        // The add button lives in the empty view set in initView and opens the label chooser.
        mAdapter.getEmptyView().findViewById(R.id.btn_add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IgnoreRuleOfLimitGoodsLabelActivity.this, ChooseLabelsActivity.class);
                // Request code 10 is never checked on return; onActivityResult reloads the labels
                // for any result.
                startActivityForResultAni(intent, 10);
            }
        });

        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<ItemModel> itemModels = mAdapter.getData();
                List<String> ids = new ArrayList<>();
                // Gathers the ids of checked rows, e.g. rows A (checked), B and C (checked) give
                // [A.id, C.id].
                for (ItemModel itemModel : itemModels) {
                    if (itemModel.mIsChecked) {
                        ids.add(itemModel.id);
                    }
                }

                final boolean enabled = mIgnoreRuleOfLimitGoodsLabelView.getCheck();
                // When the switch is off, an empty list is sent in place of the ids, so disabling
                // also clears the labels; the cast holds because ids was created as an ArrayList.
                setItemLabelIgnoreSaleRule(enabled, enabled ? (ArrayList<String>) ids : new ArrayList<String>());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every requestCode and resultCode; rows are rebuilt from
        // ignoreRuleModel.labels, so any taps made before leaving are lost.
        getLabel();
    }

    private void getLabel() {
        showProgress();
        ItemApi.getItemLabels(new OkHttpCallback<ArrayList<LabelModel>>() {
            @Override
            public void onResponse(int statusCode, ArrayList<LabelModel> result, int time) {
                dismissProgress();

                final ArrayList<ItemModel> listsData = new ArrayList<>();
                ArrayList<String> labels = ignoreRuleModel.labels;
                // A missing saved list is treated as empty, so no row starts checked.
                if(labels == null) {
                    labels = new ArrayList<>();
                }
                for (LabelModel labelModel : result) {
                    // Preselection matches by label text: the label "x" starts checked only if "x"
                    // is in the saved list.
                    listsData.add(new ItemModel(labelModel.id, labelModel.label, labels.contains(labelModel.label)));
                }
                // Replaces the whole list with the freshly built rows.
                mAdapter.setNewData(listsData);
            }

            @Override
            public void onError(int statusCode, String error, int time, OkHttpRequest okHttpRequest) {
                super.onError(statusCode, error, time, okHttpRequest);
                dismissProgress();
                // On failure the list keeps its previous data and the error text is shown in a
                // dialog.
                JhtDialog.showError(IgnoreRuleOfLimitGoodsLabelActivity.this, error);
            }
        });
    }

    private void setItemLabelIgnoreSaleRule(boolean enabled, ArrayList<String> labels) {
        showProgress();
        ItemApi.setItemLabelIgnoreSaleRule(enabled, labels, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String result, int time) {
                dismissProgress();

                showToast("设置成功");
                // Hands result code -2 back to the caller, then closes the screen.
                setResult(-2);
                finish();
            }

            @Override
            public void onError(int statusCode, String error, int time, OkHttpRequest okHttpRequest) {
                super.onError(statusCode, error, time, okHttpRequest);
                dismissProgress();
                // The screen stays open after an error, so the user can save again.
                JhtDialog.showError(IgnoreRuleOfLimitGoodsLabelActivity.this, error);
            }
        });
    }
}
