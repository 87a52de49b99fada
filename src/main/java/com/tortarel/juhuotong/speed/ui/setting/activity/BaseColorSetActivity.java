/*
 * Lists the company's colour names, filters them as the user types, and adds or deletes colours on
 * the server. allData holds the full list from the server, and the adapter shows either that list
 * or a filtered copy of it. The save and edit buttons switch the adapter between view and edit
 * mode and clear the search box, which runs the text watcher and resets the shown list. Adding
 * goes through an input dialog and a duplicate check. Deleting goes through an item child click.
 * Both reach handleColor, which changes allData and the adapter only after the server confirms.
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
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;
import com.tortarel.juhuotong.speed.ui.setting.adapter.BaseColorSetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色数据设置
 */
public class BaseColorSetActivity extends MainBaseActivity implements View.OnClickListener{

    private RecyclerView mRecyclerView; //recyclerView
    private BaseColorSetAdapter mAdapter; //adapter
    private EditText mSearchEdit;  //搜索框
    private TextView tv_save, tv_edit;
    private ImageView btn_add;

    /**
     * The master list. The search watcher builds its filtered copies from this list, and adds and
     * deletes update it alongside the adapter.
     */
    private ArrayList<ItemModel> allData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);
        initView();

        isShowInputBtn = false;
        getColors();
    }

    private void initView() {
        initTitleLayout("颜色");

        tv_save = findViewById(R.id.tv_save);
        tv_edit = findViewById(R.id.tv_edit);
        btn_add = findViewById(R.id.btn_add);
        tv_save.setText("保存");

        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        //RecyclerView
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseColorSetAdapter();
        mAdapter.bindToRecyclerView(mRecyclerView);

        //搜索框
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
                // Filtering stops here until the colours have loaded, so the adapter is left
                // unchanged while allData is empty.
                if(allData.isEmpty()){
                    return;
                }
                String key = mSearchEdit.getText().toString();
                ArrayList<ItemModel> tempData = new ArrayList<>();
                // An empty key shows a fresh copy of the full list instead of allData itself.
                if(StringUtil.isEmpty(key)){
                    tempData.addAll(allData);
                }else{
                    for (ItemModel spec:allData){
                        // A colour matches on its raw name, which is case-sensitive, or on its
                        // pinyin initials or full pinyin. Both sides of the pinyin tests are
                        // lowercased, so typing in lower case still matches.
                        if(spec.mName.contains(key) || PinYinCodeUtil.getPinYinHeadChar(spec.mName).toLowerCase().contains(key.toLowerCase())
                                || PinYinCodeUtil.getPinYin(spec.mName).toLowerCase().contains(key.toLowerCase())){
                            tempData.add(spec);
                        }
                    }
                }

                mAdapter.setNewData(tempData);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<ItemModel> list = mAdapter.getData();
                // The bounds check skips clicks whose position is outside the list the adapter
                // shows now.
                if(list != null && position < list.size() && position > -1){
                    // The position points into the shown list, which may be filtered, so
                    // handleColor finds the entry in allData by name.
                    handleColor(list.get(position).mName, false, position);
                }
            }
        });
    }



    /**
     *  获取 Colors
     */
    private void getColors(){
        showProgress();
        ItemApi.getColorOrSizeList(true, new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject data, int resultType) {
                dismissProgress();
                if(data != null && data.containsKey("colors")){
                    JSONArray jsonArray = data.getJSONArray("colors");
                    // Entries are appended to allData and it is not cleared first, so calling this
                    // again would add the same colours twice.
                    for(int i = 0; i<jsonArray.size(); i++){
                        ItemModel color = new ItemModel(jsonArray.getString(i), false);
                        allData.add(color);
                    }
                    mAdapter.setNewData(allData);
                }
            }

            @Override
            public void onError(int code, String message, int requestType, OkHttpRequest request) {
                super.onError(code, message, requestType, request);
                dismissProgress();
                JhtDialog.showError(BaseColorSetActivity.this, message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Save leaves edit mode and brings back the edit and add buttons. Edit does the opposite.
        // Each branch clears the search box first, so the full list is shown in the new mode.
        if(view.getId() == R.id.tv_save){
            tv_save.setVisibility(View.INVISIBLE);
            tv_save.setClickable(false);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            mSearchEdit.setText("");
            mAdapter.setEditStatus(false);
            mAdapter.notifyDataSetChanged();
        }else if(view.getId() == R.id.tv_edit){
            tv_save.setVisibility(View.VISIBLE);
            tv_save.setClickable(true);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mSearchEdit.setText("");
            mAdapter.setEditStatus(true);
            mAdapter.notifyDataSetChanged();
        }else if(view.getId() == R.id.btn_add){
            showAddColorDialog();
        }
    }

    private void showAddColorDialog(){
        JhtDialog jhtDialog = new JhtDialog(BaseColorSetActivity.this).setType(JhtDialog.TYPE.INPUT_TEXT).setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input field is read from the clicked view's tag, not from jhtDialog.
                EditText editText = (EditText)view.getTag();
                String color = editText.getText().toString();

                hideInputSoft(editText);

                // An empty entry closes the keyboard and sends nothing.
                if(StringUtil.isEmpty(color)){
                    return;
                }

                //是否已经存在
                for(ItemModel item : allData){
                    // The duplicate check compares the trimmed input, the same value that is
                    // saved, so " red" is rejected when "red" already exists.
                    if(item.mName.equals(color.trim())){
                        showToast(color + "已存在");
                        return;
                    }
                }

                // position is -1 because it is only used when deleting.
                handleColor(color, true, -1);
            }

        }).setTitle("添加颜色").setHint("请输入新的颜色名称");

        EditText inputEdit = jhtDialog.getInputEdit();
        // Limits new colour names to 32 characters as they are typed.
        InputFilter[] inputFilters = {new InputFilter.LengthFilter(32)};
        inputEdit.setFilters(inputFilters);

        jhtDialog.showIme(JhtDialog.INPUT_TYPE.TEXT);

    }


    /**
     * 添加、删除 Color
     */
    private void handleColor(String color, final boolean isAdd, final int position){
        showProgress();
        // Adds send the trimmed name, while deletes send the stored name unchanged.
        ItemApi.saveCompanyItemColor(isAdd ? color.trim() : color, isAdd ? "add" : "delete", new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int resultType) {
                dismissProgress();
                if(!isAdd){
                    // The shown list is changed by position and allData by name, because after
                    // filtering the two lists can hold items at different indexes.
                    mAdapter.remove(position);
                    for(ItemModel item : allData){
                        if(item.mName.equals(color)){
                            // The loop stops right after the removal, because continuing to
                            // iterate after removing from the list would throw.
                            allData.remove(item);
                            break;
                        }
                    }
                    showToast("删除成功");
                }else{
                    //Color
                    mSearchEdit.setText("");
                    // Clearing the search above runs the watcher, which gives the adapter a fresh
                    // copy of allData when allData is not empty. The new colour is then inserted
                    // into both lists.
                    ItemModel model = new ItemModel(color.trim(), false);
                    // Putting the new colour at index 0 of both lists shows it at the top, in the
                    // same order as allData.
                    allData.add(0, model);
                    mAdapter.addData(0, model);
                    showToast("添加成功");
                }
            }

            @Override
            public void onError(int code, String message, int requestType, OkHttpRequest request) {
                super.onError(code, message, requestType, request);
                DialogJst.stopLoading();
                JhtDialog.showError(BaseColorSetActivity.this, message);
            }
        });
    }
}
