/*
 * Shows the saved colour list as a grid of check boxes, lets the user filter it, add and delete
 * colours, and return the checked names to the caller. On start the colours and sizes are fetched
 * from the server into colorList and sizeList, and each colour becomes an ItemBean placed in both
 * allData (the full list) and itemBeans (the filtered list the grid shows). Both lists hold the
 * same bean objects, so a check or uncheck made in the filtered view also lands in allData. Saving
 * rebuilds colorList from allData and posts it back together with the unchanged sizeList.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.MainBaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.jht.basemodule.old.utils.DialogJst;
import com.tortarel.juhuotong.speed.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品颜色
 */
public class GoodsColorSetActivity extends MainBaseActivity implements View.OnClickListener {

    /**
     * Server copy of the colour names; rebuilt from allData on save and sent back to the server,
     * and the list checked for duplicates when adding.
     */
    private ArrayList<String> colorList = new ArrayList<>();//颜色
    /**
     * Only loaded from the server and sent back on save; nothing here edits it, so saving colours
     * keeps the stored sizes as they were.
     */
    private ArrayList<String> sizeList = new ArrayList<String>();//尺码


    private TextView tv_save, tv_edit;
    private ImageView btn_add;

    /**
     * One grid cell: a colour name and whether its check box is ticked. No equals is defined, so
     * list lookups match by object identity.
     */
    class ItemBean{
        public String mName;
        public boolean mIsChecked;

        public ItemBean(String name, boolean isChecked) {
            mName = name;
            mIsChecked = isChecked;
        }
    }
    /**
     * Beans currently shown by the grid, a subset of allData after a search; the adapter reads
     * this list directly.
     */
    private ArrayList<ItemBean> itemBeans  = new ArrayList<>();

    /**
     * Every colour the user has not deleted, whatever the search box holds.
     */
    private ArrayList<ItemBean> allData  = new ArrayList<>();

