/*
 * Edits a single rule limiting which products distributors may sell: a set of product ids plus a
 * set of distributor levels. onCreate builds the views and then loads the current rule; the
 * title's right text is shown only after that load succeeds and toggles between view and edit mode
 * through its selected state. In edit mode products can be added through SelectProductsActivity or
 * removed by tapping them, and the level check boxes become clickable; tapping the text again
 * saves. An empty rule_id means no rule exists yet, so saving creates one and closes the screen,
 * while a known rule_id enables updating and deleting it.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.activity.SelectProductsActivity;
import com.tortarel.juhuotong.speed.ui.setting.adapter.GoodsSaleLimitAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 限定商品销售
 */
public class GoodsSaleLimitActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private GoodsSaleLimitAdapter mAdapter;
    TextView rightText;
    private Button addBtn;
    private Button delBtn;
    /**
     * Filled in order from the grid's children, so the grid must hold at most five children and
     * each must be a CheckBox whose tag is the level string sent to the server.
     */
    private CheckBox[] drpLevelCheckBoxArray = new CheckBox[5];

    /**
     * Server id of the existing rule; empty or null until a load returns one, which picks between
     * "add" and "save" on success and shows or hides the delete button.
     */
    private String rule_id;

    private GridLayout drpLevelGridLayout;
    /**
     * Set once the user confirms a first removal; later removals in this screen happen without
     * asking again.
     */
    private boolean hasConfirmRemove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_limit);
        initView();
        loadDrpItemRule();
    }

    private void initView() {
        initTitleLayout("限定商品销售设置");

        rightText = findViewById(R.id.right_title_text_view);
        // Stays hidden until loadDrpItemRule succeeds, so editing cannot start before the rule has
        // arrived.
        rightText.setVisibility(View.GONE);
        rightText.setText("编辑");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state doubles as the mode flag: selected means edit mode, so a tap
                // saves; otherwise the tap enters edit mode.
                if (rightText.isSelected()) {    //保存
                    saveDrpItemRule();
                } else {
                    switchStatu();
                }
            }
        });

        addBtn = findViewById(R.id.btn_add_goods);
        addBtn.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GoodsSaleLimitAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Taps only remove items in edit mode.
                if (rightText.isSelected()) {
                    if (!hasConfirmRemove) {
                        // The first listener does nothing; the second marks removal as confirmed
                        // and removes the tapped item.
                        JhtDialog.showConfirm(GoodsSaleLimitActivity.this,
                                "确认移除" + mAdapter.getData().get(position) + "?", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hasConfirmRemove = true;
                                        mAdapter.remove(position);
                                    }
                                });
                    } else {
                        mAdapter.remove(position);
                    }
                }

            }
        });

        drpLevelGridLayout = (GridLayout) findViewById(R.id.grid_drp);
        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            drpLevelCheckBoxArray[i] = (CheckBox) drpLevelGridLayout.getChildAt(i);
        }

        delBtn = findViewById(R.id.btn_del);
        delBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            Intent intent = new Intent(this, SelectProductsActivity.class);
            // The adapter's list is passed so the picker can start from the current products.
            ArrayList<String> iIdList = (ArrayList<String>) mAdapter.getData();
            if (iIdList != null) {
                intent.putExtra("iIdList", iIdList);
            }
            // Any RESULT_OK coming back is handled in onActivityResult, whatever the request code.
            startActivityForResultAni(intent, 10);
        } else if (v == delBtn) {
            JhtDialog.showConfirm(this, "确认删除该策略？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteRule();
                }
            });

        }
    }

    /**
     * Flips view and edit mode: edit mode shows the add button, hides the delete button and makes
     * level boxes clickable; view mode reverses this and shows delete only when a rule_id exists.
     */
    private void switchStatu() {
        rightText.setSelected(!rightText.isSelected());
        rightText.setText(rightText.isSelected() ? "保存" : "编辑");
        addBtn.setVisibility(rightText.isSelected() ? View.VISIBLE : View.GONE);
        delBtn.setVisibility(rightText.isSelected() || StringUtil.isEmpty(rule_id) ? View.GONE : View.VISIBLE);
        mAdapter.setEditStatu(rightText.isSelected());
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < drpLevelGridLayout.getChildCount(); i++) {
            drpLevelCheckBoxArray[i].setClickable(rightText.isSelected());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Replaces the whole product list with what the picker returned; data must not be null
            // for a RESULT_OK.
            ArrayList<String> iIdList = data.getStringArrayListExtra("iIdList");
            mAdapter.setNewData(iIdList);
        }
    }

    /**
     * Joins the adapter's ids with commas, e.g. ["A","B"] becomes "A,B," and then "A,B"; an empty
     * list gives "".
     */
    private String getIIds() {
        List<String> iIdList = mAdapter.getData();
        String iIds = "";
        if (iIdList != null) {
            for (String itemName : iIdList) {
                iIds = iIds + itemName + ",";
            }
        }

        if (iIds.endsWith(","))
            iIds = iIds.substring(0, iIds.length() - 1);

        return iIds;
    }

    /**
     * Same joining over the tags of checked boxes in array order, e.g. boxes tagged "1" and "3"
     * checked give "1,3"; none checked gives "".
     */
    private String getDrlLevelStr() {
        String drlLevelStr = "";
        CheckBox[] drpLevelCheckBoxArray = this.drpLevelCheckBoxArray;
        for (CheckBox checkBox : drpLevelCheckBoxArray) {
            if (checkBox.isChecked()) {
                drlLevelStr = drlLevelStr + (String) checkBox.getTag() + ",";
            }
        }

        if (drlLevelStr.endsWith(","))
            drlLevelStr = drlLevelStr.substring(0, drlLevelStr.length() - 1);

        return drlLevelStr;
    }

    private void saveDrpItemRule() {
        ArrayList<Object> getParams = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        // Levels and ids go as comma-joined strings; rule_id is added only when known, so its
        // absence tells the server to create a rule.
        jsonObject.put("drp_level_list", getDrlLevelStr());
        jsonObject.put("enabled", "true");
        jsonObject.put("i_id_list", getIIds());
        if (!StringUtil.isEmpty(rule_id))
            jsonObject.put("rule_id", rule_id);
        getParams.add(jsonObject.toJSONString());
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "SaveDrpItemRule", getParams, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                // A new rule closes the screen; an existing one returns to view mode.
                if (StringUtil.isEmpty(rule_id)) {
                    showToast("添加成功");
                    finish();
                } else {
                    showToast("保存成功");
                    switchStatu();
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);
            }
        });

    }

    private void loadDrpItemRule() {
        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx#isAllowReturnValue=true", "GetDrpItemRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                rightText.setVisibility(View.VISIBLE);
                if (result != null) {
                    // The result arrives as a JSON string and is parsed here; a null parse leaves
                    // the screen empty but editable.
                    String json = (String) result;
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    if (jsonObject == null)
                        return;

                    if (jsonObject.containsKey("drp_level_list")) {
                        // Each box whose tag equals one of the comma-separated values is checked;
                        // boxes are only ever set to checked here, never cleared.
                        String[] drpLevelListArray = jsonObject.getString("drp_level_list").split(",");
                        if (drpLevelListArray.length > 0) {
                            for (int i = 0; i < drpLevelCheckBoxArray.length; i++) {
                                for (int j = 0; j < drpLevelListArray.length; j++) {
                                    if (((String) drpLevelCheckBoxArray[i].getTag()).equals(drpLevelListArray[j])) {
                                        drpLevelCheckBoxArray[i].setChecked(true);
                                    }
                                }
                            }
                        }
                    }

                    if (jsonObject.containsKey("rule_id")) {
                        rule_id = jsonObject.getString("rule_id");
                        // The delete button appears only when the server returns a non-empty rule
                        // id.
                        if (!StringUtil.isEmpty(rule_id))
                            delBtn.setVisibility(View.VISIBLE);
                    }

                    // An empty id string is skipped, so the adapter keeps its empty list instead
                    // of showing one blank item.
                    if (jsonObject.containsKey("i_id_list") && !StringUtil.isEmpty(jsonObject.getString("i_id_list"))) {
                        String[] iIdListArray = jsonObject.getString("i_id_list").split(",");
                        if (iIdListArray.length > 0) {
                            ArrayList<String> iIdList = new ArrayList<>();
                            for (int i = 0; i < iIdListArray.length; i++) {
                                iIdList.add(iIdListArray[i]);
                            }

                            mAdapter.setNewData(iIdList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }

    private void deleteRule() {
        DialogJst.startLoading(this);
        // The rule id goes in the query string; the request has no body parameters.
        NetHelper.post("/jht/webapi/item.aspx" + "?rule_id=" + rule_id + "#isAllowReturnValue=true", "RemoveDrpItemRule", new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                showToast("删除成功");
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsSaleLimitActivity.this, msg);
            }
        });
    }

}
