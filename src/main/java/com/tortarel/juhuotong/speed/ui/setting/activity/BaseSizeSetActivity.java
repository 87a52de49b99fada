/*
 * Shows the company's sizes in a list that can be filtered by name or pinyin initials. The list is
 * built by splitting each comma-separated group string the server returns, then dropping blanks
 * and repeats. allData keeps every size, while the adapter may hold only the filtered subset, so
 * adds and deletes update both lists. Each add or delete is one server request, and the local
 * lists change only after that request succeeds. The edit button switches the adapter into its
 * edit state, and the save button switches it back.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BaseColorSetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺码数据设置：列出公司的尺码，可搜索、添加，编辑状态下可删除。
 * 服务端的尺码按尺码组返回（"S,M,L"），这里拆成单个尺码、去重后显示。
 */
public class BaseSizeSetActivity extends MainBaseActivity implements View.OnClickListener {

    private BaseColorSetAdapter mAdapter;
    private EditText mSearchEdit;
    private TextView tv_save, tv_edit;
    private ImageView btn_add;

    /** 全部尺码；adapter 里可能是搜索后的子集 */
    private ArrayList<ItemModel> allData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);
        initView();
        isShowInputBtn = false;
        getSizes();
    }

    private void initView() {
        initTitleLayout("尺码");

        tv_save = findViewById(R.id.tv_save);
        tv_edit = findViewById(R.id.tv_edit);
        btn_add = findViewById(R.id.btn_add);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseColorSetAdapter();
        mAdapter.bindToRecyclerView(recyclerView);

        mSearchEdit = findViewById(R.id.ed_search);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editSubject) {
                // Before the first load there is nothing to filter, so the adapter is left alone.
                // This also means that clearing the box while allData is empty does not reset the
                // adapter.
                if (allData.isEmpty()) {
                    return;
                }
                String key = mSearchEdit.getText().toString();
                ArrayList<ItemModel> tempData = new ArrayList<>();
                for (ItemModel size : allData) {
                    // Matching ignores case for both the name and its pinyin initials. With sizes
                    // S, M and XL, a key of "l" keeps only XL, and an empty key keeps every size.
                    if (StringUtil.isEmpty(key) || size.mName.toLowerCase().contains(key.toLowerCase())
                            || PinYinCodeUtil.getPinYinHeadChar(size.mName).toLowerCase().contains(key.toLowerCase())) {
                        tempData.add(size);
                    }
                }
                // A new list is set each time, so searching never reorders or trims allData
                // itself.
                mAdapter.setNewData(tempData);
            }
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<ItemModel> list = mAdapter.getData();
            // The position refers to the adapter's current list, which may be filtered, so it is
            // checked against that list before use.
            if (list != null && position < list.size() && position > -1) {
                handleSize(list.get(position).mName, false, position);
            }
        });
    }

    private void getSizes() {
        showProgress();
        ItemApi.getColorOrSizeList(false, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject data, int resultType) {
                dismissProgress();
                // A reply without a "sizes" key leaves allData empty, and the search box then does
                // nothing.
                if (data != null && data.containsKey("sizes")) {
                    JSONArray jsonArray = data.getJSONArray("sizes");
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // For example, ["S,M,L", "M,XL"] yields S, M, L, XL. Blank pieces, such as
                        // the middle of "S,,M", are skipped, and a name already seen is not added
                        // twice.
                        for (String size : jsonArray.getString(i).split(",")) {
                            if (!StringUtil.isEmpty(size) && !names.contains(size)) {
                                names.add(size);
                                // allData is only appended to here and getSizes runs once from
                                // onCreate, so it is not cleared first.
                                allData.add(new ItemModel(size, false));
                            }
                        }
                    }
                    // The adapter gets its own copy, so later filtering can replace its data
                    // without touching allData.
                    mAdapter.setNewData(new ArrayList<>(allData));
                }
            }

            @Override
            public void onError(int code, String message, int requestType, OkHttpRequest request) {
                super.onError(code, message, requestType, request);
                dismissProgress();
                JhtDialog.showError(BaseSizeSetActivity.this, message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_save) {
            // This button only leaves edit mode and sends no request; each delete was already sent
            // when its row was tapped.
            tv_save.setVisibility(View.INVISIBLE);
            tv_save.setClickable(false);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            // Clearing the search box restores the full list through the text watcher before the
            // edit state changes.
            mSearchEdit.setText("");
            mAdapter.setEditStatus(false);
            mAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tv_edit) {
            tv_save.setVisibility(View.VISIBLE);
            tv_save.setClickable(true);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mSearchEdit.setText("");
            mAdapter.setEditStatus(true);
            mAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.btn_add) {
            showAddSizeDialog();
        }
    }

    private void showAddSizeDialog() {
        // The clicked view's tag is expected to hold the dialog's EditText.
        JhtDialog jhtDialog = new JhtDialog(BaseSizeSetActivity.this).setType(JhtDialog.TYPE.INPUT_TEXT).setOnSureClickListener(view -> {
            EditText editText = (EditText) view.getTag();
            String size = editText.getText().toString().trim();
            hideInputSoft(editText);
            if (StringUtil.isEmpty(size)) {
                return;
            }
            // The duplicate check is exact and case-sensitive and runs against allData, not the
            // filtered list, so "xl" is accepted next to "XL".
            for (ItemModel item : allData) {
                if (item.mName.equals(size)) {
                    showToast(size + "已存在");
                    return;
                }
            }
            handleSize(size, true, -1);
        }).setTitle("添加尺码").setHint("请输入新的尺码名称");
        jhtDialog.getInputEdit().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);
    }

    /**
     * 添加、删除尺码
     */
    private void handleSize(String size, final boolean isAdd, final int position) {
        showProgress();
        ItemApi.saveCompanyItemSize(size, isAdd ? "add" : "delete", new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int resultType) {
                dismissProgress();
                if (isAdd) {
                    // Clearing the search first makes the watcher reset the adapter to all of
                    // allData. Inserting at index 0 in both lists then keeps them lined up. When
                    // allData is empty the watcher returns early and the adapter is not reset.
                    mSearchEdit.setText("");
                    ItemModel model = new ItemModel(size, false);
                    allData.add(0, model);
                    mAdapter.addData(0, model);
                    showToast("添加成功");
                } else {
                    // position is the row in the adapter's current list. allData is searched by
                    // name instead, because a filtered list can order rows differently.
                    mAdapter.remove(position);
                    for (ItemModel item : allData) {
                        if (item.mName.equals(size)) {
                            // The break right after remove stops the for-each loop, which would
                            // otherwise fail on its next step after the list changed. Names are
                            // unique, so one match is enough.
                            allData.remove(item);
                            break;
                        }
                    }
                    showToast("删除成功");
                }
            }

            @Override
            public void onError(int code, String message, int requestType, OkHttpRequest request) {
                super.onError(code, message, requestType, request);
                dismissProgress();
                JhtDialog.showError(BaseSizeSetActivity.this, message);
            }
        });
    }
}