    private GridView statuTagFlowLayout;
    private TagFlowAdapter mAdapter;
    private EditText mSearchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_color_set);
        initView();
        // Set before the load request, so this flag is in place when the screen first shows.
        isShowInputBtn = false;
        // With false this only fetches; the response fills the lists and refreshes the grid.
        handleDefaulProperties(false);
    }

    private boolean isSelect = false;
    private void initView() {
        initTitleLayout("颜色");
        tv_save = findViewById(R.id.tv_save);
        tv_edit = findViewById(R.id.tv_edit);
        btn_add = findViewById(R.id.btn_add);
        tv_save.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        // Only an "Action" extra equal to "Select" turns on select mode, which enables the check
        // boxes and makes the back button return the checked names.
        if (getIntent().hasExtra("Action") && getIntent().getStringExtra("Action").equals("Select")) {
            isSelect = true;
        }

        statuTagFlowLayout = findViewById(R.id.tfl_color);
        mAdapter = new TagFlowAdapter(this, statuTagFlowLayout, itemBeans);
        statuTagFlowLayout.setAdapter(mAdapter);
        findViewById(R.id.top_back_btn).setOnClickListener(this);

        mSearchEdit = findViewById(R.id.ed_search);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before the first load (or when every colour was deleted) typing changes nothing,
                // and the shown list is left as it is.
                if(allData.isEmpty()){
                    return;
                }
                String key = mSearchEdit.getText().toString();
                itemBeans.clear();
                // An empty key shows everything again.
                if(StringUtil.isEmpty(key)){
                    itemBeans.addAll(allData);
                }else{
                    for(ItemBean bean: allData){
                        // A bean matches if its name contains the key, or if the pinyin head
                        // characters from PinYinCodeUtil contain it, both compared in lower case;
                        // for example a colour whose head characters are "HS" matches the key "hs"
                        // or "h".
                        if(bean.mName.contains(key) || PinYinCodeUtil.getPinYinHeadChar(bean.mName).toLowerCase().contains(key.toLowerCase())){
                            itemBeans.add(bean);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //获取或保存产品规格属性设置内容
    private void handleDefaulProperties(final boolean isSave) {
        // Stays empty for a fetch; for a save it carries a single JSON string with both the
        // "color" and "size" arrays.
        ArrayList<Object> getParams = new ArrayList<>();
        if (isSave) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("color", colorList);//颜色
            jsonObject.put("size", sizeList);//尺码
            getParams.add(jsonObject.toJSONString());
        }

        DialogJst.startLoading(this);
        NetHelper.post("/jht/webapi/item.aspx", isSave ? "SaveItemProperties" : "GetItemProperties", getParams, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                DialogJst.stopLoading();
                // Only the fetch response is parsed; a save just reports success.
                if (!isSave) {
                    JSONObject response = (JSONObject) result;
                    if (response != null) {
                        if (response.containsKey("color")) {
                            JSONArray colorsJA = response.getJSONArray("color");
                            colorList = (ArrayList<String>) JSONObject.parseArray(colorsJA.toJSONString(), String.class);
                            // Each name yields one bean shared by itemBeans and allData, all
                            // unchecked. Beans are appended, so a second fetch would add
                            // duplicates.
                            for(String colorName: colorList){
                                ItemBean bean = new ItemBean(colorName, false);
                                itemBeans.add(bean);
                                allData.add(bean);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        if (response.containsKey("size")) {
                            JSONArray sizesJA = response.getJSONArray("size");
                            // Kept only so the next save can send sizes back unchanged.
                            sizeList = (ArrayList<String>) JSONObject.parseArray(sizesJA.toJSONString(), String.class);
                        }
                    }
                } else {
                    showToast("操作成功");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.stopLoading();
                JhtDialog.showError(GoodsColorSetActivity.this, msg);
            }
        });

    }

    //将规格参数列表绑定到GridView
    private void handleData(GridView gv_spec, ArrayList<String> dataList) {
        // Turns each string into a one-entry map under "spec", which SimpleAdapter binds to
        // R.id.tv_spec in R.layout.item_spec.
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("spec", dataList.get(i));
            data_list.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data_list, R.layout.item_spec,
                new String[]{"spec"}, new int[]{R.id.tv_spec});
        gv_spec.setAdapter(simpleAdapter);
    }

    private boolean mIsEdit = false;

    @Override
    public void onClick(View v) {
        // Save ends edit mode: delete icons hide, the add button returns, and the grid redraws
        // without them.
        if (v.getId() == R.id.tv_save) {
            // The saved list is every remaining colour, including rows hidden by a search filter.
            colorList.clear();
            for(ItemBean bean : allData){
                colorList.add(bean.mName);
            }
            handleDefaulProperties(true);
            tv_save.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
            btn_add.setVisibility(View.VISIBLE);
            mIsEdit = false;
            mAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.tv_edit) {
            // Edit mode hides the add button, shows the delete icons and clears every check in
            // allData, so edit mode starts with nothing ticked.
            tv_save.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);
            mIsEdit = true;
            for(ItemBean bean : allData){
                bean.mIsChecked = false;
            }
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btn_add) {
            JhtDialog.showInputText(this, "添加颜色", "请输入新的颜色名称", new JhtDialog.OnInputCommitListener() {
                @Override
                public void onInputCommit(String inputName) {
                    if (StringUtil.isEmpty(inputName)) {
                        return;
                    } else {
                        // Duplicates are checked against colorList, which holds the server names
                        // and those added here; a name deleted but not yet saved is still in it.
                        if(colorList.contains(inputName)){
                            showToast(inputName + "已存在");
                        }else {
                            // The new colour goes to the front of all three lists and is posted at
                            // once. In select mode it starts checked.
                            colorList.add(0, inputName);
                            ItemBean bean = new ItemBean(inputName, isSelect);
                            itemBeans.add(0, bean);
                            allData.add(0, bean);
                            mAdapter.notifyDataSetChanged();
                            handleDefaulProperties(true);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.top_back_btn) {
            // Only in select mode is a result set: the names of all checked beans in allData,
            // including ones hidden by the search, under the "colors" extra. Otherwise the
            // activity just closes.
            if(isSelect){
                ArrayList<String> list = new ArrayList<>();
                for(ItemBean bean: allData){
                    if(bean.mIsChecked){
                        list.add(bean.mName);
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("colors",  list);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Grid adapter over the shared itemBeans list; it reads the activity's isSelect and mIsEdit
     * flags each time a cell is built.
     */
    class TagFlowAdapter extends BaseAdapter {

        private List<ItemBean> itemBeanList;
        private Context mContext;
        private GridView mFlowLayout;

        public TagFlowAdapter(Context context, GridView flowLayout, List<ItemBean> statuList) {
            this.itemBeanList = statuList;
            mContext = context;
            mFlowLayout = flowLayout;
        }

        @Override
        public int getCount() {
            return itemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; cells are not tracked by identity.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated every time and convertView is never reused, so no listener
            // from an earlier row can be attached.
            View convertView1 = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv, mFlowLayout, false);
            final CheckBox nameTv = (CheckBox) convertView1.findViewById(R.id.cb_item);
            nameTv.setText(itemBeanList.get(position).mName + "");
            // The state is set before the listener is added, so this initial setChecked does not
            // write back to the bean.
            nameTv.setChecked(itemBeanList.get(position).mIsChecked);
            nameTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes to the bean object, which allData shares, so the state survives
                    // filtering and is what the back button reads.
                    itemBeanList.get(position).mIsChecked = isChecked;
                }
            });
            // Outside select mode the box shows its state but cannot be toggled.
            if(!isSelect){
                nameTv.setEnabled(false);
            }
            ImageView delView = convertView1.findViewById(R.id.iv_delete);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bean at this cell's position from the shown list, then the same
                    // object from allData; colorList and the server keep it until Save.
                    ItemBean itemBean  = itemBeanList.remove(position);
                    if(allData.contains(itemBean)){
                        allData.remove(itemBean);
                    }
                    notifyDataSetChanged();
                }
            });
            // Delete icons show only in edit mode, which mIsEdit tracks.
            if(mIsEdit){
                delView.setVisibility(View.VISIBLE);
            }else {
                delView.setVisibility(View.GONE);
            }
            return convertView1;
        }
    }
}
